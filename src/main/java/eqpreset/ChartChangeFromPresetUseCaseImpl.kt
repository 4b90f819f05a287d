package eqpreset

import app.zalrozo.ChartChangeFromCustomNotSaved
import app.audiosetting.AudioSettingWriter
import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toBandGains
import app.equalizer.state.CustomEqState
import app.equalizer.repository.CustomEqRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flow

/**
 * Applies new equalizer settings on top of a base preset.
 */
class ChartChangeFromPresetUseCaseImpl(
    private val setAudioSetting: AudioSettingWriter,
    private val chartChangeFromCustomNotSaved: ChartChangeFromCustomNotSaved,
    private val customEqRepository: CustomEqRepository,
) : ChartChangeFromPresetUseCase {

    /**
     * Stores the changed settings in the `Not Selected` slot first, then switches
     * to [EqualizerPreset.CustomNotSaved] and applies the new gains.
     * Failures are emitted as failed results.
     */
    override fun run(
        basePreset: Preset,
        newUiSettings: EqSettingsUi,
    ): Flow<Result<Unit>> = flow {

        // newAudioSettings is what the earphones hold now and newGains what they should hold, so
        // only the bands that differ are sent.
        suspend fun FlowCollector<Result<Unit>>.emitPresetSettings(
            preset: Preset,
            ui: EqSettingsUi,
            audio: EqSettingsAudio,
        ) {
            // Results of applying the gains are forwarded unchanged.
            chartChangeFromCustomNotSaved(
                basePreset = preset,
                newUiSettings = ui,
                newAudioSettings = audio,
                newGains = ui.toBandGains(),
            )
                .collect { emit(it) }
        }

        // This runs once for each successful store, and each success switches the earphones to
        // CustomNotSaved again.
        suspend fun FlowCollector<Result<Unit>>.emitCustomNotSaved(
            preset: Preset,
            ui: EqSettingsUi,
            audio: EqSettingsAudio,
        ) {
            // Gains are applied only after switching to CustomNotSaved succeeds; a failed switch
            // is emitted and nothing is applied.
            setAudioSetting.setAudioSetting(EqualizerPreset.CustomNotSaved)
                .collect { result ->
                    // apply the new gains
                    if (result.isSuccess) {
                        // The gains go out only after the switch is confirmed, so they land on the
                        // unsaved slot.
                        emitPresetSettings(preset, ui, audio)
                    }
                    // pass the failure on
                    if (result.exceptionOrNull() != null) {
                        // A failed switch is passed on as it came, and this step adds nothing.
                        emit(result)
                    }
                }
        }

        // This is the first step: the curve is stored in the NotSelected slot, together with the
        // base preset it came from.
        suspend fun FlowCollector<Result<Unit>>.emitNotSelected(
            preset: Preset,
            ui: EqSettingsUi,
        ) {
            // The earphones hold the base preset's gains, from which the changed bands are found;
            // the stored state takes the new gains, from the new UI settings through toBandGains.
            val audio = preset.gains
            // The first value from updateState is dropped; each later result either ends the chain
            // with a failure or continues it.
            customEqRepository.updateState(
                CustomEqState(
                    selectedCustomEq = PresetSlot.NotSelected,
                    basePreset = preset,
                    ui = ui,
                    audio = ui.toBandGains(),
                )
            )
                .drop(1)
                .collect { result ->
                    result.exceptionOrNull()?.also {
                        // A failed store ends the chain here, and the earphones keep their current
                        // preset.
                        emit(Result.failure(it))
                    } ?: run {
                        // This is reached only after the store succeeded, so the unsaved slot
                        // already holds the curve being applied.
                        emitCustomNotSaved(preset, ui, audio)
                    }
                }
        }

        // Each step runs inside the previous step's collect, so it repeats for every result that
        // step emits.
        emitNotSelected(basePreset, newUiSettings)
    }
}
