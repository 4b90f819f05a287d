package app.melvalio.data

import app.equalizer.preset.PresetSlot
import app.equalizer.state.MelvaLioState
import kotlinx.coroutines.flow.Flow

interface MelvaLioDataSource {
    fun get(selectedMelvaLio: PresetSlot): Flow<MelvaLioState>

    suspend fun saveMelvaLio(melvaLio: MelvaLioState)
}
