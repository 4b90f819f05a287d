/*
 * Called like a function with a list of band settings; its flow reports the outcome as a Result.
 */
package app.device

import app.equalizer.model.EqSetting
import kotlinx.coroutines.flow.Flow

interface SendEqBandsToDevice {
    operator fun invoke(settings: List<EqSetting>): Flow<Result<Unit>>
}
