package app.audiosetting

import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

/**
 * Sends a preset to the earphones and stores it as the app's audio setting.
 */
interface AudioSettingWriter {
    /**
     * The Result type lets a failed send or store arrive as a flow value instead of a throw.
     */
    fun setAudioSetting(newAudioSetting: EqualizerPreset): Flow<Result<Unit>>
}
