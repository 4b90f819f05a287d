package eqselect

import app.equalizer.custom.ChartChangeFromCustomNotSaved
import app.equalizer.customsaved.ChartChangeFromCustomSaved
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.PresetSlot
import app.equalizer.repository.CustomEqRepository
import app.equalizer.state.CustomEqState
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
class ChartChangeFromCustomSavedImpl(
    private val chartChangeFromCustomNotSaved: ChartChangeFromCustomNotSaved,
    private val customEqRepository: CustomEqRepository,
    private val eqCustomSelected: EqCustomSelectedUseCase,
) : ChartChangeFromCustomSaved {

    override fun run(slot: PresetSlot, newUi: EqSettingsUi): Flow<Result<Unit>> = flow {
        // Only the first stored value is used, so later changes to the slot do not start the chain
        // again.
        customEqRepository.getCustomEq(slot).take(1).collect { result ->
            result.fold(
                onSuccess = { copyAndApply(it, newUi) },
                onFailure = { emit(Result.failure(it)) },
            )
        }
    }

    private suspend fun FlowCollector<Result<Unit>>.copyAndApply(saved: CustomEqState, newUi: EqSettingsUi) {
        // The copy keeps the saved slot's base preset, curve and gains; only its slot becomes
        // NotSelected.
        customEqRepository.saveCustomEq(saved.copy(selectedCustomEq = PresetSlot.NotSelected)).collect { copied ->
            copied.onFailure { emit(Result.failure(it)) }.onSuccess {
                // The unsaved slot is selected before the change is applied, so the delta lands on
                // the copy.
                eqCustomSelected.run(PresetSlot.NotSelected).collect { selected ->
                    selected.onFailure { emit(Result.failure(it)) }.onSuccess {
                        // The delta from the saved curve to newUi is applied to the saved gains,
                        // which are what the earphones start from.
                        chartChangeFromCustomNotSaved.run(saved.basePreset, saved.ui, saved.audio, newUi).collect { emit(it) }
                    }
                }
            }
        }
    }
}
