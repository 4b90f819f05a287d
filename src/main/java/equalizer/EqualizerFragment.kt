/*
 * Wires the views once in onCreateView, then repaints them from every state the view model emits
 * while the view is at least started; effects become toasts. binding, saveBinding and saveDialog
 * live from onCreateView to onDestroyView, and only render opens or closes the save dialog,
 * following the state's loading flag. A band drag is sent as one curve on release, with curve
 * updates paused before it and resumed after.
 */
package equalizer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.equalizer.model.EqSettingsUi
import app.equalizer.preset.EqualizerPreset
import app.equalizer.preset.PresetSlot
import com.galvafen.melomania.R
import com.galvafen.melomania.databinding.DialogEqResetBindingImpl
import com.galvafen.melomania.databinding.DialogSaveCustomSettingBindingImpl
import com.galvafen.melomania.databinding.FragmentEqualizerBindingImpl
import com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import eqstate.EqualizerEffect
import eqstate.EqualizerEvent
import eqstate.EqualizerUiState
import eqstate.SharedPresetType
import eqstate.isCustom
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The Equaliser tab: built-in presets, custom slots 1-3 and the 5-band chart, drawn from
 * EqualizerViewModel's state; taps and drags go to it as events. The view model comes from the
 * app's graph through Hilt's fragment machinery.
 */
class EqualizerFragment : Fragment(), GeneratedComponentManager<Any> {
    private val componentManager by lazy { FragmentComponentManager(this) }
    /**
     * Keeps injection to the first onAttach, even when the fragment is attached again.
     */
    private var injected = false
    private lateinit var viewModel: EqualizerViewModel
    /**
     * Null outside the view's lifetime; every later use goes through a null check, so late calls
     * do nothing.
     */
    private var binding: FragmentEqualizerBindingImpl? = null
    private var saveDialog: AppCompatDialog? = null
    private var saveBinding: DialogSaveCustomSettingBindingImpl? = null

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (generatedComponent() as EqualizerFragmentInjector).inject(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b: FragmentEqualizerBindingImpl = DataBindingUtil.inflate(inflater, R.layout.fragment_equalizer, container, false)
        binding = b
        // Set before any listener or collector can post, since post reads this lateinit field.
        viewModel = ViewModelProvider(this)[EqualizerViewModel::class.java]
        presetButtons(b).forEach { (type, button) -> button.setOnClickListener { post(EqualizerEvent.SelectPreset(type)) } }
        bands(b).forEach { it.setOnSeekBarChangeListener(chartListener) }
        b.eqApply.setOnClickListener { post(EqualizerEvent.ApplyEqSelection) }
        b.eqSave.setOnClickListener { post(EqualizerEvent.SaveCustomEq) }
        b.eqReset.setOnClickListener { showResetDialog() }
        b.eqClose.setOnClickListener { post(EqualizerEvent.ExitCustomEdit) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collections are cancelled when the view drops below STARTED and launched again
            // on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.getUiState().collect { render(it) } }
                launch { viewModel.getEffects().collect { show(it) } }
            }
        }
        return b.root
    }

    override fun onDestroyView() {
        // The dialog goes before the binding so it does not outlive the view.
        closeSaveDialog()
        binding = null
        super.onDestroyView()
    }

    /**
     * The earphones report a band: [index] 1..5, [value] its gain in tenths of a dB; the chart shows
     * dB + 6 (0..12).
     */
    fun setBandProgress(index: Int, value: Int) {
        // Example: -15 gives -1.5, Math.round makes -1, plus 6 is 5; an index outside 1..5 or a
        // missing view is ignored.
        binding?.let { bands(it).getOrNull(index - 1)?.progress = Math.round(value / 10f) + 6 }
    }

    private fun post(event: EqualizerEvent) = viewModel.postEvent(event)

    // Curve updates from the view model wait while a band is held; on release they resume and the
    // drawn curve goes to the view model.
    private val chartListener = object : SeekBar.OnSeekBarChangeListener {
        // Nothing is sent while dragging, and progress set by render or setBandProgress does not
        // come back as an event.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit

        override fun onStartTrackingTouch(seekBar: SeekBar) = post(EqualizerEvent.SetCurveUpdatesPaused(true))

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // All five positions are read, not only the moved band, so the event carries the whole
            // curve on the chart scale.
            val chart = bands(binding ?: return).map { it.progress.toFloat() }
            post(EqualizerEvent.SetCurveUpdatesPaused(false))
            post(EqualizerEvent.ChartChange(EqSettingsUi(chart[0], chart[1], chart[2], chart[3], chart[4])))
        }
    }

    private fun render(state: EqualizerUiState) {
        val b = binding ?: return
        // None has no button, so an unsaved curve highlights no preset.
        presetButtons(b).forEach { (type, button) -> button.isSelected = type == state.selectedPresetType }
        val chart = state.eqSettings.run { listOf(chart1, chart2, chart3, chart4, chart5) }
        // Chart floats are rounded to whole steps; for example, 5.5 becomes 6.
        bands(b).forEachIndexed { i, band -> band.progress = chart[i].roundToInt() }
        val custom = state.selectedPresetType.isCustom()
        val unsaved = state.eqPreset == EqualizerPreset.CustomNotSaved
        // Example: a custom slot outside editing shows Apply as Edit. When the selected type is
        // not custom and the curve is unsaved, Apply reads Discard beside Save. While a custom
        // slot is being edited, Apply hides and Reset and Close show.
        b.eqApply.setText(if (custom) R.string.eq_edit else R.string.eq_discard)
        b.eqApply.visibility = visibleIf(!state.customEditing && (custom || unsaved))
        b.eqSave.visibility = visibleIf(unsaved)
        b.eqReset.visibility = visibleIf(state.customEditing && custom)
        b.eqClose.visibility = visibleIf(state.customEditing)
        // Each loading render opens or updates the slot dialog; any other render closes it.
        if (state.loading) showSaveDialog(state.eqSelection) else closeSaveDialog()
    }

    private fun show(effect: EqualizerEffect) {
        val text = when (effect) {
            is EqualizerEffect.Error -> getString(R.string.eq_error, effect.throwable.message)
            EqualizerEffect.Saved -> getString(R.string.eq_saved)
        }
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }

    /** Asks which slot to save the unsaved curve to; cancelling clears the choice. */
    private fun showSaveDialog(selection: PresetSlot) {
        // The dialog and its listeners are built once per loading spell; later renders only update
        // the marks.
        val d = saveBinding ?: DataBindingUtil.inflate<DialogSaveCustomSettingBindingImpl>(
            layoutInflater, R.layout.dialog_save_custom_setting, null, false,
        ).also { d ->
            saveBinding = d
            slotButtons(d).forEach { (slot, button) -> button.setOnClickListener { post(EqualizerEvent.SelectSlot(slot)) } }
            d.eqSaveConfirm.setOnClickListener { post(EqualizerEvent.SaveCustomEq) }
            // Cancelling, including by the back key, reaches the cancel listener and posts
            // ResetSelection.
            d.eqSaveCancel.setOnClickListener { saveDialog?.cancel() }
            saveDialog = AppCompatDialog(requireContext()).apply {
                setContentView(d.root)
                setOnCancelListener { post(EqualizerEvent.ResetSelection) }
                show()
            }
        }
        slotButtons(d).forEach { (slot, button) -> button.isSelected = slot == selection }
        // Confirm stays disabled until a slot is chosen.
        d.eqSaveConfirm.isEnabled = selection != PresetSlot.NotSelected
    }

    private fun closeSaveDialog() {
        // dismiss skips the cancel listener, so closing from state posts no ResetSelection; the
        // fields are cleared so the next loading state builds a fresh dialog.
        saveDialog?.dismiss()
        saveDialog = null
        saveBinding = null
    }

    private fun showResetDialog() {
        // A new dialog is built on each tap and is not kept in a field.
        val d: DialogEqResetBindingImpl = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_eq_reset, null, false)
        val dialog = AppCompatDialog(requireContext()).apply { setContentView(d.root) }
        d.eqResetCancel.setOnClickListener { dialog.dismiss() }
        d.eqResetConfirm.setOnClickListener {
            // The event is posted before dismissing; cancel only closes the dialog and posts
            // nothing.
            post(EqualizerEvent.ResetCustomEq)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * GONE, not INVISIBLE, so hidden buttons leave no gap.
     */
    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    /**
     * Built-in presets first, then custom slots; the pairs tie each type to its button for clicks
     * and highlight.
     */
    private fun presetButtons(b: FragmentEqualizerBindingImpl) = listOf(
        SharedPresetType.Neutral to b.eqNeutral, SharedPresetType.Immersive to b.eqImmersive,
        SharedPresetType.RnB to b.eqRnb, SharedPresetType.Electronic to b.eqElectronic,
        SharedPresetType.Rock to b.eqRock, SharedPresetType.Voice to b.eqVoice,
        SharedPresetType.Custom1 to b.eqCustom1, SharedPresetType.Custom2 to b.eqCustom2,
        SharedPresetType.Custom3 to b.eqCustom3,
    )

    private fun slotButtons(d: DialogSaveCustomSettingBindingImpl) =
        listOf(PresetSlot.Custom1 to d.eqSlot1, PresetSlot.Custom2 to d.eqSlot2, PresetSlot.Custom3 to d.eqSlot3)

    /**
     * Order is band 1 to 5: list index i holds chart value i+1, and setBandProgress uses its index
     * minus one.
     */
    private fun bands(b: FragmentEqualizerBindingImpl) = listOf(b.eqBand1, b.eqBand2, b.eqBand3, b.eqBand4, b.eqBand5)
}
