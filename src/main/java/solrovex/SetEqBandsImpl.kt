package solrovex

import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.isBuiltInPreset
import app.equalizer.model.EqSetting
import com.galvafen.melomania.AppState
import com.galvafen.melomania.activities.MelomaniaMainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SetEqBandsImpl : SetEqBands {

    private var collectorJob: Job? = null
    /**
     * Volatile because it is written by the submitting coroutine and read on Dispatchers.Default.
     */
    @Volatile private var lastSubmitted: List<EqSetting>? = null
    /**
     * This scope is never cancelled; only collectorJob is.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Rendezvous channel: send suspends until the debounced collector takes the list.
     */
    private val settingsChannel = Channel<List<EqSetting>>()
    /**
     * A batch is applied only after 250 ms with no newer submit. For example, three submits 100 ms
     * apart apply only the third.
     */
    private val debouncedSettings =
        settingsChannel
            .receiveAsFlow()
            .debounce(250L)

    /**
     * collectorJob is set before the collector runs, so a quick second submit sees it and starts
     * no second collector.
     */
    private fun collectDebouncedSettings(debounced: Flow<List<EqSetting>>) {
        collectorJob =
            scope.launch {
                debounced.collect(DebouncedSettingsSink())
            }
    }

    /**
     * Keeps band gain within -6 to 6; for example 7.5 becomes 6 and -9 becomes -6.
     */
    private fun clampGain(gain: Float): Float =
        when {
            gain < -6F -> -6F
            gain > 6F -> 6F
            else -> gain
        }

    // Stops the collector when no further settings are pending after a short wait: the applied
    // batch is still the last one submitted (debounce may already hold a newer one off the channel).
    private suspend fun handleCancellingJob(applied: List<EqSetting>) {
        delay(250L)
        // This is an identity check: the batch applied must be the very list that was last
        // submitted.
        if (settingsChannel.isEmpty && lastSubmitted === applied) {
            collectorJob?.cancel()
            collectorJob = null
        }
    }

    /**
     * An index outside EqualizerPreset's values counts as not built-in, so bands are applied.
     */
    private fun isBuiltInPresetPending() = EqualizerPreset.values().getOrNull(AppState.currentPresetIndex)?.isBuiltInPreset() == true

    private fun applyBands(bands: List<EqSetting>) {
        MelomaniaMainActivity.controller?.apply {
            // Nothing is sent when no controller is set.
            for (i in bands) setBandGain(i.band, clampGain(i.gain))
        }
    }

    override suspend fun submitSettings(settings: List<EqSetting>) {
        // The collector is started on the first submit after it has stopped.
        if (collectorJob == null) collectDebouncedSettings(debouncedSettings)
        // This is recorded before the send, so handleCancellingJob sees a newer batch even while
        // debounce still holds it.
        lastSubmitted = settings
        settingsChannel.send(settings)
    }

    /**
     * Applies each debounced batch, then waits to see whether the collector can be stopped; emits
     * run one at a time, so a slow apply delays the next batch.
     */
    private inner class DebouncedSettingsSink : FlowCollector<List<EqSetting>> {
        override suspend fun emit(value: List<EqSetting>) {
            // Bands are applied only when the pending preset is not a built-in one.
            if (!isBuiltInPresetPending()) applyBands(value)
            handleCancellingJob(value)
        }
    }
}
