/*
 * Declares how a curve drawn over a base preset is applied.
 */
package eqpreset

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.Preset
import kotlinx.coroutines.flow.Flow

interface ChartChangeFromPresetUseCase {
    fun run(basePreset: Preset, newUiSettings: EqSettingsUi): Flow<Result<Unit>>
}
