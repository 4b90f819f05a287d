package app.equalizer.preset

import app.equalizer.model.EqSettingsAudio

/**
 * Read gain in dB for the given equalizer band.
 *
 * @param band 1-based band index (1..5)
 * @throws IllegalArgumentException if [band] is outside 1..5
 */
fun EqSettingsAudio.getGainForBand(band: Int): Float = when (band) {
    // Bands are 1-based: 1 reads gain1 and 5 reads gain5. 0 and 6 throw.
    1 -> gain1
    2 -> gain2
    3 -> gain3
    4 -> gain4
    5 -> gain5
    else -> throw IllegalArgumentException(" getGainForBand band outside of limits")
}
