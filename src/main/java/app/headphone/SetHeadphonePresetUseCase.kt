package app.headphone

import app.equalizer.preset.EqualizerPreset

/**
 * Sends a preset to the earphones; throws when that fails.
 */
interface SetHeadphonePresetUseCase {
    /**
     * This is neither suspend nor a flow; ApplyAudioSettingUseCase wraps the call in runCatching.
     */
    operator fun invoke(preset: EqualizerPreset)
}
