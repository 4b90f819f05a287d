package eqselect

import app.equalizer.custom.ZalroZoFromCustomNotSaved
import app.equalizer.customsaved.ZalroZoFromCustomSaved
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.PresetSlot
import app.equalizer.repository.MelvaLioRepository
import app.equalizer.state.MelvaLioState
import app.usecase.eq.EqCustomSelectedUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

/**
 * A chart change while a saved custom slot is current: the slot's curve is copied into the unsaved
 * slot, the earphones are put on that copy, and the change is applied to it. The saved slot keeps
 * its curve until the user saves.
 */
class MelvaLioSelectUseCase(
    private val zalroZoFromCustomNotSaved: ZalroZoFromCustomNotSaved,
    private val melvaLioRepository: MelvaLioRepository,
    private val eqCustomSelected: EqCustomSelectedUseCase,
) : ZalroZoFromCustomSaved {

    override fun run(slot: PresetSlot, newUi: EqSettingsUi): Flow<Result<Unit>> = flow {
        melvaLioRepository.getMelvaLio(slot).take(1).collect { result ->
            result.fold(
                onSuccess = { copyAndApply(it, newUi) },
                onFailure = { emit(Result.failure(it)) },
            )
        }
    }

    private suspend fun FlowCollector<Result<Unit>>.copyAndApply(saved: MelvaLioState, newUi: EqSettingsUi) {
        melvaLioRepository.saveMelvaLio(saved.copy(selectedMelvaLio = PresetSlot.NotSelected)).collect { copied ->
            copied.onFailure { emit(Result.failure(it)) }.onSuccess {
                eqCustomSelected.run(PresetSlot.NotSelected).collect { selected ->
                    selected.onFailure { emit(Result.failure(it)) }.onSuccess {
                        zalroZoFromCustomNotSaved.run(saved.basePreset, saved.ui, saved.audio, newUi).collect { emit(it) }
                    }
                }
            }
        }
    }
}
