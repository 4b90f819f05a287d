package app.equalizer.preset

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi

/**
 * Shifts a dB gain into the UI value range (offset of 6).
 */
private fun uiGainFromDomain(domainGain: Float): Float = (domainGain * 2 + 12f) / 2f

/**
 * [EqSettingsAudio] (dB) → [EqSettingsUi] (UI value)
 */
fun EqSettingsAudio.toUiValues(): EqSettingsUi =
    EqSettingsUi(
        chart1 = uiGainFromDomain(gain1),
        chart2 = uiGainFromDomain(gain2),
        chart3 = uiGainFromDomain(gain3),
        chart4 = uiGainFromDomain(gain4),
        chart5 = uiGainFromDomain(gain5),
    )

/**
 * [PresetSlot] → [EqualizerPreset] (ID dimension, for Custom only)
 */
fun PresetSlot.toPresetType(): EqualizerPreset = when (this) {
    // NotSelected maps to CustomNotSaved, which is the inverse of toCustomSlot below.
    PresetSlot.Custom1 -> EqualizerPreset.Custom1
    PresetSlot.Custom2 -> EqualizerPreset.Custom2
    PresetSlot.Custom3 -> EqualizerPreset.Custom3
    PresetSlot.NotSelected -> EqualizerPreset.CustomNotSaved
}

/**
 * [EqualizerPreset] (ID dimension) → [PresetSlot] (Custom slot identity).
 * Returns null for built-in presets.
 */
fun EqualizerPreset.toCustomSlot(): PresetSlot? = when {
    // Covers exactly the four custom entries. Any built-in preset falls to else and yields null.
    this == EqualizerPreset.Custom1 -> PresetSlot.Custom1
    this == EqualizerPreset.Custom2 -> PresetSlot.Custom2
    this == EqualizerPreset.Custom3 -> PresetSlot.Custom3
    // The unsaved custom state is still a slot (NotSelected), not null. Only built-ins return
    // null.
    this == EqualizerPreset.CustomNotSaved -> PresetSlot.NotSelected
    else -> null
}

/**
 * [EqSettingsUi] (UI value) → [EqSettingsAudio] (dB)
 */
fun EqSettingsUi.toBandGains(): EqSettingsAudio =
    EqSettingsAudio(
        gain1 = chart1 - 6f,
        gain2 = chart2 - 6f,
        gain3 = chart3 - 6f,
        gain4 = chart4 - 6f,
        gain5 = chart5 - 6f,
    )

/**
 * [EqualizerPreset] → [Preset]
 *
 * @throws IllegalArgumentException for non-preset values (Custom1..3, CustomNotSaved)
 */
fun EqualizerPreset.toPreset(): Preset = when (this) {
    // Only the six built-ins map. Calling this on Custom1..3 or CustomNotSaved throws, so check
    // isBuiltInPreset() or toCustomSlot() first.
    EqualizerPreset.Neutral -> Preset.NeutralPreset
    EqualizerPreset.Immersive -> Preset.ImmersivePreset
    EqualizerPreset.RnB -> Preset.RnBPreset
    EqualizerPreset.Electronic -> Preset.ElectronicPreset
    EqualizerPreset.Rock -> Preset.RockPreset
    EqualizerPreset.Voice -> Preset.VoicePreset
    else -> throw IllegalArgumentException(
        "AudioSetting.convertToPreset audioSetting must be a preset but is not, " +
            "audioSetting.value: $value",
    )
}
