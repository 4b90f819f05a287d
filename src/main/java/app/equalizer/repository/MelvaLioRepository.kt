package app.equalizer.repository

import app.equalizer.preset.PresetSlot
import app.equalizer.state.MelvaLioState
import kotlinx.coroutines.flow.Flow

/**
 * The custom curves, one per slot (NotSelected holds the unsaved working curve).
 */
interface MelvaLioRepository {
    /** The slot's curve, again after every change. */
    fun getMelvaLio(slot: PresetSlot): Flow<Result<MelvaLioState>>

    fun saveMelvaLio(state: MelvaLioState): Flow<Result<Unit>>

    /** Emits once when the write starts, then the write's result. */
    fun updateState(state: MelvaLioState): Flow<Result<Unit>>
}
