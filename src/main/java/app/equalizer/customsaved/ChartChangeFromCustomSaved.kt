package app.equalizer.customsaved

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.PresetSlot
import kotlinx.coroutines.flow.Flow

/**
 * Applies a chart change made while a saved custom slot is current.
 */
interface ChartChangeFromCustomSaved {
    /**
     * The slot says which saved curve the new chart is for.
     */
    fun run(slot: PresetSlot, newUi: EqSettingsUi): Flow<Result<Unit>>
}
