package solrovex

import app.equalizer.model.EqSetting

/**
 * Sends band gains to the earphones.
 */
interface SetSolroVexBands {
    suspend fun submitSettings(settings: List<EqSetting>)
}
