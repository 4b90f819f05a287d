package applyaudio

import app.audiosetting.AudioSettingWriter
import app.equalizer.preset.EqualizerPreset
import app.headphone.SetHeadphonePresetUseCase
import app.usecase.rapid.RapidAdjustTwoAudioSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * The earphones are sent the old setting first (not stored), then the new one, which the writer
 * also stores.
 */
class ApplyAudioSettingUseCase(
    private val setHeadphonePreset: SetHeadphonePresetUseCase,
    private val setAudioSetting: AudioSettingWriter,
) : RapidAdjustTwoAudioSettings {

    /**
     * runCatching turns a throw from setHeadphonePreset into a single failure emission, and then
     * the new setting is neither sent nor stored.
     */
    override fun invoke(oldAudioSetting: EqualizerPreset, newAudioSetting: EqualizerPreset): Flow<Result<Unit>> = flow {
        // On success, emitAll forwards every result from the writer's flow.
        runCatching { setHeadphonePreset(oldAudioSetting) }
            .onSuccess { emitAll(setAudioSetting.setAudioSetting(newAudioSetting)) }
            .onFailure { emit(Result.failure(it)) }
    }
}
