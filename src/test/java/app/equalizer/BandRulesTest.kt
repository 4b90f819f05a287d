/*
 * Checks the two band rules on plain values: the differ keeps only changed bands, numbered 1-5
 * with their new gain, and the extractor drops bands at 0.
 */
package app.equalizer

import app.eq.bands.NonZeroBandExtractor
import app.eq.diff.BandDiffer
import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio
import org.junit.Assert.assertEquals
import org.junit.Test

class BandRulesTest {

    @Test
    fun diffKeepsChangedBandsInOrderWithTheirNewGain() {
        // Only band 1 (0 to -1) and band 5 (4 to 6) change.
        val diff = BandDiffer().diff(EqSettingsAudio(0f, 1f, 2f, 3f, 4f), EqSettingsAudio(-1f, 1f, 2f, 3f, 6f))
        assertEquals(listOf(EqSetting(1, -1f), EqSetting(5, 6f)), diff)
        assertEquals(emptyList<EqSetting>(), BandDiffer().diff(EqSettingsAudio.zero, EqSettingsAudio.zero))
    }

    @Test
    fun nonZeroBandsDropFlatOnes() {
        val bands = NonZeroBandExtractor().extractBands(EqSettingsAudio(0f, -0.5f, 0f, 6f, 0f))
        assertEquals(listOf(EqSetting(2, -0.5f), EqSetting(4, 6f)), bands)
    }
}
