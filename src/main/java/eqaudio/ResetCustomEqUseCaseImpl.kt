package eqaudio

import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toPresetType
import app.equalizer.repository.CustomEqRepository
import app.equalizer.state.CustomEqState
import app.usecase.rapid.RapidAdjustTwoAudioSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import resetcustomeq.ResetCustomEqUseCase

/**
 * Resets a custom slot: stores the default curve in it, then switches the earphones from the
 * default's base preset to the slot, with no bands on top.
 */
class ResetCustomEqUseCaseImpl(
    private val rapidAdjustTwoAudioSettings: RapidAdjustTwoAudioSettings,
    private val customEqRepository: CustomEqRepository,
) : ResetCustomEqUseCase {

    override fun run(slot: PresetSlot): Flow<Result<Unit>> = flow {
        // The default curve is tagged with the target slot, so the save writes it into that slot.
        val reset = CustomEqState.DEFAULT.copy(selectedCustomEq = slot)
        // The earphones switch only after the save succeeds. A failed save is emitted and nothing
        // is sent to them.
        customEqRepository.saveCustomEq(reset).collect { result ->
            result.fold(
                onSuccess = { emitAll(rapidAdjustTwoAudioSettings(reset.basePreset.presetType, slot.toPresetType())) },
                onFailure = { emit(Result.failure(it)) },
            )
        }
    }
}
