/*
 * Turns one EqSettingsAudio value into a list of EqSetting entries.
 */
package app.eq.bands

import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio

interface BandExtractor {
    fun extractBands(eq: EqSettingsAudio): List<EqSetting>
}
