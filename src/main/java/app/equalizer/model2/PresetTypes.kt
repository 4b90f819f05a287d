/*
 * Sorts a SharedPresetType into groups: six named presets count as main, and the three Custom
 * slots count as custom. Any other value is neither.
 */
package app.equalizer.model2

import eqstate.SharedPresetType

val SharedPresetType.isMainPreset: Boolean
get() = this == SharedPresetType.Neutral ||
        this == SharedPresetType.Immersive ||
        this == SharedPresetType.RnB ||
        this == SharedPresetType.Electronic ||
        this == SharedPresetType.Rock ||
        this == SharedPresetType.Voice

val SharedPresetType.isCustomPreset: Boolean
get() = this == SharedPresetType.Custom1
        || this == SharedPresetType.Custom2
        || this == SharedPresetType.Custom3
