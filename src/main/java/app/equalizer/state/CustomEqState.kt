package app.equalizer.state

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toUiValues

/**
 * State of the custom EQ.
 *
 * Fields:
 * - [selectedCustomEq]: which custom slot is selected (Custom1/Custom2/Custom3 or NotSelected)
 * - [basePreset]: the preset the active custom EQ was derived from
 * - [ui]: displayed curve (UI domain)
 * - [audio]: applied system bands (audio domain, dB)
 */
data class CustomEqState(
    val selectedCustomEq: PresetSlot,
    val basePreset: Preset,
    val ui: EqSettingsUi,
    val audio: EqSettingsAudio,
) {
    /**
     * Every read returns the same DEFAULT instance. It is a data class, so changes are made with
     * copy().
     */
    companion object {
        /**
         * A getter reads DEFAULT at call time, so declaring it before DEFAULT is harmless. A plain
         * val initialised from DEFAULT here would capture null, because companion properties
         * initialise in declaration order.
         */
        val default: CustomEqState
            get() = DEFAULT

        /**
         * basePreset is Immersive, but ui shows the Neutral curve (0 dB maps to UI 6 on every
         * band) and audio is zero, so the default displays flat rather than the base preset's
         * curve.
         */
        val DEFAULT = CustomEqState(
            selectedCustomEq = PresetSlot.NotSelected,
            basePreset = Preset.ImmersivePreset,
            ui = Preset.NeutralPreset.gains.toUiValues(),
            audio = EqSettingsAudio.zero,
        )
    }
}
