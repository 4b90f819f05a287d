/*
 * Carries five chart values, one per numbered slot, for display.
 */
package app.equalizer.model

data class EqSettingsUi(
    val chart1: Float,
    val chart2: Float,
    val chart3: Float,
    val chart4: Float,
    val chart5: Float,
) {
    companion object {
        /**
         * Instance with all five chart values at 0f.
         */
        val zero = EqSettingsUi(0f, 0f, 0f, 0f, 0f)
    }
}
