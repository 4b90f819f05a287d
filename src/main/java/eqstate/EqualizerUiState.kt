/*
 * Holds what the Equaliser screen draws; by default it shows Immersive, with that preset's gains
 * turned into chart values, nothing loading, no custom editing and no slot chosen.
 */
package eqstate

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toUiValues

data class EqualizerUiState(
    val eqSettings: EqSettingsUi = Preset.ImmersivePreset.gains.toUiValues(),
    val eqPreset: EqualizerPreset = EqualizerPreset.Immersive,
    val loading: Boolean = false,
    val customEditing: Boolean = false,
    val selectedPresetType: SharedPresetType = SharedPresetType.Immersive,
    val presetType: SharedPresetType = SharedPresetType.Immersive,
    val eqSelection:PresetSlot = PresetSlot.NotSelected,
    val preset: Preset = Preset.ImmersivePreset
)
