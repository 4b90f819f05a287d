/*
 * Runs the equaliser use cases together against a Robolectric database, with two fakes in place of
 * the earphones that record each preset and band batch sent to them. wire() builds a fresh graph
 * before every test, and several use cases share one instance. The helpers read back the stored
 * preset and the custom slots. sent() compares the recordings and then clears them, so each call
 * checks only what was sent since the previous one. The last test drives EqualizerViewModel
 * through events and idles the main looper after each event.
 */
package app.equalizer

import android.content.Context
import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.audio.data.LocalEqualizerRepository
import app.audiosetting.GetAudioSettingUseCaseImpl
import app.audiosetting.SetAudioSettingUseCaseImpl
import app.datasource.audio.AudioSettingsLocalDataSourceImpl
import app.db.MeloDatabase
import app.eq.bands.NonZeroBandExtractor
import app.eq.diff.BandDiffer
import app.equalizer.model.EqSetting
import app.equalizer.model.EqSettingsAudio
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.Preset
import app.equalizer.preset.PresetSlot
import app.equalizer.state.CustomEqState
import app.equalizer.usecase.SaveCustomEqUseCaseImpl
import app.headphone.SetHeadphonePresetUseCase
import app.melvalio.data.CustomEqLocalDataSourceImpl
import app.usecase.audio.AudioPresetSelectedUseCaseImpl
import app.usecase.eq.EqCustomSelectedUseCaseImpl
import com.galvafen.melomania.usecases.currentequi.GetEqUiUseCaseImpl
import com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel
import applyaudio.ApplyAudioSettingUseCase
import customeqrepo.CustomEqRepositoryImpl
import eqaudio.ResetCustomEqUseCaseImpl
import eqbands.EqBandsUseCase
import eqpreset.ChartChangeFromPresetUseCaseImpl
import eqselect.ChartChangeFromCustomSavedImpl
import eqstate.EqualizerEffect
import eqstate.EqualizerEvent
import eqstate.SharedPresetType
import eqstate.ChartChangeFromCustomNotSavedImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import solrovex.SetEqBands
import zalrozo.ChartChangeUseCaseImpl

/**
 * The equaliser's jobs through the use cases wired as the app's graph wires them, on the real
 * database; the earphones are a recording of what was sent to them.
 */
@RunWith(RobolectricTestRunner::class)
class EqualizerJobsTest {
    /**
     * Each preset passed to the headphone fake, in call order; sent() empties it after checking.
     */
    private val presetsSent = mutableListOf<EqualizerPreset>()
    /**
     * One entry per submitSettings call, so a test can tell one batch of three bands from three
     * batches of one.
     */
    private val bandsSent = mutableListOf<List<EqSetting>>()
    /**
     * When true, the headphone fake throws before recording anything, so a test can make sending a
     * preset fail.
     */
    private var earphonesFail = false

    /**
     * Fake preset sender shared by the storing, rapid-apply and preset-selection paths built in
     * wire().
     */
    private val headphone = object : SetHeadphonePresetUseCase {
        override fun invoke(preset: EqualizerPreset) {
            if (earphonesFail) throw IllegalStateException("earphones gone")
            presetsSent += preset
        }
    }
    /**
     * Fake band sender that never fails; only the band use case reaches it.
     */
    private val bands = object : SetEqBands {
        override suspend fun submitSettings(settings: List<EqSetting>) { bandsSent += settings }
    }

    private lateinit var audioRepo: LocalEqualizerRepository
    private lateinit var repo: CustomEqRepositoryImpl
    private lateinit var getAudio: GetAudioSettingUseCaseImpl
    private lateinit var presetSelected: AudioPresetSelectedUseCaseImpl
    private lateinit var customSelected: EqCustomSelectedUseCaseImpl
    private lateinit var chartChange: ChartChangeUseCaseImpl
    private lateinit var save: SaveCustomEqUseCaseImpl
    private lateinit var reset: ResetCustomEqUseCaseImpl

    @Before
    fun wire() {
        val context = RuntimeEnvironment.getApplication()
        val db = MeloDatabase(context)
        val prefs = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
        // Polls every 5 ms until the flag reads false; an absent key counts as true, so setup
        // blocks until something writes false to it.
        while (prefs.getBoolean("SEED_REQUIRED", true)) Thread.sleep(5)
        audioRepo = LocalEqualizerRepository(AudioSettingsLocalDataSourceImpl(db))
        repo = CustomEqRepositoryImpl(CustomEqLocalDataSourceImpl(db))
        getAudio = GetAudioSettingUseCaseImpl(audioRepo)
        val setAudio = SetAudioSettingUseCaseImpl(headphone, audioRepo)
        // Takes the same headphone fake and setAudio, so presets sent through it land in the same
        // recording and the same stored setting.
        val rapid = ApplyAudioSettingUseCase(headphone, setAudio)
        val sendBands = EqBandsUseCase(bands)
        // customSelected is built before chartChange and save because both reuse this one
        // instance.
        customSelected = EqCustomSelectedUseCaseImpl(repo, sendBands, rapid, NonZeroBandExtractor())
        // One notSaved instance serves plain drags and the paths that start from a saved slot or a
        // preset.
        val notSaved = ChartChangeFromCustomNotSavedImpl(sendBands, repo, BandDiffer())
        chartChange = ChartChangeUseCaseImpl(
            getAudio, repo, notSaved,
            ChartChangeFromCustomSavedImpl(notSaved, repo, customSelected),
            ChartChangeFromPresetUseCaseImpl(setAudio, notSaved, repo),
        )
        presetSelected = AudioPresetSelectedUseCaseImpl(setAudio)
        save = SaveCustomEqUseCaseImpl(repo, customSelected)
        reset = ResetCustomEqUseCaseImpl(rapid, repo)
    }

    /**
     * Takes the first emission of the stored-preset flow and throws if it is a failure.
     */
    private fun stored() = runBlocking { getAudio.run().first().getOrThrow() }
    private fun slot(slot: PresetSlot) = runBlocking { repo.getCustomEq(slot).first().getOrThrow() }
    private fun store(state: CustomEqState) = runBlocking { repo.saveCustomEq(state).first().getOrThrow() }
    /**
     * Fails with the results printed if the flow emitted nothing or if any result is a failure.
     */
    private fun ok(results: List<Result<Unit>>) = assertTrue(results.toString(), results.isNotEmpty() && results.all { it.isSuccess })
    /**
     * Expected presets are positional and bands are named, so a call such as sent(bands = ...)
     * asserts that no preset was sent.
     */
    private fun sent(vararg presets: EqualizerPreset, bands: List<List<EqSetting>>) {
        assertEquals(presets.toList(), presetsSent)
        assertEquals(bands, bandsSent)
        presetsSent.clear(); bandsSent.clear()
    }

    @Test
    fun pickPresetSendsItThenStoresIt() = runBlocking {
        // A fresh database starts with Immersive stored.
        assertEquals(EqualizerPreset.Immersive, stored())

        ok(presetSelected.run(Preset.RockPreset).toList())
        // A built-in preset is sent as a preset alone, with no band batch.
        sent(EqualizerPreset.Rock, bands = emptyList())
        assertEquals(EqualizerPreset.Rock, stored())

        earphonesFail = true
        // With the earphones failing, the flow emits one failed result and Rock stays stored, so
        // nothing is stored unless sending succeeds.
        assertTrue(presetSelected.run(Preset.VoicePreset).toList().single().isFailure)
        assertEquals(EqualizerPreset.Rock, stored())
    }

    @Test
    fun pickCustomSlotGoesFromItsBaseToTheSlotAndSendsItsBands() = runBlocking {
        // Custom2 sits on Rock with gains 2, 0, -1, 0, 0.
        store(CustomEqState(PresetSlot.Custom2, Preset.RockPreset, EqSettingsUi(8f, 6f, 5f, 6f, 6f), EqSettingsAudio(2f, 0f, -1f, 0f, 0f)))

        ok(customSelected.run(PresetSlot.Custom2).toList())
        // Selecting the slot sends its base Rock, then Custom2, then one batch holding only the
        // non-zero gains with 1-based band numbers: band 1 at 2 and band 3 at -1.
        sent(EqualizerPreset.Rock, EqualizerPreset.Custom2, bands = listOf(listOf(EqSetting(1, 2f), EqSetting(3, -1f))))
        assertEquals(EqualizerPreset.Custom2, stored())
    }

    @Test
    fun dragFromPresetThenAgainFromTheUnsavedCurve() = runBlocking {
        audioRepo.saveAudioSetting(EqualizerPreset.Rock)
        val dragged = EqSettingsUi(6f, 9f, 6f, 7f, 9f) // Rock's curve with band 5 raised by 3

        ok(chartChange.run(dragged).toList())
        // Only band 5 changed, so only it is sent, at its new gain of 3, together with the
        // CustomNotSaved preset.
        sent(EqualizerPreset.CustomNotSaved, bands = listOf(listOf(EqSetting(5, 3f))))
        assertEquals(EqualizerPreset.CustomNotSaved, stored())
        // The working curve goes into the NotSelected slot with Rock as its base; its gains are
        // Rock's 0, 3, 0, 1, 0 plus 3 on band 5.
        assertEquals(CustomEqState(PresetSlot.NotSelected, Preset.RockPreset, dragged, EqSettingsAudio(0f, 3f, 0f, 1f, 3f)), slot(PresetSlot.NotSelected))

        val again = dragged.copy(chart1 = 4f)
        ok(chartChange.run(again).toList())
        // When the curve is already unsaved, no preset is sent again; band 1 moves from 6 to 4, a
        // change of -2, so only its gain goes from 0 to -2.
        sent(bands = listOf(listOf(EqSetting(1, -2f))))
        assertEquals(CustomEqState(PresetSlot.NotSelected, Preset.RockPreset, again, EqSettingsAudio(-2f, 3f, 0f, 1f, 3f)), slot(PresetSlot.NotSelected))
    }

    @Test
    fun dragFromSavedSlotEditsACopyAndLeavesTheSlot() = runBlocking {
        val custom1 = CustomEqState(PresetSlot.Custom1, Preset.RnBPreset, EqSettingsUi(9f, 6f, 6f, 6f, 6f), EqSettingsAudio(3f, 0f, 0f, 0f, 0f))
        store(custom1)
        audioRepo.saveAudioSetting(EqualizerPreset.Custom1)

        // Dragging band 5 from 6 to 2 on a chart taken from Custom1.
        ok(chartChange.run(EqSettingsUi(9f, 6f, 6f, 6f, 2f)).toList())
        // The base RnB is sent first, then CustomNotSaved, then the slot's own non-zero band (1 at
        // 3), and finally the changed band 5 at -4.
        sent(EqualizerPreset.RnB, EqualizerPreset.CustomNotSaved, bands = listOf(listOf(EqSetting(1, 3f)), listOf(EqSetting(5, -4f))))
        // The saved slot is unchanged; the edit lives only in NotSelected.
        assertEquals(custom1, slot(PresetSlot.Custom1))
        assertEquals(EqSettingsAudio(3f, 0f, 0f, 0f, -4f), slot(PresetSlot.NotSelected).audio)
        assertEquals(EqualizerPreset.CustomNotSaved, stored())
    }

    @Test
    fun saveCopiesTheUnsavedCurveIntoTheSlotAndSelectsIt() = runBlocking {
        // A Voice-based unsaved curve whose gains equal Voice's own; its chart values are those
        // gains plus 6.
        val working = CustomEqState(PresetSlot.NotSelected, Preset.VoicePreset, EqSettingsUi(0f, 4f, 6f, 12f, 6f), Preset.VoicePreset.gains)
        store(working)

        ok(save.run(PresetSlot.Custom3).toList())
        // The slot receives the working state with only the slot field changed.
        assertEquals(working.copy(selectedCustomEq = PresetSlot.Custom3), slot(PresetSlot.Custom3))
        sent(EqualizerPreset.Voice, EqualizerPreset.Custom3,
            bands = listOf(listOf(EqSetting(1, -6f), EqSetting(2, -2f), EqSetting(4, 6f))))
        assertEquals(EqualizerPreset.Custom3, stored())
    }

    @Test
    fun resetPutsTheSlotBackToTheDefault() = runBlocking {
        store(CustomEqState(PresetSlot.Custom1, Preset.RockPreset, EqSettingsUi(9f, 6f, 6f, 6f, 6f), EqSettingsAudio(3f, 0f, 0f, 0f, 0f)))

        ok(reset.run(PresetSlot.Custom1).toList())
        // After the reset the slot holds CustomEqState.DEFAULT, except that the slot field is set
        // to Custom1.
        assertEquals(CustomEqState.DEFAULT.copy(selectedCustomEq = PresetSlot.Custom1), slot(PresetSlot.Custom1))
        // The default curve is sent as Immersive plus Custom1 with no band batch, because it has
        // no non-zero gains.
        sent(EqualizerPreset.Immersive, EqualizerPreset.Custom1, bands = emptyList())
    }

    @Test
    fun viewModelAsksForASlotBeforeSavingAnUnsavedCurve() {
        val vm = EqualizerViewModel(getAudio, GetEqUiUseCaseImpl(repo), customSelected, presetSelected, chartChange, save, reset)
        val effects = mutableListOf<EqualizerEffect>()
        // The collector runs in the view model's own scope and gathers effects as the main looper
        // is idled.
        vm.viewModelScope.launch { vm.getEffects().collect { effects += it } }
        fun post(event: EqualizerEvent) {
            vm.postEvent(event)
            // Idling the looper lets the work each event queued on the main thread finish before
            // the test asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dragged = EqSettingsUi(6f, 4f, 6f, 7f, 10f) // Immersive with band 5 raised

        post(EqualizerEvent.ChartChange(dragged))
        post(EqualizerEvent.SaveCustomEq)
        // Saving an unsaved curve with no slot chosen leaves the screen loading and emits no
        // effect.
        assertTrue(vm.getUiState().value.loading)

        post(EqualizerEvent.SelectSlot(PresetSlot.Custom2))
        post(EqualizerEvent.SaveCustomEq)
        val state = vm.getUiState().value
        // Once a slot is chosen, the second save emits exactly one Saved effect.
        assertEquals(listOf(EqualizerEffect.Saved), effects)
        assertEquals(SharedPresetType.Custom2, state.selectedPresetType)
        // The dragged curve is kept as Custom2's chart, and loading ends.
        assertEquals(dragged, state.eqSettings)
        assertFalse(state.loading)
    }
}
