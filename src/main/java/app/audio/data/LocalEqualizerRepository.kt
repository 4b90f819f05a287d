/*
 * Implements the audio settings repository by handing reads and writes straight to the local data
 * source: the current preset comes back as a flow, and saving forwards it.
 */
package app.audio.data

import app.datasource.audio.AudioSettingsLocalDataSource
import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

class LocalEqualizerRepository(
    private val localDataSource: AudioSettingsLocalDataSource
) : AppAudioSettingsRepository {
    override fun getAudioSetting(): Flow<EqualizerPreset?> = localDataSource.getCurrentAudioSetting()

    override suspend fun saveAudioSetting(newAudioSetting: EqualizerPreset) {
        localDataSource.setCurrentAudioSetting(newAudioSetting)
    }
}
