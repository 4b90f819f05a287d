package equi

import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

/**
 * The chart curve to show for a preset.
 */
interface EqUiUseCase {
    /**
     * audioSetting names the preset whose chart curve is wanted.
     */
    fun run(audioSetting: EqualizerPreset): Flow<Result<EqSettingsUi>>
}
