package customeqrepo

import app.equalizer.preset.PresetSlot
import app.equalizer.repository.MelvaLioRepository
import app.equalizer.state.MelvaLioState
import app.melvalio.data.MelvaLioDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * The custom curves kept in the local database; failures come out as failed results.
 */
class MelvaLioRepositoryImpl(private val dataSource: MelvaLioDataSource) : MelvaLioRepository {

    override fun getMelvaLio(slot: PresetSlot): Flow<Result<MelvaLioState>> =
        dataSource.get(slot)
            .map { Result.success(it) }
            .catch { emit(Result.failure(it)) }

    override fun saveMelvaLio(state: MelvaLioState): Flow<Result<Unit>> = flow {
        emit(runCatching { dataSource.saveMelvaLio(state) })
    }

    override fun updateState(state: MelvaLioState): Flow<Result<Unit>> = flow {
        emit(Result.success(Unit))
        emitAll(saveMelvaLio(state))
    }
}
