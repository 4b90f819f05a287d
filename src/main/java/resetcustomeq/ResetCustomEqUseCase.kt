package resetcustomeq

import app.equalizer.preset.PresetSlot
import kotlinx.coroutines.flow.Flow

/**
 * Puts a custom slot back to its default curve.
 */
interface ResetCustomEqUseCase {
    /**
     * slot names the custom slot that gets the default curve back.
     */
    fun run(slot: PresetSlot): Flow<Result<Unit>>
}
