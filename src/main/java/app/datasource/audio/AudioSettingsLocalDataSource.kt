/*
 * Reads one preset as a flow that may emit null, and writes it with a suspending call.
 */
package app.datasource.audio

import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

interface AudioSettingsLocalDataSource {
    fun getCurrentAudioSetting(): Flow<EqualizerPreset?>

    suspend fun setCurrentAudioSetting(preset: EqualizerPreset)
}
