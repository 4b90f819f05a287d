/*
 * Holds a single gain value for one band, identified by integer.
 */
package app.equalizer.model

data class EqSetting(
    val band: Int,
    val gain: Float,
)
