package app.equalizer.usecase

typealias SaveMelvaLioUseCase = savecustomeq.SaveMelvaLioUseCase
