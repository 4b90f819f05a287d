/*
 * Applies an equalizer preset to the headphones and saves it in the repository only if that
 * succeeds, emitting one Result through a cold flow.
 */
package app.audiosetting

import app.datasource.audio.AppAudioSettingsRepository
import app.equalizer.preset.EqualizerPreset
import app.headphone.SetHeadphonePresetUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class SetAudioSettingUseCaseImpl(
    private val setHeadphonePreset: SetHeadphonePresetUseCase,
    private val appAudioSettingsRepository: AppAudioSettingsRepository
): AudioSettingWriter {
    override fun setAudioSetting(newAudioSetting: EqualizerPreset): Flow<Result<Unit>> {
        return flow {
            // Any exception from the headphone call becomes a failed Result here, so the save is
            // skipped.
            val headphoneResult = kotlin.runCatching {
                setHeadphonePreset.invoke(preset = newAudioSetting)
            }

            // The setting is only stored once the headphones accepted the preset.
            if (headphoneResult.isSuccess) {
                kotlin.runCatching {
                    appAudioSettingsRepository.saveAudioSetting(newAudioSetting = newAudioSetting)
                }.onSuccess { emit(Result.success(Unit)) }
                    .onFailure { emit(Result.failure(it)) }
            }

            // When the headphones reject the preset, this is the only emission and the repository
            // is never touched.
            headphoneResult.onFailure { emit(Result.failure(it)) }
        }
    }
}
