package app.audio.data

import app.datasource.audio.AudioSettingsLocalDataSource
import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

/**
 * Passes every read and write straight to the local data source, with no caching or mapping.
 */
class LocalEqualizerRepository(
    private val localDataSource: AudioSettingsLocalDataSource
) : AppAudioSettingsRepository {
    override fun getAppAudioSetting(): Flow<EqualizerPreset> = localDataSource.getAppAudioSetting()

    override suspend fun saveAppAudioSetting(setting: EqualizerPreset) {
        localDataSource.saveAppAudioSetting(setting)
    }
}
