package savecustomeq

import app.equalizer.preset.PresetSlot
import kotlinx.coroutines.flow.Flow

/**
 * Saves the working curve into a custom slot.
 */
interface SaveCustomEqUseCase {
    /**
     * settingToBeSavedTo names the custom slot that receives the working curve.
     */
    fun run(settingToBeSavedTo: PresetSlot): Flow<Result<Unit>>
}
