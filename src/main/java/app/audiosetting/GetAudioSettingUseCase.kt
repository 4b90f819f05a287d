/*
 * A use case whose flow yields an EqualizerPreset, or a failure, as a Result.
 */
package app.audiosetting

import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

interface GetAudioSettingUseCase {
    fun run(): Flow<Result<EqualizerPreset>>
}
