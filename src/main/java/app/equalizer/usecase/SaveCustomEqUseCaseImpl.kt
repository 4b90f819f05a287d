/*
 * Builds a cold flow that reads the current custom equalizer state, stores it with the requested
 * slot as selected, and then applies that slot on the device. Each step starts only after the
 * previous one succeeds. A read or save failure is emitted as Result.failure and stops the chain.
 */
package app.equalizer.usecase

import app.equalizer.preset.PresetSlot
import app.equalizer.repository.CustomEqRepository
import app.equalizer.state.CustomEqState
import app.usecase.eq.EqCustomSelectedUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

class SaveCustomEqUseCaseImpl(
    private val customEqRepository: CustomEqRepository,
    private val setEqCustomInDevice: EqCustomSelectedUseCase
) : SaveCustomEqUseCase {
    override fun run(settingToBeSavedTo: PresetSlot): Flow<Result<Unit>> = flow {
        // take(1) uses only the first emitted state, so later repository updates cannot trigger
        // repeated saves.
        customEqRepository
            .getCustomEq(PresetSlot.NotSelected)
            .take(1)
            .collect { result ->
                result
                    .onSuccess { saveAndEmit(this@flow, it, settingToBeSavedTo) }
                    .onFailure { emit(Result.failure(it)) }
            }
    }

    private suspend fun saveAndEmit(
        collector: FlowCollector<Result<Unit>>,
        state: CustomEqState,
        slot: PresetSlot
    ) {
        customEqRepository
            .saveCustomEq(state.copy(selectedCustomEq = slot))
            .collect { result ->
                result.fold(
                    onSuccess = { setInDevice(collector, slot) },
                    onFailure = { collector.emit(Result.failure(it)) }
                )
            }
    }

    /**
     * Forwards every result from the device use case, success or failure, unchanged into the outer
     * flow.
     */
    private suspend fun setInDevice(collector: FlowCollector<Result<Unit>>, slot: PresetSlot) {
        setEqCustomInDevice.run(slot).collect { collector.emit(it) }
    }
}
