/*
 * Compares two audio EQ settings band by band, 1 through 5, and returns the new gain for each band
 * that changed.
 */
package app.eq.diff

import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio
import app.equalizer.preset.getGainForBand

class BandDiffer : EqDiffer {
    companion object{

    }
    override fun diff(oldEq: EqSettingsAudio, newEq: EqSettingsAudio): List<EqSetting> {
        fun Int.addIfChanged(diffs: List<EqSetting>) : List<EqSetting> {
            val band = this
            // Uses exact float inequality, so even a tiny gain difference counts as a change.
            return if (oldEq.getGainForBand(band) != newEq.getGainForBand(band)) {
                diffs + EqSetting(band, newEq.getGainForBand(band))
            } else {
                diffs
            }
        }
        fun diffRange(start: Int, end: Int, acc: List<EqSetting>) : List<EqSetting> {
            // Both ends are inclusive, and the last call handles band 5 itself, so results come
            // out in ascending band order.
            return if(start == end) {
                start.addIfChanged(acc)
            } else {
                diffRange(start + 1, end, start.addIfChanged(acc))
            }
        }
        return diffRange(1, 5, listOf())
    }
}
