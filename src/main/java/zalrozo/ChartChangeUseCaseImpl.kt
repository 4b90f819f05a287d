/*
 * Applies an equalizer chart edit by routing it to the handler for the currently selected audio
 * setting. run reads that setting once, then chartChange dispatches by preset. Built-in presets,
 * the three saved custom slots and the unsaved custom EQ each go to their own use case, whose
 * results are forwarded into the same flow. In the unsaved case, the stored unsaved EQ is read
 * once first to supply the base preset, old ui and old audio. Failures from either read are
 * emitted as failed Results instead of being thrown.
 */
package zalrozo

import app.audiosetting.GetAudioSettingUseCase
import app.equalizer.custom.ChartChangeFromCustomNotSaved
import app.equalizer.customsaved.ChartChangeFromCustomSaved
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toCustomSlot
import app.equalizer.preset.toPreset
import app.equalizer.repository.CustomEqRepository
import eqpreset.ChartChangeFromPresetUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class ChartChangeUseCaseImpl(
    private val getAudioSetting: GetAudioSettingUseCase,
    private val customEqRepository: CustomEqRepository,
    private val chartChangeFromCustomNotSaved: ChartChangeFromCustomNotSaved,
    private val chartChangeFromCustomSaved: ChartChangeFromCustomSaved,
    private val chartChangeFromPreset: ChartChangeFromPresetUseCase,
): ChartChangeUseCase {
    /**
     * The unsaved custom EQ is read once. The stored audio stays as the base, and the change from
     * the stored ui to the incoming ui is applied to it as a delta.
     */
    private suspend fun adjustFromCustomNotSaved(collector: FlowCollector<Result<Unit>>, ui: EqSettingsUi) = customEqRepository.getCustomEq(PresetSlot.NotSelected).take(1).collect {
        it.fold(
            onSuccess = {
                chartChangeFromCustomNotSaved.run(
                    basePreset = it.basePreset,
                    oldUi = it.ui,
                    oldAudio = it.audio,
                    newUi = ui
                ).collect(collector)
            },
            onFailure = {
                collector.emit(Result.failure(it))
            }
        )
    }

    /**
     * Any preset not listed falls to else and emits nothing, so run's flow completes without a
     * result.
     */
    private suspend fun chartChange(collector: FlowCollector<Result<Unit>>, preset: EqualizerPreset, ui: EqSettingsUi) = when(preset) {
        EqualizerPreset.Neutral, EqualizerPreset.Immersive, EqualizerPreset.RnB, EqualizerPreset.Electronic,
        EqualizerPreset.Rock, EqualizerPreset.Voice -> {
            // Every emission from the preset use case is forwarded to the caller's collector.
            chartChangeFromPreset.run(preset.toPreset(), ui).collect(collector)
        }
        EqualizerPreset.Custom1, EqualizerPreset.Custom2, EqualizerPreset.Custom3 -> {
            // The !! throws if toCustomSlot gives null; that exception escapes the flow instead of
            // becoming Result.failure.
            chartChangeFromCustomSaved.run(preset.toCustomSlot()!!, ui).collect(collector)
        }
        EqualizerPreset.CustomNotSaved -> adjustFromCustomNotSaved(collector, ui)
        else -> Unit
    }

    override fun run(newUi: EqSettingsUi): Flow<Result<Unit>> = flow {
        // Routed once, by the audio setting current now; the adjustment itself changes that
        // setting. Failures are emitted as Result.failure rather than thrown.
        getAudioSetting.run().take(1).collect {
            it.fold(
                onSuccess = {
                    chartChange(this, it, newUi)
                },
                onFailure = {
                    emit(Result.failure(it))
                }
            )
        }
    }
}
