/*
 * Turns an equalizer preset into UI values as a Flow of Result. A built-in preset is converted
 * directly and gives exactly one emission. A custom slot is read from the repository, and each
 * result that repository flow emits is forwarded: a success as its stored ui values, a failure as
 * its exception.
 */
package com.galvafen.melomania.usecases.currentequi

import app.equalizer.repository.CustomEqRepository
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.isBuiltInPreset
import app.equalizer.preset.toCustomSlot
import app.equalizer.preset.toPreset
import app.equalizer.preset.toUiValues
import equi.EqUiUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetEqUiUseCaseImpl(private val customEqRepository: CustomEqRepository) : EqUiUseCase {
	override fun run(audioSetting: EqualizerPreset): Flow<Result<EqSettingsUi>> = flow {
		when {
			audioSetting.isBuiltInPreset() -> {
				emit(Result.success(value = audioSetting.toEqUi()))
			}
			else -> {
				// The !! requires toCustomSlot to return a slot for every preset that is not built
				// in. If it returns null, the flow throws NullPointerException instead of emitting
				// a failure.
				val selectedCustomEq = audioSetting.toCustomSlot()!!
				customEqRepository.getCustomEq(selectedCustomEq).collect { result ->
					val ex = result.exceptionOrNull()
					when {
						ex == null -> {
							val state = result.getOrThrow()

							emit(Result.success(value = state.ui))
						}
						else -> {
							emit(Result.failure(exception = ex))
						}
					}
				}
			}
		}
	}

	/**
	 * Built-in path: takes the preset's gains and converts them to UI values.
	 */
	private fun EqualizerPreset.toEqUi(): EqSettingsUi = this.toPreset().gains.toUiValues()
}
