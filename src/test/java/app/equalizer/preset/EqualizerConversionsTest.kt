/*
 * Checks the pure conversions between stored band gains and chart values, and between preset types
 * and custom slots.
 */
package app.equalizer.preset

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EqualizerConversionsTest {

    @Test
    fun uiValuesAreGainsShiftedBySix() {
        val audio = EqSettingsAudio(-6f, -3f, 0f, 3f, 6f)
        // Chart values are gains plus 6, so gains from -6 to 6 map to chart values from 0 to 12
        // and convert back unchanged.
        val ui = audio.toUiValues()
        assertEquals(EqSettingsUi(0f, 3f, 6f, 9f, 12f), ui)
        assertEquals(audio, ui.toBandGains())
    }

    @Test
    fun uiDeltaMovesTheStoredGains() {
        // The change from the old chart to the new one (band 1 +2, band 3 -1) is added to the
        // stored gains of 1, giving 3, 1, 0, 1, 1.
        val moved = applyUiDelta(
            EqSettingsUi(6f, 6f, 6f, 6f, 6f),
            EqSettingsUi(8f, 6f, 5f, 6f, 6f),
            EqSettingsAudio(1f, 1f, 1f, 1f, 1f),
        )
        assertEquals(EqSettingsAudio(3f, 1f, 0f, 1f, 1f), moved)
    }

    @Test
    fun onlyCustomPresetsHaveASlotAndOnlyBuiltInsAPreset() {
        assertNull(EqualizerPreset.Rock.toCustomSlot())
        assertEquals(PresetSlot.NotSelected, EqualizerPreset.CustomNotSaved.toCustomSlot())
        assertEquals(EqualizerPreset.Custom2, PresetSlot.Custom2.toPresetType())
        assertEquals(Preset.RockPreset, EqualizerPreset.Rock.toPreset())
        try {
            EqualizerPreset.Custom1.toPreset()
            // The AssertionError is not caught by the catch below, so it fails the test if
            // toPreset returns instead of throwing IllegalArgumentException.
            throw AssertionError("a custom slot has no built-in preset")
        } catch (expected: IllegalArgumentException) {
        }
    }
}
