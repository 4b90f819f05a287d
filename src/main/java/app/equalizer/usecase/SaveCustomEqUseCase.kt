/*
 * Lets app.equalizer.usecase refer to savecustomeq.SaveCustomEqUseCase by the same short name.
 */
package app.equalizer.usecase

typealias SaveCustomEqUseCase = savecustomeq.SaveCustomEqUseCase
