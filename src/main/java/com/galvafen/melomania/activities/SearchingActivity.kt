/*
 * Runs an earbud search screen: after the start-up Bluetooth requests, it polls on the main thread
 * about once a second for a connected earphone whose name is in one of two model-name lists,
 * cycling a status icon while it waits. A match from the first list is saved to shared preferences
 * as transport type, model type and address. It then either opens the main screen at once, when
 * that model's guide was already read, or shows the connected panel and reads the device's record
 * from the Firebase database. With no match, ten searches end in the no-device panel or the
 * pairing guide, while a device from the second list leads to the not-compatible fragment. Buttons
 * restart the search or open guides, support or sign-in, and polling is cancelled when the screen
 * is destroyed.
 */
package com.galvafen.melomania.activities

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.settings.NotCompatibleFragment
import analytics.EventLogger
import com.galvafen.melomania.AppState
import com.galvafen.melomania.DeviceModels
import com.galvafen.melomania.EarphoneUtils
import com.galvafen.melomania.R
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import java.util.Locale

class SearchingActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var searchingLayout: LinearLayout
    private lateinit var searchingTitle: TextView
    private lateinit var noDeviceTitle: TextView
    private lateinit var troubleLayout: LinearLayout
    private lateinit var tryAgainLayout: LinearLayout
    private lateinit var noDeviceLayout: LinearLayout
    private lateinit var getStartedLayout: LinearLayout
    private lateinit var connectedLayout: LinearLayout
    private lateinit var findEarbudsLayout: LinearLayout
    private lateinit var appVersionText: TextView
    private lateinit var infoFrame: FrameLayout
    private lateinit var skipTutorialText: TextView
    private lateinit var restartPairingLayout: LinearLayout
    private lateinit var connectModelText: TextView
    private lateinit var statusImage: ImageView
    private lateinit var bluetoothManager: BluetoothManager

    private var currentFragment: Fragment? = null
    /**
     * Set only by the "try again" button; once the search gives up, it decides whether the
     * go-to-Bluetooth dialog appears.
     */
    private var retryRequested = false
    /**
     * Counts poll rounds without a match. Ten rounds end the search, a device from the second list
     * raises the fragment from the fifth round, and "try again" or a visible fragment resets it to
     * 0.
     */
    private var searchAttempts = 0
    /**
     * Starts at 2, so the first cycleStatusIcon call lands on step 3 and wraps to 0.
     */
    private var iconStep = 2
    /**
     * 1 or 2 once a device is found, and 0 before that; it picks which guide flag and which
     * main-screen path apply.
     */
    private var deviceType = 0
    /**
     * Replaced on every poll, so it is null whenever the last check found no matching connected
     * device.
     */
    private var device: BluetoothDevice? = null

    private var signInDialog: Dialog? = null
    private var goToBluetoothDialog: Dialog? = null

    private val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    /**
     * Bound to the main looper, so polls run on the UI thread and can change views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the activity reaches STARTED.
     */
    private val enableBluetoothLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onBluetoothEnableResult(result)
        }

    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            onPermissionsResult(results)
        }

    /**
     * A single shared instance, so removeCallbacks in onClick and onDestroy can cancel the pending
     * poll.
     */
    private val pollRunnable = Runnable { runDeviceCheck() }

    /**
     * Must run after setContentView. Each lookup is forced with !!, so a layout without one of
     * these ids makes it throw. The clickable views all route to onClick below.
     */
    private fun bindViews() {
        searchingTitle = findViewById<TextView>(R.id.tv_searching)!!
        noDeviceTitle = findViewById<TextView>(R.id.tv_no_device)!!
        statusImage = findViewById<ImageView>(R.id.iv_paring_state)!!
        searchingLayout = findViewById<LinearLayout>(R.id.ll_searching)!!
        troubleLayout = findViewById<LinearLayout>(R.id.ll_bt_trouble)!!.apply {
            setOnClickListener(this@SearchingActivity)
        }
        tryAgainLayout = findViewById<LinearLayout>(R.id.ll_bt_tryagain)!!.apply {
            setOnClickListener(this@SearchingActivity)
        }
        noDeviceLayout = findViewById<LinearLayout>(R.id.ll_no_device)!!
        getStartedLayout = findViewById<LinearLayout>(R.id.ll_bt_get_started)!!.apply {
            setOnClickListener(this@SearchingActivity)
        }
        connectedLayout = findViewById<LinearLayout>(R.id.ll_connected)!!
        findEarbudsLayout = findViewById<LinearLayout>(R.id.ll_bt_find_earbuds)!!.apply {
            setOnClickListener(this@SearchingActivity)
        }
        appVersionText = findViewById<TextView>(R.id.tv_app_version)!!.apply {
            text = getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(this@SearchingActivity)
        }
        infoFrame = findViewById<FrameLayout>(R.id.fl_info)!!
        skipTutorialText = findViewById<TextView>(R.id.tv_bt_skip_tutorial)!!.apply {
            setOnClickListener(this@SearchingActivity)
        }
        restartPairingLayout =
            findViewById<LinearLayout>(R.id.ll_bt_restart_pairing_tutorial)!!.apply {
                setOnClickListener(this@SearchingActivity)
            }
        connectModelText = findViewById<TextView>(R.id.tv_connect_model)!!
    }

    private fun trackRestartPairingTutorial() {
        EventLogger.logEvent("Restart_pairing_tutorial", analytics)
    }

    private fun trackSkippedOnboarding() {
        EventLogger.logEvent("Skipped_onboarding", analytics)
    }

    private fun trackInitialSetupComplete() {
        EventLogger.logEvent("Initial_set_up_complete", analytics)
    }

    private fun trackGetStarted() {
        EventLogger.logGetStarted(analytics)
    }

    private fun onBluetoothEnableResult(result: ActivityResult) {
        result.resultCode
    }

    private fun onPermissionsResult(results: Map<String, Boolean?>) {
        results.entries.forEach { }
    }

    /**
     * Adds the fragment with a tag but no container view. Allowing state loss lets the commit go
     * through from a poll that runs after the activity state has been saved, instead of throwing.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
    }

    private fun showGoToBluetoothDialog() {
        // Builds and shows the dialog only on the first call. After that the field stays set, so
        // later calls do nothing.
        if (goToBluetoothDialog == null) {
            // Calculate alert's sizes
            val dialogWidth: Float
            val widthMultiplier = 1.4f

            goToBluetoothDialog = Dialog(this@SearchingActivity, R.style.BDAlertDialog)
            val inflater = LayoutInflater.from(this@SearchingActivity)
            val contentView = inflater
                .inflate(R.layout.dialog_go_to_bluetooth, null)
            goToBluetoothDialog!!.setCancelable(false)
            goToBluetoothDialog!!.setContentView(contentView)

            // Set alert's sizes
            dialogWidth = resources.displayMetrics.widthPixels / widthMultiplier

            // Read after setContentView, since an inflated view with no parent gets layout params
            // only when the dialog's window attaches it.
            val lp = contentView.layoutParams
            lp.width = dialogWidth.toInt()
            contentView.layoutParams = lp

            val tv: View = goToBluetoothDialog!!.findViewById<View>(R.id.tv_bt_ok)!!
            tv.setOnClickListener { onGoToBluetoothOkClicked(this@SearchingActivity, it) }

            if (!isFinishing) {
                goToBluetoothDialog!!.show()
            }
        }
    }

    private fun onGoToBluetoothOkClicked(screen: SearchingActivity, it: View) {
        screen.goToBluetoothDialog!!.dismiss()
    }

    /**
     * Unlike the Bluetooth dialog, this one is built once but shown again on every call.
     */
    private fun showSignInDialog() {
        if (signInDialog == null) {
            // Calculate alert's sizes
            val dialogWidth: Float
            val widthMultiplier = 1.4f

            signInDialog = Dialog(this@SearchingActivity, R.style.BDAlertDialog)
            val inflater = LayoutInflater.from(this@SearchingActivity)
            val contentView = inflater
                .inflate(R.layout.dialog_sign_in_first, null)
            signInDialog!!.setCancelable(false)
            signInDialog!!.setContentView(contentView)

            // Set alert's sizes
            dialogWidth = resources.displayMetrics.widthPixels / widthMultiplier

            val lp = contentView.layoutParams
            lp.width = dialogWidth.toInt()
            contentView.layoutParams = lp

            val tv: View = signInDialog!!.findViewById<View>(R.id.tv_dialog_ok)!!
            tv.setOnClickListener { onSignInDialogYesClicked(this@SearchingActivity, it) }

            val tvNo: View = signInDialog!!.findViewById<View>(R.id.tv_dialog_no)!!
            tvNo.setOnClickListener { onSignInDialogNoClicked(this@SearchingActivity, it) }
        }
        if (!isFinishing) {
            signInDialog!!.show()
        }
    }

    /**
     * Clears skipSignIn with a synchronous commit before leaving for the sign-in screen, so that
     * screen reads the updated flag.
     */
    private fun onSignInDialogYesClicked(screen: SearchingActivity, it: View) {
        val preferences = screen.getSharedPreferences("SAVE", MODE_PRIVATE)
        preferences.edit().putBoolean("skipSignIn", false).commit()
        screen.startActivity(Intent(screen, SignInActivity::class.java))
        screen.finish()
        screen.signInDialog!!.dismiss()
    }

    private fun onSignInDialogNoClicked(screen: SearchingActivity, it: View) {
        screen.signInDialog!!.dismiss()
    }

    /**
     * Uses the device found by the last poll through the forced device!!, so it only works after
     * updateDeviceState has set it. The guide flag read for deviceType 1 differs from the one for
     * any other type, and an unread guide sends the user to GuideActivity instead.
     */
    private fun openNextScreen() {
        val prefs = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("Transport type", 1)
        editor.putString("Device Bluetooth address", device!!.getAddress())
        editor.apply()
        finish()
        if (deviceType == 1) {
            if (prefs.getBoolean("isReadProGuide", false)) startActivity(
                Intent(this, MelomaniaMainActivity::class.java),
            ) else startActivity(
                Intent(this, GuideActivity::class.java),
            )
        } else {
            if (prefs.getBoolean("isReadTouchGuide", false)) startActivity(
                Intent(this, MelomaniaMainActivity::class.java),
            ) else startActivity(Intent(this, GuideActivity::class.java))
        }
    }

    /**
     * Steps through three images and resets on the third. Starting from 2 the steps run 3, 1, 2,
     * 3, 1, and so on, one per poll.
     */
    private fun cycleStatusIcon() {
        iconStep += 1
        when (iconStep) {
            1 -> {
                statusImage.setImageResource(2131231075)
            }

            2 -> {
                statusImage.setImageResource(2131231076)
            }

            3 -> {
                statusImage.setImageResource(2131231074)
                iconStep = 0
            }
        }
    }

    /**
     * Runs one poll round. When a device from the first name list is found, it stores it and
     * updates the screen without scheduling another poll, so the search stops there. Without one,
     * it reschedules itself through pollRunnable until the attempts run out.
     */
    private fun updateDeviceState() {
        val preferences = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE)
        val editor = preferences.edit()

        device = EarphoneUtils.findConnectedDeviceByName(this, DeviceModels.touchModelNames)
        val m1Device = EarphoneUtils.findConnectedDeviceByName(this, DeviceModels.p100ModelNames)
        val m1Name = m1Device?.name

        if (device != null) {
            trackInitialSetupComplete()
            // A name containing "Melomania 1+" gives type 1, and every other matched name gives
            // type 2.
            deviceType = if (device!!.name.contains("Melomania 1+")) {
                1
            } else {
                2
            }
            editor.putInt("Transport type", 1)
            editor.putInt("Select Device", deviceType)
            editor.putString("Device Bluetooth address", device!!.getAddress())
            editor.apply()

            if (deviceType == 1) {
                // With the guide already read, the screen closes and the main screen opens; the
                // return skips the connected panel.
                if (preferences.getBoolean("isReadProGuide", false)) {
                    finish()
                    startActivity(Intent(this, MelomaniaMainActivity::class.java))
                    return
                }
                connectModelText.text = getString(R.string.searching_description_connected_m1)
                searchingTitle.text = getString(R.string.searching_title_connected)
                noDeviceTitle.text = getString(R.string.searching_title_connected)
                appVersionText.visibility = View.GONE
                statusImage.setImageResource(2131231071)
                connectedLayout.visibility = View.VISIBLE
                noDeviceLayout.visibility = View.GONE
                searchingLayout.visibility = View.GONE
                infoFrame.visibility = View.VISIBLE
                // The record key is the address without colons, lowercased, so "AA:BB:CC:DD:EE:FF"
                // becomes "aabbccddeeff". In this branch the result is only checked for failure.
                AppState.database.child("devices")
                    .child(device!!.getAddress().replace(":".toRegex(), "").lowercase(Locale.getDefault()))
                    .get().addOnCompleteListener { task: Task<DataSnapshot?> ->
                        if (!task.isSuccessful) {
                            Log.e("firebase", "Error getting data", task.exception)
                        }
                    }
            } else {
                if (preferences.getBoolean("isReadTouchGuide", false)) {
                    finish()
                    startActivity(Intent(this, MelomaniaMainActivity::class.java))
                    return
                }
                searchingTitle.text = getString(R.string.searching_title_connected)
                noDeviceTitle.text = getString(R.string.searching_title_connected)
                appVersionText.visibility = View.GONE
                statusImage.setImageResource(2131231072)
                connectedLayout.visibility = View.VISIBLE
                noDeviceLayout.visibility = View.GONE
                searchingLayout.visibility = View.GONE
                infoFrame.visibility = View.VISIBLE
                AppState.database.child("devices")
                    .child(device!!.getAddress().replace(":".toRegex(), "").lowercase(Locale.getDefault()))
                    .get().addOnCompleteListener { task: Task<DataSnapshot?> ->
                        if (!task.isSuccessful) {
                            Log.e("firebase", "Error getting data", task.exception)
                        } else {
                            // Kotlin's toString on a null value gives "null", so a missing
                            // serial_number matches this comparison.
                            val s = task.result!!.child("serial_number").value.toString()
                            if (s == "null") {
                                val preferences1 = getSharedPreferences("SAVE", MODE_PRIVATE)
                                val skipSignIn = preferences1.getBoolean("skipSignIn", false)
                                // AddSerialActivity opens only for a device with no serial on
                                // record whose user has not chosen to skip sign-in. This screen is
                                // not finished here.
                                if (!skipSignIn) startActivity(
                                    Intent(this, AddSerialActivity::class.java),
                                )
                            }
                        }
                    }
            }
        } else {
            // While the not-compatible fragment is added and visible, the attempt count stays at 0
            // and polling continues without other changes.
            val isFragmentShown = currentFragment != null &&
                currentFragment!!.isAdded
            val isFragmentVisible = isFragmentShown && currentFragment!!.isVisible
            if (isFragmentVisible) {
                searchAttempts = 0
            } else {
                // A blank or absent name from the second list means nothing known is connected, so
                // the regular search path applies.
                if (m1Name.isNullOrBlank()) {
                    // Each of the first ten rounds resets the searching panel, schedules the next
                    // poll in one second and returns.
                    if (searchAttempts < 10) {
                        searchingTitle.visibility = View.VISIBLE
                        infoFrame.visibility = View.GONE
                        noDeviceTitle.visibility = View.GONE
                        searchingTitle.text = getString(R.string.searching_title)
                        statusImage.setImageResource(2131231074)
                        connectedLayout.visibility = View.GONE
                        noDeviceLayout.visibility = View.GONE
                        searchingLayout.visibility = View.VISIBLE
                        appVersionText.visibility = View.VISIBLE
                        handler.postDelayed(pollRunnable, 1000L)
                        searchAttempts++
                        cycleStatusIcon()
                        return
                    }
                    // After ten rounds, an unread pairing guide opens NoEarphonesDetectedActivity.
                    // The lines below still run on this finishing screen.
                    if (!preferences.getBoolean("isReadPairGuide", false)) {
                        val intent = Intent(this, NoEarphonesDetectedActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    if (retryRequested) {
                        showGoToBluetoothDialog()
                    }
                    // Switches to the no-device panel half a second later. The return below
                    // schedules no further poll, so only "try again" restarts the search.
                    Handler().postDelayed({
                        searchingTitle.visibility = View.GONE
                        noDeviceTitle.visibility = View.VISIBLE
                        statusImage.setImageResource(2131231073)
                        connectedLayout.visibility = View.GONE
                        noDeviceLayout.visibility = View.VISIBLE
                        appVersionText.visibility = View.GONE
                        searchingLayout.visibility = View.GONE
                        infoFrame.visibility = View.VISIBLE
                    }, 500)
                    return
                }
                // Post-increment: counts 0 to 3 pass, and the round that starts at 4 shows the
                // fragment, which is the fifth such round from a fresh count.
                if (searchAttempts++ > 3) {
                    currentFragment = NotCompatibleFragment.newInstance()

                    showFragment(currentFragment as NotCompatibleFragment, "NotCompatibleFragment")
                }
                cycleStatusIcon()
            }
            // Reached when the fragment is visible or a device from the second list is connected;
            // the search keeps polling every second.
            handler.postDelayed(pollRunnable, 1000L)
        }
    }

    private fun runDeviceCheck() {
        updateDeviceState()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_bt_trouble -> {
                startActivity(TechSupportActivity.createIntent(this))
            }

            // Clearing the pending poll before posting a new one keeps a single poll chain, and
            // the check runs at once with a fresh count of ten attempts.
            R.id.ll_bt_tryagain -> {
                retryRequested = true
                searchAttempts = 0
                handler.removeCallbacks(pollRunnable)
                handler.post(pollRunnable)
            }

            R.id.ll_bt_get_started -> {
                trackGetStarted()
                openNextScreen()
            }

            R.id.ll_bt_find_earbuds -> {
                // Without a signed-in Firebase user, the sign-in dialog appears instead of the
                // device finder.
                if (AppState.auth.currentUser == null) {
                    showSignInDialog()
                } else {
                    val intent = Intent(
                        this@SearchingActivity,
                        FindDevicesActivity::class.java,
                    )
                    startActivity(intent)
                }
            }

            // Both tutorial buttons finish this screen after starting the next one, so back does
            // not return to the search.
            R.id.ll_bt_restart_pairing_tutorial -> {
                trackRestartPairingTutorial()
                val intent = Intent(this, NoEarphonesDetectedActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tv_bt_skip_tutorial -> {
                trackSkippedOnboarding()
                val intent =
                    Intent(this@SearchingActivity, MelomaniaMainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Locks the screen to portrait and binds the views before any request or poll touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_searching)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        bindViews()

        // Android 12 and later need the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions.
        // Older versions ask the user to turn Bluetooth on instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsLauncher.launch(
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                ),
            )
        } else {
            // Request user to enable Bluetooth
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(enableBtIntent)
        }
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        // Starts in the searching state, the same as the under-ten-attempts branch of
        // updateDeviceState.
        searchingTitle.visibility = View.VISIBLE
        infoFrame.visibility = View.GONE
        noDeviceTitle.visibility = View.GONE
        searchingTitle.text = getString(R.string.searching_title)
        statusImage.setImageResource(2131231074)
        connectedLayout.visibility = View.GONE
        noDeviceLayout.visibility = View.GONE
        searchingLayout.visibility = View.VISIBLE
        appVersionText.visibility = View.VISIBLE
        // The first poll waits 2.5 s, leaving time for the requests above, and later polls run
        // every second.
        handler.postDelayed(pollRunnable, 2500L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The search ends with the screen, so a left screen opens nothing later.
        handler.removeCallbacks(pollRunnable)
    }

    companion object
}
