/*
 * Applies a custom EQ slot to the device. It reads the slot's stored custom EQ once, then switches
 * the audio setting from that EQ's base preset, or from Immersive when none is stored, to the
 * slot's preset type. On a successful switch it sends the stored bands to the device. Failures are
 * emitted as failed Results rather than thrown.
 */
package app.usecase.eq

import app.device.SendEqBandsToDevice
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toPresetType
import app.equalizer.state.CustomEqState
import app.equalizer.repository.CustomEqRepository
import app.usecase.eqsettings.GetAllNonZeroEqSettings
import app.usecase.rapid.RapidAdjustTwoAudioSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class EqCustomSelectedUseCaseImpl(
    private val customEqRepository: CustomEqRepository,
    private val sendEqBandsToDevice: SendEqBandsToDevice,
    private val rapidAdjustTwoAudioSettings: RapidAdjustTwoAudioSettings,
    private val getAllNonZeroEqSettings: GetAllNonZeroEqSettings,
) : EqCustomSelectedUseCase {

    override fun run(selectedCustom: PresetSlot): Flow<Result<Unit>> = flow {
        // take(1) ends collection after the first repository emission, so later changes to the
        // stored custom EQ don't trigger another device update.
        customEqRepository.getCustomEq(selectedCustom).take(1).collect { result ->
            result.fold(
                onSuccess = { customEq ->
                    handleSelection(customEq, selectedCustom)
                },
                onFailure = {
                    emit(Result.failure(it))
                },
            )
        }
    }

    // Without a stored custom EQ the device falls back to the Immersive preset.
    private suspend fun FlowCollector<Result<Unit>>.handleSelection(
        customEq: CustomEqState?,
        slot: PresetSlot,
    ) {
        if (customEq == null) {
            applyImmersive(slot)
        } else {
            applyCustomSettings(customEq, slot)
        }
    }

    private suspend fun FlowCollector<Result<Unit>>.applyCustomSettings(
        customEq: CustomEqState,
        slot: PresetSlot,
    ) {
        // Each result from the switch is handled on its own. Every success starts a new band send,
        // so a switch flow that emits twice sends the bands twice, and a failure sends none.
        rapidAdjustTwoAudioSettings(
            oldAudioSetting = customEq.basePreset.presetType,
            newAudioSetting = slot.toPresetType(),
        ).collect { result ->
            result.fold(
                onSuccess = {
                    sendEqBandsToDevice(getAllNonZeroEqSettings.extractBands(customEq.audio)).collect {
                        // Device results are relayed as they are, giving the caller one Result for
                        // each emission of the band send.
                        emit(it)
                    }
                },
                onFailure = {
                    emit(Result.failure(it))
                },
            )
        }
    }

    private suspend fun FlowCollector<Result<Unit>>.applyImmersive(slot: PresetSlot) {
        rapidAdjustTwoAudioSettings(
            oldAudioSetting = EqualizerPreset.Immersive,
            newAudioSetting = slot.toPresetType(),
        ).collect {
            // Only the switch results are emitted here, and no bands are sent, because there is no
            // stored custom EQ to take them from.
            emit(it)
        }
    }
}
