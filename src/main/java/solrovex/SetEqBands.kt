package solrovex

import app.equalizer.model.EqSetting

/**
 * Sends band gains to the earphones.
 */
interface SetEqBands {
    /**
     * In SetEqBandsImpl this returns once the batch is handed to the debouncer, before it is
     * applied.
     */
    suspend fun submitSettings(settings: List<EqSetting>)
}
