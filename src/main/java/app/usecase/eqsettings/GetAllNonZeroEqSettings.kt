/*
 * Exposes BandExtractor as GetAllNonZeroEqSettings inside app.usecase.eqsettings.
 */
package app.usecase.eqsettings

typealias GetAllNonZeroEqSettings = app.eq.bands.BandExtractor
