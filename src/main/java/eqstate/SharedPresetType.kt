package eqstate

import app.equalizer.model2.isCustomPreset
import app.equalizer.model2.isMainPreset
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.toSharedPresetType

/**
 * The preset buttons of the screen: six built-in presets, three custom slots, and None for an
 * unsaved custom curve.
 */
enum class SharedPresetType {
    /**
     * None has no button of its own on the screen.
     */
    Neutral, Immersive, RnB, Electronic, Rock, Voice, Custom1, Custom2, Custom3, None;

    /**
     * Throws NoSuchElementException when no EqualizerPreset maps back to this value.
     */
    fun toEqualizerPreset(): EqualizerPreset = EqualizerPreset.values().first { it.toSharedPresetType() == this }
}

fun SharedPresetType.isBuiltIn(): Boolean = isMainPreset

fun SharedPresetType.isCustom(): Boolean = isCustomPreset
