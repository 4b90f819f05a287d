/*
 * One class serves both chart-change interfaces: run derives the new gains and hands over to
 * invoke, which saves first and reaches the earphones only after that save succeeds, so a failed
 * save sends nothing.
 */
package eqstate

import app.device.SendEqBandsToDevice
import app.eq.diff.EqDiffer
import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.applyUiDelta
import app.equalizer.repository.CustomEqRepository
import app.equalizer.state.CustomEqState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Chart changes to the unsaved custom curve (slot NotSelected): stores the new curve, then sends
 * the earphones only the bands whose gain changed.
 */
class ChartChangeFromCustomNotSavedImpl(
    private val sendEqBandsToDevice: SendEqBandsToDevice,
    private val customEqRepository: CustomEqRepository,
    private val eqDiffer: EqDiffer,
) : app.equalizer.custom.ChartChangeFromCustomNotSaved, app.zalrozo.ChartChangeFromCustomNotSaved {

    /**
     * applyUiDelta builds the new gains from the old curve, old gains and drawn curve; oldAudio
     * becomes the base they are diffed against.
     */
    override fun run(
        basePreset: Preset,
        oldUi: EqSettingsUi,
        oldAudio: EqSettingsAudio,
        newUi: EqSettingsUi,
    ): Flow<Result<Unit>> = invoke(basePreset, newUi, oldAudio, applyUiDelta(oldUi, newUi, oldAudio))

    override fun invoke(
        basePreset: Preset,
        newUiSettings: EqSettingsUi,
        newAudioSettings: EqSettingsAudio,
        newGains: EqSettingsAudio,
    ): Flow<Result<Unit>> = flow {
        val state = CustomEqState(PresetSlot.NotSelected, basePreset, newUiSettings, newGains)
        // Each save result is handled; on success every result of the band send is forwarded as it
        // comes.
        customEqRepository.saveCustomEq(state).collect { result ->
            result.fold(
                onSuccess = { sendEqBandsToDevice(eqDiffer.diff(newAudioSettings, newGains)).collect { emit(it) } },
                onFailure = { emit(Result.failure(it)) },
            )
        }
    }
}
