/*
 * Streams the stored equalizer preset as Results, turning each repository value into a success and
 * an upstream error into a failure.
 */
package app.audiosetting

import app.datasource.audio.AppAudioSettingsRepository
import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

internal class GetAudioSettingUseCaseImpl(
    private val appAudioSettingsRepository: AppAudioSettingsRepository
): GetAudioSettingUseCase {
    override fun run(): Flow<Result<EqualizerPreset>> {
        return flow {
            // catch sits before onEach, so it handles only errors from the repository flow; a null
            // preset becomes Immersive, not a failure.
            appAudioSettingsRepository.getAudioSetting()
                .catch { emit(Result.failure(it)) }
                .onEach { preset ->
                    emit(Result.success(preset ?: EqualizerPreset.Immersive))
                }
                .collect()
        }
    }
}
