package app.equalizer.repository

import app.equalizer.preset.PresetSlot
import app.equalizer.state.CustomEqState
import kotlinx.coroutines.flow.Flow

/**
 * The custom curves, one per slot (NotSelected holds the unsaved working curve).
 */
interface CustomEqRepository {
    /** The slot's curve, again after every change. */
    fun getCustomEq(slot: PresetSlot): Flow<Result<CustomEqState>>

    /**
     * SaveCustomEqUseCaseImpl contacts the device only after this flow emits a success Result.
     */
    fun saveCustomEq(state: CustomEqState): Flow<Result<Unit>>

    /** Emits once when the write starts, then the write's result. */
    fun updateState(state: CustomEqState): Flow<Result<Unit>>
}
