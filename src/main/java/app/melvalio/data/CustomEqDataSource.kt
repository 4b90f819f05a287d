/*
 * Reads a slot's CustomEqState as a flow, and stores a CustomEqState with a suspending call.
 */
package app.melvalio.data

import app.equalizer.preset.PresetSlot
import app.equalizer.state.CustomEqState
import kotlinx.coroutines.flow.Flow

interface CustomEqDataSource {
    fun get(selectedCustomEq: PresetSlot): Flow<CustomEqState>

    suspend fun saveCustomEq(customEq: CustomEqState)
}
