package app.datasource.audio

import app.equalizer.preset.EqualizerPreset
import kotlinx.coroutines.flow.Flow

/**
 * The app's stored preset; null until one has been saved.
 */
interface AppAudioSettingsRepository {
    /**
     * Readers need their own fallback preset for the null case.
     */
    fun getAudioSetting(): Flow<EqualizerPreset?>

    suspend fun saveAudioSetting(newAudioSetting: EqualizerPreset)
}
