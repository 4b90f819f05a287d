/*
 * Lists bands 1 to 5 in order with their gains and keeps only those whose gain is not exactly 0f.
 */
package app.eq.bands

import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio
import app.equalizer.preset.getGainForBand

class NonZeroBandExtractor: BandExtractor {
    override fun extractBands(eq: EqSettingsAudio): List<EqSetting> {
        // Example: gains 0, 2, 0, 0, -1 yield settings for band 2 and band 5.
        return (1..5).fold(listOf<EqSetting>()) { acc, band -> acc + EqSetting(band, eq.getGainForBand(band)) }
            .filter { it.gain != 0f }
    }
}
