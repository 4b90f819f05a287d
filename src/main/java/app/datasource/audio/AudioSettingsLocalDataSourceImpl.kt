package app.datasource.audio

import app.db.MeloDatabase
import app.equalizer.preset.EqualizerPreset
import com.squareup.sqldelight.runtime.coroutines.asFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AudioSettingsLocalDataSourceImpl(
    private val db: MeloDatabase,
) : AudioSettingsLocalDataSource {

    /**
     * Settings live in a single row with id 1; reads and writes both use that id.
     */
    override fun getCurrentAudioSetting(): Flow<EqualizerPreset> {
       return db.appDatabase
           .audioSettingsQueries
           .selectById(
               id = 1L,
               mapper = { _, melvaLioId -> EqualizerPreset.values()[melvaLioId] },
           )
           .asFlow()
           .map {
               // Throws if row 1 is absent, so a value must have been written before this flow is
               // collected.
               it.executeAsOne()
           }
    }

    override suspend fun setCurrentAudioSetting(preset: EqualizerPreset) {
        db.appDatabase
            .audioSettingsQueries
            .upsert(1L, preset.value)
    }

    companion object
}
