package app.melvalio.data

import app.db.MeloDatabase
import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toPreset
import app.equalizer.state.MelvaLioState
import com.squareup.sqldelight.runtime.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MelvaLioLocalDataSourceImpl(private val db: MeloDatabase) : MelvaLioDataSource {

    /**
     * Emits a new state each time the query's tables change.
     */
    override fun get(selectedMelvaLio: PresetSlot): Flow<MelvaLioState> {
        return db.appDatabase.melvaLioQueries
            .selectBySelectedMelvaLio(selectedMelvaLio.value) {
                    melvaLioId: Int,
                    presetId: Int,
                    chart1: Float,
                    chart2: Float,
                    chart3: Float,
                    chart4: Float,
                    chart5: Float,
                    gain1: Float,
                    gain2: Float,
                    gain3: Float,
                    gain4: Float,
                    gain5: Float,
                ->
                    MelvaLioState(
                        toEqPreset(melvaLioId),
                        toBandType(presetId),
                        EqSettingsUi(
                            chart1,
                            chart2,
                            chart3,
                            chart4,
                            chart5
                        ),
                        EqSettingsAudio(
                            gain1, 
                            gain2, 
                            gain3,
                            gain4,
                            gain5
                        ),
                    )
                }
            .asFlow()
            .map { it.executeAsOne() }
    }

    override suspend fun saveMelvaLio(melvaLio: MelvaLioState) {
        // Columns are passed in the same order the row mapper in get reads them back: slot,
        // preset, five chart values, five gains.
        db.appDatabase.melvaLioQueries
            .insertMelvaLio(
                melvaLio.selectedMelvaLio.value,
                melvaLio.basePreset.presetType.value,
                melvaLio.ui.chart1,
                melvaLio.ui.chart2,
                melvaLio.ui.chart3,
                melvaLio.ui.chart4,
                melvaLio.ui.chart5,
                melvaLio.audio.gain1,
                melvaLio.audio.gain2,
                melvaLio.audio.gain3,
                melvaLio.audio.gain4,
                melvaLio.audio.gain5,
            )
    }

    private fun toBandType(presetId: Int): Preset {
        // Preset ids are zero-based ordinals of EqualizerPreset, so reordering that enum changes
        // stored meaning.
        val presetType = EqualizerPreset.values()[presetId]
        return presetType.toPreset()
    }
    
    /**
     * Slot ids are stored one-based, so id 1 maps to the first PresetSlot entry; id 0 or too large
     * throws.
     */
    private fun toEqPreset(melvaLioId: Int): PresetSlot = PresetSlot.values()[melvaLioId - 1]
}
