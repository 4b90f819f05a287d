package app.equalizer.model2

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.PresetSlot

/**
 * Screen actions, each handled once.
 */
sealed class EqualizerEvent {
    data class CustomChartEqSettingsSelected(val newSetting: EqSettingsUi): EqualizerEvent()
    data class CustomSettingSelectedToSaveOver(val customSetting: PresetSlot): EqualizerEvent()
    object DismissDialog: EqualizerEvent()
    object CloseClicked: EqualizerEvent()
    object OpenClicked: EqualizerEvent()
    data class EqButtonClicked(val eqButton: SharedPresetType): EqualizerEvent()
    object ResetClicked: EqualizerEvent()
    object SaveClicked: EqualizerEvent()
    /**
     * The same event carries both pausing and resuming, told apart by isPaused.
     */
    data class UiPausing(val isPaused: Boolean): EqualizerEvent()
}
