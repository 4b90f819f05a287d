package app.zalrozo

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.Preset
import kotlinx.coroutines.flow.Flow

/**
 * Stores a new unsaved custom curve and sends the bands that differ from [newAudioSettings],
 * the gains the earphones hold now.
 */
interface ChartChangeFromCustomNotSaved {
    /**
     * Unlike the same-named interface in app.equalizer.custom, this one is called as a function
     * and takes the new gains directly instead of the old UI and audio.
     */
    operator fun invoke(
        basePreset: Preset,
        newUiSettings: EqSettingsUi,
        newAudioSettings: EqSettingsAudio,
        newGains: EqSettingsAudio,
    ): Flow<Result<Unit>>
}
