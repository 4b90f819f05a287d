/*
 * Stores the current equalizer preset in a single database row with the fixed id 1. Reads return a
 * sqldelight Flow that re-runs the query and re-emits whenever that query's table is changed.
 */
package app.datasource.audio

import app.db.MeloDatabase
import app.equalizer.preset.EqualizerPreset
import com.squareup.sqldelight.runtime.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AudioSettingsLocalDataSourceImpl(
    private val db: MeloDatabase,
) : AudioSettingsLocalDataSource {

    override fun getCurrentAudioSetting(): Flow<EqualizerPreset?> {
       return db.appDatabase
           .audioSettingQueries
           .selectById(
               id = 1L,
               mapper = { _, audioSetting -> EqualizerPreset.values()[audioSetting] },
           )
           .asFlow()
           .map {
               // Null until a preset has been stored (fresh install); readers fall back to a default.
               it.executeAsOneOrNull()
           }
    }

    override suspend fun setCurrentAudioSetting(preset: EqualizerPreset) {
        db.appDatabase
            .audioSettingQueries
            .insertAudioSetting(1L, preset.value)
    }

    companion object
}
