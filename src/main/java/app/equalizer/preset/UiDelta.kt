package app.equalizer.preset

import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi

/**
 * Applies the UI delta between [oldUi] and [newUi] onto the [oldAudio] dB curve.
 * UI values and dB differ only by an offset, so the delta is applied directly.
 */
fun applyUiDelta(oldUi: EqSettingsUi, newUi: EqSettingsUi, oldAudio: EqSettingsAudio): EqSettingsAudio {
    // Because UI = dB + 6, a UI delta equals a dB delta. For example, chart1 moving from 6 to 8
    // adds 2 dB to gain1.
    val d1 = newUi.chart1 - oldUi.chart1
    val d2 = newUi.chart2 - oldUi.chart2
    val d3 = newUi.chart3 - oldUi.chart3
    val d4 = newUi.chart4 - oldUi.chart4
    val d5 = newUi.chart5 - oldUi.chart5
    // The delta is added to oldAudio, not recomputed from newUi. Any existing offset between
    // oldAudio and oldUi is kept, and the result is not clamped.
    return EqSettingsAudio(
        gain1 = oldAudio.gain1 + d1,
        gain2 = oldAudio.gain2 + d2,
        gain3 = oldAudio.gain3 + d3,
        gain4 = oldAudio.gain4 + d4,
        gain5 = oldAudio.gain5 + d5,
    )
}
