/*
 * Keeps one EqualizerUiState for the equalizer screen and a separate one-shot stream of effects
 * for errors and saves. The current audio setting stream decides the active preset. Each new
 * preset restarts collection of that preset's EQ settings, which are copied into the state unless
 * curve updates are paused. UI events pass through one shared flow and a single collector, which
 * turns them into use-case calls. Every use-case failure becomes an Error effect rather than an
 * exception.
 */
package com.galvafen.melomania.viewmodels.equalizer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audiosetting.GetAudioSettingUseCase
import equi.EqUiUseCase
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.preset.toCustomSlot
import app.equalizer.preset.toPreset
import app.equalizer.preset.toSharedPresetType
import eqstate.EqualizerEffect
import eqstate.EqualizerEvent
import eqstate.EqualizerUiState
import eqstate.SharedPresetType
import eqstate.isBuiltIn
import eqstate.isCustom
import zalrozo.ChartChangeUseCase
import resetcustomeq.ResetCustomEqUseCase
import savecustomeq.SaveCustomEqUseCase
import app.usecase.audio.PresetSelectedUseCase
import app.usecase.eq.EqCustomSelectedUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class EqualizerViewModel(
    getCurrentAudioSetting: GetAudioSettingUseCase,
    private val getEqUi: EqUiUseCase,
    private val eqCustomSelected: EqCustomSelectedUseCase,
    private val eqPresetSelected: PresetSelectedUseCase,
    private val chartChange: ChartChangeUseCase,
    private val saveCustomEq: SaveCustomEqUseCase,
    private val resetCustomEq: ResetCustomEqUseCase,
) : ViewModel() {

    // While set, incoming EQ settings do not overwrite the ones held in the UI state.
    private var curveUpdatesPaused = false
    // Collects the EQ settings of the current preset only.
    private var eqUiJob: Job? = null

    /**
     * Has no replay or buffer, so each emit in postEvent suspends until the collector started in
     * collectEvents takes the event.
     */
    private val eventFlow = MutableSharedFlow<EqualizerEvent>()
    private val uiState = MutableStateFlow(EqualizerUiState())
    /**
     * A rendezvous channel: each effect goes to exactly one collector of getEffects, and send
     * suspends until it is received.
     */
    private val effectChannel = Channel<EqualizerEffect>()
    private val effects = effectChannel.receiveAsFlow()
    /**
     * Starts as null and keeps the upstream running for 5000 ms after the last collector leaves;
     * the null start value is skipped by the result?. checks in collectCurrentAudioSetting.
     */
    private val eqUiFlow = getCurrentAudioSetting.run().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000L), null
    )

    private val eqUiChannel = Channel<EqSettingsUi>()
    /**
     * Debounce passes on only the last settings of a burst: values sent at 0 ms and 5 ms produce a
     * single chartChange call with the 5 ms value, at about 15 ms.
     */
    private val debouncedChartChangeCalls = eqUiChannel.receiveAsFlow().debounce(10L)

    fun getEffects(): Flow<EqualizerEffect> = effects
    fun getUiState(): StateFlow<EqualizerUiState> = uiState

    init {
        collectCurrentAudioSetting()
        collectEvents()
        collectDebouncedChartChangeCalls()
        // Collects EQ settings for the default state's preset until the first audio setting
        // arrives and replaces this collection.
        collectCurrentEqUi(createEqUiFlow(uiState.value.eqPreset))
    }

    /**
     * Launches the emit so that callers need not suspend while the event collector is busy.
     */
    fun postEvent(events: EqualizerEvent) {
        viewModelScope.launch { eventFlow.emit(events) }
    }

    /**
     * Runs in its own coroutine so the event collector is not held up; success results are ignored
     * and only failures are reported.
     */
    private fun chartChange(settings: EqSettingsUi) {
        viewModelScope.launch {
            chartChange.run(settings)
                .collect { result -> result.exceptionOrNull()?.let { postEffect(EqualizerEffect.Error(it)) } }
        }
    }

    private fun collectCurrentAudioSetting() {
        viewModelScope.launch {
            eqUiFlow.collect { result: Result<EqualizerPreset>? ->
                result?.exceptionOrNull()?.let { throwable ->
                    postEffect(EqualizerEffect.Error(throwable))
                } ?: result?.let { success ->
                    val preset: EqualizerPreset = success.getOrThrow()
                    // Each new preset collects the EQ settings for that preset instead of the last
                    // one. The initial collection in init uses the default state's preset.
                    collectCurrentEqUi(createEqUiFlow(preset))
                    // For a built-in or saved custom preset, e.g. Rock, eqPreset,
                    // selectedPresetType and presetType all end up describing Rock. For
                    // CustomNotSaved, presetType keeps the last saved preset.
                    updateEqType(preset)
                    updateSelectedPreset(preset.toSharedPresetType())
                    if (preset != EqualizerPreset.CustomNotSaved)
                        updatePreset(preset.toSharedPresetType())
                    // Reads presetType, not selectedPresetType. After the CustomNotSaved branch
                    // above, it still holds the previously applied preset.
                    val oldSelectedPreset = uiState.value.presetType
                    // An unsaved curve that started from a custom slot keeps that slot selected,
                    // so canSaveCustomEq can later write the curve back into it.
                    if (preset == EqualizerPreset.CustomNotSaved && oldSelectedPreset.isCustom())
                        updateSelectedPreset(oldSelectedPreset)
                }
            }
        }
    }

    private fun collectCurrentEqUi(flow: StateFlow<Result<EqSettingsUi>?>) {
        // Cancelling first ensures that only the newest preset's settings stream writes
        // eqSettings.
        eqUiJob?.cancel()
        eqUiJob = viewModelScope.launch {
            flow.collect { result ->
                result?.exceptionOrNull()?.let { throwable ->
                    postEffect(EqualizerEffect.Error(throwable))
                } ?: result?.let { success ->
                    val settings: EqSettingsUi = success.getOrThrow()
                    // While curveUpdatesPaused is set, stream settings are ignored so that values
                    // held in the UI state are not overwritten.
                    if (!curveUpdatesPaused) updateSelectedEq(settings)
                }
            }
        }
    }

    private fun collectDebouncedChartChangeCalls() {
        viewModelScope.launch {
            debouncedChartChangeCalls.collect { settings: EqSettingsUi -> chartChange(settings) }
        }
    }

    private fun collectEvents() {
        viewModelScope.launch {
            // Events are handled one at a time in arrival order. SelectPreset suspends until its
            // use-case flow completes, so later events wait behind it.
            eventFlow.collect { event: EqualizerEvent ->
                when (event) {
                    is EqualizerEvent.ChartChange -> chartChange(event.settings)
                    is EqualizerEvent.SelectSlot -> updateEqSelection(slot = event.slot)
                    EqualizerEvent.ApplyEqSelection -> applyEqSelection()
                    EqualizerEvent.ExitCustomEdit -> uiState.value = uiState.value.copy(customEditing = false)
                    EqualizerEvent.ResetCustomEq -> resetCustomEqIfSelected()
                    EqualizerEvent.SaveCustomEq -> handleSaveCustomEq()
                    EqualizerEvent.ResetSelection -> { updateEqSelection(PresetSlot.NotSelected); updateLoading(loading = false) }
                    is EqualizerEvent.SelectPreset -> handleSelectPreset(event)
                    is EqualizerEvent.SetCurveUpdatesPaused -> curveUpdatesPaused = event.paused
                }
            }
        }
    }

    private fun updateCustomEditing() = uiState.update { it.copy(customEditing = false) }

    /**
     * True when the curve is unsaved and no preset type is selected.
     */
    private fun isCustomEditing() = uiState.value.eqPreset == EqualizerPreset.CustomNotSaved &&
            uiState.value.selectedPresetType == SharedPresetType.None

    /**
     * The same as isCustomEditing, but it also needs a slot chosen through SelectSlot to save
     * into.
     */
    private fun canDiscardCustom() = uiState.value.eqPreset == EqualizerPreset.CustomNotSaved &&
            uiState.value.selectedPresetType == SharedPresetType.None &&
            uiState.value.eqSelection != PresetSlot.NotSelected

    /**
     * An unsaved curve that is still attributed to a custom slot can be saved straight back into
     * that slot.
     */
    private fun canSaveCustomEq() = uiState.value.eqPreset == EqualizerPreset.CustomNotSaved &&
            uiState.value.selectedPresetType.isCustom()

    private fun createEqUiFlow(preset: EqualizerPreset) = getEqUi.run(preset)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), null)

    private fun resetCustomEqIfSelected() {
        uiState.value.selectedPresetType.also { presetType ->
            if (presetType.isCustom()) {
                // The !! relies on a custom preset type always mapping to a custom slot, which the
                // isCustom check above ensures here.
                resetCustomEqSetting(presetType.toEqualizerPreset().toCustomSlot()!!)
                updateCustomEditing()
            }
        }
    }

    private suspend fun handleSelectPreset(event: EqualizerEvent.SelectPreset) {
        // When moving from a built-in to a custom type, the built-in preset is first copied into
        // state.preset. For example, with Rock selected, SelectPreset(Custom2) stores Rock's
        // Preset and then selects Custom2.
        if (event.type.needsPresetCopy())
            uiState.update { it.copy(preset = it.selectedPresetType.toEqualizerPreset().toPreset()) }
        when (event.type) {
            SharedPresetType.Custom1, SharedPresetType.Custom2, SharedPresetType.Custom3 ->
                selectCustomEq(event.type.toEqualizerPreset())
            SharedPresetType.Neutral, SharedPresetType.Immersive, SharedPresetType.RnB,
            SharedPresetType.Electronic, SharedPresetType.Rock, SharedPresetType.Voice ->
                selectPresetEq(event.type.toEqualizerPreset().toPreset())
            else -> Unit
        }
    }

    private fun SharedPresetType.needsPresetCopy() =
        this.isCustom() && uiState.value.selectedPresetType.isBuiltIn()

    /**
     * For a custom selection this only enters edit mode. Otherwise an unsaved curve is replaced by
     * re-selecting the last applied preset through a new SelectPreset event.
     */
    private fun applyEqSelection() {
        if (uiState.value.selectedPresetType.isCustom()) {
            uiState.update { it.copy(customEditing = true) }
        } else {
            if (uiState.value.eqPreset == EqualizerPreset.CustomNotSaved)
                postEvent(EqualizerEvent.SelectPreset(uiState.value.presetType))
        }
    }

    private fun handleSaveCustomEq() {
        // The cases are tried in order. A custom-attributed curve saves to its own slot. An
        // unattributed curve with a chosen slot saves there and clears the selection and loading
        // flag. An unattributed curve without a slot only raises the loading flag, while the UI
        // asks for a slot.
        when {
            canSaveCustomEq() -> {
                saveCustomEqSettings(uiState.value.selectedPresetType.toEqualizerPreset().toCustomSlot()!!)
            }
            canDiscardCustom() -> {
                saveCustomEqSettings(uiState.value.eqSelection)
                updateLoading(loading = false)
                updateEqSelection(PresetSlot.NotSelected)
            }
            isCustomEditing() -> { updateLoading(loading = true) }
        }
    }

    /**
     * Suspends until the use case's flow completes, which holds up the event collector for that
     * time.
     */
    private suspend fun selectCustomEq(preset: EqualizerPreset) {
        eqCustomSelected.run(preset.toCustomSlot()!!).collect { result ->
            result.exceptionOrNull()?.let { throwable -> postEffect(EqualizerEffect.Error(throwable)) }
        }
    }

    private suspend fun selectPresetEq(preset: Preset) {
        eqPresetSelected.run(preset).collect { result ->
            result.exceptionOrNull()?.let { throwable -> postEffect(EqualizerEffect.Error(throwable)) }
        }
    }

    private fun postEffect(effect: EqualizerEffect) {
        // Launched because send on the rendezvous channel suspends until the effect is consumed.
        viewModelScope.launch { effectChannel.send(effect) }
    }

    private fun resetCustomEqSetting(preset: PresetSlot) {
        viewModelScope.launch {
            resetCustomEq.run(preset).collect { result ->
                result.exceptionOrNull()?.let { throwable -> postEffect(EqualizerEffect.Error(throwable)) }
            }
        }
    }

    private fun saveCustomEqSettings(preset: PresetSlot) {
        viewModelScope.launch {
            saveCustomEq.run(preset).collect { result ->
                postEffect(result.exceptionOrNull()?.let(EqualizerEffect::Error) ?: EqualizerEffect.Saved)
            }
        }
    }

    private fun updateSelectedPreset(preset: SharedPresetType) =
        uiState.update { it.copy(selectedPresetType = preset) }

    private fun updatePreset(preset: SharedPresetType) =
        uiState.update { it.copy(presetType = preset) }

    private fun updateEqType(eqPreset: EqualizerPreset) =
        uiState.update { it.copy(eqPreset = eqPreset) }

    private fun updateSelectedEq(eqSettings: EqSettingsUi) =
        uiState.update { it.copy(eqSettings = eqSettings) }

    private fun updateEqSelection(slot: PresetSlot) {
        // Assigns value directly instead of using update, as does updateLoading below.
        uiState.value = uiState.value.copy(eqSelection = slot)
    }

    private fun updateLoading(loading: Boolean) {
        uiState.value = uiState.value.copy(loading = loading)
    }
}
