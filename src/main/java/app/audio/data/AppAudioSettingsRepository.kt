/*
 * Gives app.audio.data the datasource package's stored-preset repository under the same name.
 */
package app.audio.data

typealias AppAudioSettingsRepository = app.datasource.audio.AppAudioSettingsRepository
