package writer

import app.equalizer.preset.EqualizerPreset
import app.headphone.SetHeadphonePresetUseCase
import com.galvafen.melomania.AppState
import com.galvafen.melomania.activities.MelomaniaMainActivity

/**
 * Sends the preset to the connected earphones through the main screen's controller (throws when
 * none is connected) and keeps it as the earphones' current preset index.
 */
class SetHeadphonePresetUseCaseImpl : SetHeadphonePresetUseCase {

    override fun invoke(preset: EqualizerPreset) {
        // A null controller or a false from setPreset throws IllegalStateException, and the index
        // then stays unchanged.
        check(MelomaniaMainActivity.controller?.setPreset(preset.value) == true) { "the earphones are not connected" }
        // SetEqBandsImpl reads this index to decide whether to apply bands.
        AppState.currentPresetIndex = preset.value
    }
}
