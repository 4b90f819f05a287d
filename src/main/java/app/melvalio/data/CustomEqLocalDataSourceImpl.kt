/*
 * Reads and writes custom equalizer rows through the SQLDelight queries that MeloDatabase exposes.
 * Reading maps each row's slot id, preset id, five chart values and five gains back into a
 * CustomEqState. Saving writes the same twelve fields in the same order, so the field order in
 * insertCustomEq and in the mapper must match the table's columns.
 */
package app.melvalio.data

import app.db.MeloDatabase
import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toPreset
import app.equalizer.state.CustomEqState
import com.squareup.sqldelight.runtime.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class CustomEqLocalDataSourceImpl(private val db: MeloDatabase) : CustomEqDataSource {

    override fun get(selectedCustomEq: PresetSlot): Flow<CustomEqState> {
        // asFlow re-runs the query whenever the table changes, and executeAsOne throws if the slot
        // has no row or more than one, which ends the flow with that error.
        return db.appDatabase.customEqQueries
            .selectBySelectedCustomEq(selectedCustomEq.value) {
                    // The parameters bind positionally, so their order must match the columns the
                    // select returns.
                    customEqId: Int,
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
                    CustomEqState(
                        toPresetSlot(customEqId),
                        toBasePreset(presetId),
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

    /**
     * Stores the slot's value as its id and the base preset type's value as the preset id, which
     * toPresetSlot and toBasePreset turn back into enum entries when the row is read.
     */
    override suspend fun saveCustomEq(customEq: CustomEqState) {
        db.appDatabase.customEqQueries
            .insertCustomEq(
                customEq.selectedCustomEq.value,
                customEq.basePreset.presetType.value,
                customEq.ui.chart1,
                customEq.ui.chart2,
                customEq.ui.chart3,
                customEq.ui.chart4,
                customEq.ui.chart5,
                customEq.audio.gain1,
                customEq.audio.gain2,
                customEq.audio.gain3,
                customEq.audio.gain4,
                customEq.audio.gain5,
            )
    }

    private fun toBasePreset(presetId: Int): Preset {
        // Treats the stored id as an index into EqualizerPreset.values(); an id outside that range
        // throws ArrayIndexOutOfBoundsException.
        val presetType = EqualizerPreset.values()[presetId]
        return presetType.toPreset()
    }
    
    /**
     * Stored ids start at 1, so id 1 maps to index 0 of PresetSlot.values(), and an id of 0
     * throws.
     */
    private fun toPresetSlot(customEqId: Int): PresetSlot = PresetSlot.values()[customEqId - 1]
}
