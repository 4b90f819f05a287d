/*
 * Shows a screen for turning a transparency mode on or off and for setting its level, sending
 * changes to MelomaniaMainActivity.controller and logging them to Firebase Analytics. The controls
 * are reloaded from AppState on every resume. Later mode changes arrive as messages on a handler
 * that the hosting activity receives in onAttach. When the user presses the switch, the new mode
 * is sent after 750 ms and incoming messages are ignored for 7 seconds, so a pending remote update
 * cannot flip the switch back. While the screen is resumed, a poll every 2.5 seconds disables the
 * switch during a phone call once the phone state permission is granted.
 */
package app.settings

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import analytics.EventLogger
import com.galvafen.melomania.AppState
import com.galvafen.melomania.EarphoneUtils
import com.galvafen.melomania.R
import com.galvafen.melomania.activities.MelomaniaMainActivity
import com.google.firebase.analytics.FirebaseAnalytics

class TransparencyFragment : Fragment(), View.OnClickListener {
    private var backIcon: ImageView? = null
    private var infoIcon: ImageView? = null
    private var transparencyValue: TextView? = null
    private var transparencySeekBar: SeekBar? = null
    private var toggleSwitch: Switch? = null
    private var permissionGranted = false
    /**
     * Changes only on the user's own presses, and sendRunnable sends this value. Updates made from
     * onResume or from handler messages leave it unchanged.
     */
    var isToggled: Boolean = false
        private set
    private var transparencyBar: LinearLayout? = null
    private var glowImage: ImageView? = null
    private var radarImage: ImageView? = null
    private var transparencyImage: ImageView? = null
    private var infoDialogImage: ImageView? = null

    private var host: HandlerRegistrar? = null
    /**
     * Registered in a field initializer, because the result API requires registration before the
     * fragment is created. The result only updates permissionGranted, which the poll reads.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        permissionGranted = isGranted
    }

    /**
     * Views are cast without null checks, so each id must exist in fragment_transparency. The
     * switch listener reads transparencyBar, which is bound further down; this works because the
     * listener only runs after bindViews returns.
     */
    private fun bindViews(view: View) {
        backIcon = view.findViewById<View>(R.id.iv_back_hub) as ImageView
        backIcon!!.setOnClickListener(this)
        infoIcon = view.findViewById<View>(R.id.iv_info_hub) as ImageView
        infoIcon!!.setOnClickListener(this)
        glowImage = view.findViewById<View>(R.id.iv_glow) as ImageView
        transparencyValue = view.findViewById<View>(R.id.tv_tran_value) as TextView
        transparencySeekBar = view.findViewById<View>(R.id.transparency_seekbar) as SeekBar
        transparencySeekBar!!.setOnSeekBarChangeListener(seekBarListener)
        toggleSwitch = view.findViewById<View>(R.id.switch_button) as Switch
        toggleSwitch!!.setSoundEffectsEnabled(false)
        toggleSwitch!!.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->
            transparencyBar!!.isEnabled = isChecked

            // Logged before the press check, so changes set from onResume or from handler messages
            // are logged too.
            logToggle(isChecked)

            // The rest only applies to changes made by the user's own press
            if (!compoundButton.isPressed) return@setOnCheckedChangeListener

            // While touchActive is true, the message handler ignores mode updates. Each new press
            // restarts the 7 second window.
            touchActive = true
            autoHideHandler.removeCallbacks(autoHideRunnable)
            autoHideHandler.postDelayed(autoHideRunnable, 7000)

            // Debounces the send. For example, presses at 0 ms and 500 ms cancel the first post,
            // so a single setTransparencyMode call goes out at 1250 ms carrying the final state.
            statusHandler.removeCallbacks(sendRunnable)
            statusHandler.postDelayed(sendRunnable, 750L)

            if (isChecked) {
                showControls()
            } else {
                hideControls()
            }
            isToggled = isChecked
        }
        transparencyBar = view.findViewById<View>(R.id.ll_tran_bar) as LinearLayout
        radarImage = view.findViewById<View>(R.id.iv_radar) as ImageView
        transparencyImage = view.findViewById<View>(R.id.iv_tran_img) as ImageView
    }

    private var seekBarListener: SeekBar.OnSeekBarChangeListener =
        object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Progress maps directly to the glow scale while dragging. For example, progress
                // 40 shows "40%" and scales the glow to 0.4 on both axes.
                transparencyValue!!.text = "$progress%"
                glowImage!!.scaleX = progress / 100.0f
                glowImage!!.scaleY = progress / 100.0f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The level is sent and logged only when the finger lifts, not on every step. A null
            // controller skips the send, but the level is still logged.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val controller = MelomaniaMainActivity.controller
                controller?.setTransparencyLevel(seekBar.getProgress())
                logTransparency(seekBar.progress)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_transparency, container, false)
        bindViews(root)
        // A stored "Select Device" value of 2 swaps the illustration. Any other value, including
        // the default 1 when nothing is stored, keeps the layout's image.
        val preference = requireActivity()
            .getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
        val currentDevice = preference.getInt("Select Device", 1)
        if (currentDevice == 2) transparencyImage!!.setImageResource(2131230948)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops the switch poll while the screen is paused; onResume posts it again.
        pollHandler.removeCallbacks(pollRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Setting isChecked fires the switch listener when the value changes, but with no press
        // involved it only enables the bar and logs. Setting progress likewise redraws the
        // percentage text and the glow.
        toggleSwitch!!.isChecked = AppState.transparencyOn
        transparencySeekBar!!.progress = AppState.transparencyLevel
        pollHandler.postDelayed(pollRunnable, 500L)
        if (AppState.transparencyOn) showControls() else hideControls()
        // Requests READ_PHONE_STATE on every resume while it is not granted. The answer arrives
        // through permissionLauncher.
        checkPhoneStatePermission()
    }

    override fun onClick(v: View) {
        when (v.id){
            R.id.iv_back_hub -> {
                // Replaces the content container with HubFragment using slide animations. No back
                // stack entry is added.
                replaceFragment(HubFragment())
            }
            R.id.iv_info_hub -> {
                val infoDialog = Dialog(requireActivity(), R.style.BottomDialog)
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_transparency_content, null)
                infoDialog.setContentView(view)
                // layoutParams is available here because setContentView has already attached the
                // view. Widening it to the screen width makes the bottom dialog span the whole
                // display.
                val params = view.layoutParams
                params.width = (resources.displayMetrics.widthPixels)
                view.layoutParams = (params)
                infoDialogImage = infoDialog.findViewById(R.id.iv_info_trn)
                val preference = requireActivity().getSharedPreferences(
                    "GaiaControlPreferences", Context.MODE_PRIVATE)
                val currentDevice = preference.getInt("Select Device", 1)
                if (currentDevice == 2) infoDialogImage!!.setImageResource(2131230951)
                // Because the dialog is not cancelable, back presses and outside touches leave it
                // open, and only the got it button dismisses it.
                infoDialog.setCancelable(false)
                infoDialog.window!!.setGravity(Gravity.BOTTOM)
                infoDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
                infoDialog.show()
                val gotIt = infoDialog.findViewById<View>(R.id.fl_ok_got_it)
                gotIt!!.setOnClickListener { v1: View? -> infoDialog.dismiss() }
            }
        }
    }

    private fun replaceFragment(fragment: Fragment?) {
        if (fragment != null && !fragment.isVisible) {
            val transaction: FragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.animator.fragment_left_in, R.animator.fragment_right_out)
            transaction.replace(R.id.fragment_content, fragment)
            transaction.commit()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must be MelomaniaMainActivity, which is a HandlerRegistrar. Any other host
            // is logged and leaves host null, so no mode messages reach this fragment.
            val activity = context as MelomaniaMainActivity
            host = activity
            this.host!!.registerHandler(handler)
        } catch (e: ClassCastException) {
            Log.e("TransparencyFragment", "exception within onAttach: $e")
        }
    }

    var touchActive = false

    fun interface HandlerRegistrar {
        fun registerHandler(handler: Handler)
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so these runnables
     * run on that thread.
     */
    private var autoHideHandler = Handler()
    private var autoHideRunnable: Runnable = object : Runnable {
        override fun run() {
            touchActive = false
        }
    }

    private var statusHandler = Handler()
    private var sendRunnable: Runnable = object : Runnable {
        override fun run() {
            MelomaniaMainActivity.controller?.setTransparencyMode(
                isToggled
            )
        }
    }

    var pollHandler = Handler()
        private set
    /**
     * The first run comes 500 ms after onResume, and the runnable then reschedules itself every
     * 2500 ms. The chain ends only when onPause removes the pending post.
     */
    private var pollRunnable: Runnable = object : Runnable {
        override fun run() {
            toggleSwitch?.apply {
                // Without the phone state permission the call state cannot be checked
                val enabled = when (permissionGranted) {
                    true -> !EarphoneUtils.isInCall(activity)
                    false -> true
                }
                setEnabled(enabled)
            }
            pollHandler.postDelayed(this, 2500L)
        }
    }

    /**
     * The result is stored in permissionGranted so the poll knows whether isInCall can be
     * consulted. A missing grant triggers a request.
     */
    private fun checkPhoneStatePermission() {
        val alreadyGranted = hasPhoneStatePermission()
        if (alreadyGranted) {
            permissionGranted = true
            return
        }
        if (!alreadyGranted) {
            permissionGranted = false
            requestPermission()
        }
    }

    private var analytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before any view exists. The log helpers use analytics with !!, so they rely on
        // onCreate running before the switch or the seek bar can fire.
        analytics = FirebaseAnalytics.getInstance(requireContext())
    }

    private fun logTransparency(amount: Int) {
        EventLogger.logTransparencyLevel(amount, analytics!!)
    }

    private fun logToggle(isEnabled: Boolean) {
        EventLogger.logTransparencyMode(isEnabled, analytics!!)
    }

    private fun hasPhoneStatePermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_PHONE_STATE
        )
                == PackageManager.PERMISSION_GRANTED)
    }

    private fun requestPermission() {
        permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)
    }

    private fun showControls() {
        transparencyBar!!.visibility = View.VISIBLE
        glowImage!!.visibility = View.VISIBLE
        transparencyValue!!.visibility = View.VISIBLE
        transparencyBar!!.animate().alpha(1f).duration = 300
        glowImage!!.animate().alpha(1f).duration = 300
        radarImage!!.animate().alpha(1f).duration = 300
        transparencyValue!!.animate().alpha(1f).duration = 300
    }

    private fun hideControls() {
        transparencyBar!!.visibility = View.INVISIBLE
        glowImage!!.visibility = View.INVISIBLE
        transparencyValue!!.visibility = View.INVISIBLE
        transparencyBar!!.animate().alpha(0f).duration = 300
        glowImage!!.animate().alpha(0f).duration = 300
        // The radar image stays visible at 22% opacity while the other controls become invisible.
        radarImage!!.animate().alpha(0.22f).duration = 300
        transparencyValue!!.animate().alpha(0f).duration = 300
    }

    /**
     * Handles mode messages from the host: code 8 checks the switch and shows the controls, code 9
     * unchecks it and hides them, and other codes are ignored. Messages are also dropped while
     * touchActive is set or before the switch is bound.
     */
    private val handler: Handler = object: Handler() {
        override fun handleMessage(inputMessage: Message) {
            super.handleMessage(inputMessage)
            if (touchActive) return
            if (toggleSwitch != null) {
                when (inputMessage.what) {
                    8 -> {
                        toggleSwitch!!.isChecked = true
                        showControls()
                    }
                    9 -> {
                        toggleSwitch!!.isChecked = false
                        hideControls()
                    }
                }
            }
        }
    }

    companion object
}
