/*
 * Forwards the chosen preset's type to the audio setting writer and returns the writer's result
 * Flow unchanged.
 */
package app.usecase.audio

import app.audiosetting.AudioSettingWriter
import app.equalizer.preset.Preset
import kotlinx.coroutines.flow.Flow

class AudioPresetSelectedUseCaseImpl(
    private val setAudioSetting: AudioSettingWriter,
) : PresetSelectedUseCase {

    override fun run(selectedPreset: Preset): Flow<Result<Unit>> = setAudioSetting.setAudioSetting(selectedPreset.presetType)
}
