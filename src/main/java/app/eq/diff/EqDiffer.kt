/*
 * Maps an old and a new EqSettingsAudio to a list of EqSetting entries.
 */
package app.eq.diff

import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio

interface EqDiffer {
    fun diff(oldEq: EqSettingsAudio, newEq: EqSettingsAudio): List<EqSetting>
}
