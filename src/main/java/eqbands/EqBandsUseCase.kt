/*
 * Runs the band submit only when the flow is collected and emits one result: success, or the
 * exception submitSettings threw.
 */
package eqbands

import app.device.SendEqBandsToDevice
import app.equalizer.model.EqSetting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import solrovex.SetEqBands

class EqBandsUseCase(private val setEqBands: SetEqBands) : SendEqBandsToDevice {

    override fun invoke(settings: List<EqSetting>): Flow<Result<Unit>> = flow {
        emit(runCatching { setEqBands.submitSettings(settings) })
    }
}
