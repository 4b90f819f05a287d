/*
 * Carries five gain values, one per numbered slot, for the audio side.
 */
package app.equalizer.model

data class EqSettingsAudio(
    val gain1: Float,
    val gain2: Float,
    val gain3: Float,
    val gain4: Float,
    val gain5: Float,
) {
    companion object {
        /**
         * Instance with every gain set to 0F.
         */
        val zero = EqSettingsAudio(
            0F,
            0F,
            0F,
            0F,
            0F,
        )
    }
}
