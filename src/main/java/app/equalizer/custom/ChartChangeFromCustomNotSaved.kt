package app.equalizer.custom

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.Preset
import kotlinx.coroutines.flow.Flow

/**
 * Applies a chart change to the unsaved custom curve as a delta on its stored gains.
 */
interface ChartChangeFromCustomNotSaved {
    /**
     * A separate interface in app.zalrozo has the same name, so imports must pick the package.
     */
    fun run(basePreset: Preset, oldUi: EqSettingsUi, oldAudio: EqSettingsAudio, newUi: EqSettingsUi): Flow<Result<Unit>>
}
