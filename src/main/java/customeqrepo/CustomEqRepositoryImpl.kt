/*
 * Turns data source calls into flows of Result; a save touches the source only when its flow is
 * collected, and again on each collection.
 */
package customeqrepo

import app.equalizer.preset.PresetSlot
import app.equalizer.repository.CustomEqRepository
import app.equalizer.state.CustomEqState
import app.melvalio.data.CustomEqDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The custom curves kept in the local database; failures come out as failed results.
 */
class CustomEqRepositoryImpl(private val dataSource: CustomEqDataSource) : CustomEqRepository {

    /**
     * An exception from the source's flow becomes one final failure; curves emitted before it stay
     * delivered.
     */
    override fun getCustomEq(slot: PresetSlot): Flow<Result<CustomEqState>> =
        dataSource.get(slot)
            .map { Result.success(it) }
            .catch { emit(Result.failure(it)) }

    override fun saveCustomEq(state: CustomEqState): Flow<Result<Unit>> = flow {
        emit(runCatching { dataSource.saveCustomEq(state) })
    }

    override fun updateState(state: CustomEqState): Flow<Result<Unit>> = flow {
        // Success comes first, before saving; a collector that takes only one item stops the flow
        // before the save runs.
        emit(Result.success(Unit))
        emitAll(saveCustomEq(state))
    }
}
