/*
 * Built-in equalizer presets as singleton objects, each pairing an EqualizerPreset id with a fixed
 * five-band gain curve in dB. EqualizerPreset.toPreset picks the object for a built-in id, and its
 * gains feed toUiValues or getGainForBand. All gains here stay within -6..6 dB, which toUiValues
 * maps onto UI values 0..12.
 */
package app.equalizer.preset

import app.equalizer.model.EqSettingsAudio

/**
 * Built-in preset bundle: an [EqualizerPreset] plus the per-band [gains].
 */
sealed class Preset(val presetType: EqualizerPreset, val gains: EqSettingsAudio) {

    /**
     * Flat curve: toUiValues turns each zero gain into UI value 6, since (0*2+12)/2 = 6.
     */
    object NeutralPreset : Preset(
        presetType = EqualizerPreset.Neutral,
        gains = EqSettingsAudio(
            gain1 = 0f,
            gain2 = 0f,
            gain3 = 0f,
            gain4 = 0f,
            gain5 = 0f,
        ),
    )

    object ImmersivePreset : Preset(
        presetType = EqualizerPreset.Immersive,
        gains = EqSettingsAudio(
            gain1 = 0f,
            gain2 = -2f,
            gain3 = 0f,
            gain4 = 1f,
            gain5 = 0f,
        ),
    )

    object RnBPreset : Preset(
        presetType = EqualizerPreset.RnB,
        gains = EqSettingsAudio(
            gain1 = 3f,
            gain2 = 3f,
            gain3 = 0f,
            gain4 = 3f,
            gain5 = 0f,
        ),
    )

    object ElectronicPreset : Preset(
        presetType = EqualizerPreset.Electronic,
        gains = EqSettingsAudio(
            gain1 = 0f,
            gain2 = 4f,
            gain3 = 0f,
            gain4 = 1f,
            gain5 = 5f,
        ),
    )

    object RockPreset : Preset(
        presetType = EqualizerPreset.Rock,
        gains = EqSettingsAudio(
            gain1 = 0f,
            gain2 = 3f,
            gain3 = 0f,
            gain4 = 1f,
            gain5 = 0f,
        ),
    )

    /**
     * Holds both ends of the range: gain1 -6 becomes UI 0 and gain4 6 becomes UI 12.
     */
    object VoicePreset : Preset(
        presetType = EqualizerPreset.Voice,
        gains = EqSettingsAudio(
            gain1 = -6f,
            gain2 = -2f,
            gain3 = 0f,
            gain4 = 6f,
            gain5 = 0f,
        ),
    )
}
