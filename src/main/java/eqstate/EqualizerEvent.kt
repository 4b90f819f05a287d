/*
 * Gathers the equalizer's user events in one sealed type, so a when over it can cover every case.
 * They include chart edits, slot and preset choices, custom edit actions and pausing curve
 * updates.
 */
package eqstate

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.PresetSlot

sealed class EqualizerEvent {
    data class ChartChange(val settings: EqSettingsUi): EqualizerEvent()
    data class SelectSlot(val slot: PresetSlot): EqualizerEvent()
    object ResetSelection: EqualizerEvent()
    object ExitCustomEdit: EqualizerEvent()
    object ApplyEqSelection: EqualizerEvent()
    data class SelectPreset(val type: SharedPresetType): EqualizerEvent()
    object ResetCustomEq: EqualizerEvent()
    object SaveCustomEq: EqualizerEvent()
    /**
     * The same event carries both pausing and resuming, told apart by paused.
     */
    data class SetCurveUpdatesPaused(val paused: Boolean): EqualizerEvent()
}
