package zalrozo

import app.equalizer.model.EqSettingsUi
import kotlinx.coroutines.flow.Flow

/**
 * Applies a curve drawn on the chart, from whatever preset is current.
 */
interface ChartChangeUseCase {
    /**
     * newUi holds chart positions, 0 to 12 per band.
     */
    fun run(newUi: EqSettingsUi): Flow<Result<Unit>>
}
