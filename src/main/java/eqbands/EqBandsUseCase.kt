package eqbands

import app.device.SendEqBandsToDevice
import app.equalizer.model.EqSetting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import solrovex.SetSolroVexBands

class EqBandsUseCase(private val setSolroVexBands: SetSolroVexBands) : SendEqBandsToDevice {

    override fun invoke(settings: List<EqSetting>): Flow<Result<Unit>> = flow {
        emit(runCatching { setSolroVexBands.submitSettings(settings) })
    }
}
