package app.usecase.eq

import app.equalizer.preset.PresetSlot
import kotlinx.coroutines.flow.Flow

/**
 * Puts the earphones on a custom slot's curve.
 */
interface EqCustomSelectedUseCase {
    /**
     * SaveCustomEqUseCaseImpl calls this only after the slot has been saved successfully.
     */
    fun run(selectedCustom: PresetSlot): Flow<Result<Unit>>
}
