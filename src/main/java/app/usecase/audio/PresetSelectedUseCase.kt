/*
 * A use case started with a chosen Preset; its flow reports the outcome as a Result.
 */
package app.usecase.audio

import app.equalizer.preset.Preset
import kotlinx.coroutines.flow.Flow

interface PresetSelectedUseCase {
    fun run(selectedPreset: Preset): Flow<Result<Unit>>
}
