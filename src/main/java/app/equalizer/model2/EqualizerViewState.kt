package app.equalizer.model2

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toUiValues

/**
 * Every default describes the Immersive preset, so a fresh state is consistent. Changing one
 * default means changing the matching fields too.
 */
data class EqualizerViewState(
    val currentAppEqSettingsUi: EqSettingsUi = Preset.ImmersivePreset.preset.toUiValues(),
    val appAudioSetting: EqualizerPreset = EqualizerPreset.Immersive,
    val displaySaveDialog: Boolean = false,
    val displayResetDialog: Boolean = false,
    val activeEqButton: SharedPresetType = SharedPresetType.Immersive,
    val lastSelectedEqButton: SharedPresetType = SharedPresetType.Immersive,
    val customSettingSelectedToSaveOver:PresetSlot = PresetSlot.NotSelected,
    val lastSelectedPreset: Preset = Preset.ImmersivePreset
)
