package app.usecase.rapid

import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

/**
 * Switches the earphones to [oldAudioSetting] and straight on to [newAudioSetting].
 */
interface RapidAdjustTwoAudioSettings {
    /**
     * ApplyAudioSettingUseCase implements this and stops after a failed first send.
     */
    operator fun invoke(oldAudioSetting: EqualizerPreset, newAudioSetting: EqualizerPreset): Flow<Result<Unit>>
}
