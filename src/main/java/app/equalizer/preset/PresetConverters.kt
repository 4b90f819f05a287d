/*
 * Maps each EqualizerPreset id to a SharedPresetType, one case per value, and checks whether an id
 * lies in the numeric built-in range.
 */
package app.equalizer.preset

import eqstate.SharedPresetType

/**
 * [EqualizerPreset] → [SharedPresetType] (ID channel)
 */
fun EqualizerPreset.toSharedPresetType(): SharedPresetType = when (this) {
    EqualizerPreset.Neutral -> SharedPresetType.Neutral
    EqualizerPreset.Immersive -> SharedPresetType.Immersive
    EqualizerPreset.RnB -> SharedPresetType.RnB
    EqualizerPreset.Electronic -> SharedPresetType.Electronic
    EqualizerPreset.Rock -> SharedPresetType.Rock
    EqualizerPreset.Voice -> SharedPresetType.Voice
    EqualizerPreset.Custom1 -> SharedPresetType.Custom1
    EqualizerPreset.Custom2 -> SharedPresetType.Custom2
    EqualizerPreset.Custom3 -> SharedPresetType.Custom3
    // The unsaved custom state maps to None, not to a Custom slot.
    EqualizerPreset.CustomNotSaved -> SharedPresetType.None
}

/**
 * Whether [value] lies in the built-in preset range 0..5.
 */
fun EqualizerPreset.isBuiltInPreset(): Boolean {
    // Both bounds are exclusive, so values 0 and 5 give true and values -1 and 6 give false.
    return value > -1 && value < 6
}
