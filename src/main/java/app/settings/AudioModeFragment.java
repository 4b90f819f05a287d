/*
 * Switches the earbuds between two audio modes. It picks one of four raw firmware images, copies
 * it to a temporary file and hands it to the shared GaiaConnection upgrade service, then shows the
 * update on screen. Events from the host activity arrive on uiHandler and go to handleUiEvent,
 * onLinkStateChanged, onConnectionChanged or the timeout path. With supportsDualMode set, the
 * first finished update starts connectionCheck, which moves the control link to the peer earbud;
 * onLinkStateChanged then restarts the update there, and completeUpdate ends the update once both
 * bars reach 1000. A daemon Timer watches lastProgressTime and raises the error dialog through
 * uiHandler after two minutes without progress.
 */
package app.settings;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import analytics.EventLogger;
import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.activities.SearchingActivity;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.activities.ServiceActivity;
import com.galvafen.melomania.ui.ApplyButton;
import com.galvafen.melomania.ui.EqualizerButton;
import com.galvafen.melomania.ui.MekerUpdatingBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import gaia.GaiaConnection;
import upgrade.UpdateError;

/**
 * Lets the user switch the earbuds' audio mode by flashing the matching firmware,
 * and shows the progress of that update.
 */
public class AudioModeFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    private EqualizerButton highPerformanceButton, lowPowerButton;
    private ApplyButton updateButton;
    private TextView descriptionText;
    private ImageView backButton;

    private TextView longPlayModeText;
    private FrameLayout longPlayModeLayout;

    private FrameLayout backToSearchingLayout;
    private Dialog audioModeDialog;
    private Dialog updatingDialog;
    private Dialog errorDialog;
    private TextView versionToText;
    private TextView updateStateText, warningText, errorTitleText;
    private MekerUpdatingBar progressBarLeft, progressBarRight;
    private TextView updateStateSymbol;
    /**
     * Set in onAttach when the context is the main activity, and used only to register uiHandler.
     */
    private HandlerHost handlerHost;
    /**
     * Set to true in startConnectionCheck. While true, connectionCheck keeps reposting itself, and
     * link, disconnect and timeout events act on the peer earbud.
     */
    private boolean monitoring = false;
    /**
     * Cleared in onLinkStateChanged once the link to the peer earbud is up. From then on, the next
     * completeUpdate stops instead of starting another connection check, and startFirmwareUpdate
     * no longer looks up addresses.
     */
    private boolean allowReconnect = true;
    /**
     * Set in onCreateView when both earbuds' firmware versions compare as 1 against 1.0.14. It
     * selects the two-bar, three-step display and the hand-over to the peer earbud.
     */
    private boolean supportsDualMode = false;
    /**
     * Per-earbud progress on the bars' 0–1000 scale. During an update it is held at 990 until
     * completeUpdate sets it to 1000.
     */
    private int leftProgress = 0;
    private int rightProgress = 0;
    /**
     * Sum of integer halves of the two sides: 1000/2 + 1000/2 = 1000 only when both are done,
     * while 990 and 1000 give 495 + 500 = 995.
     */
    private int averageProgress = 0;
    /**
     * Set only in completeUpdate when allowReconnect is already false. It blocks the upgrade start
     * in startFirmwareUpdate and the delayed restart in onLinkStateChanged.
     */
    private boolean updateCancelled = false;
    /**
     * Mode picked by the last tap on a mode button. It is false until low power is tapped, so
     * Update without a tap flashes the high performance image.
     */
    private boolean lowPowerSelected;
    /**
     * Read from preferences in onCreateView with default 1. Value 1 picks the m1 images and any
     * other value picks the touch images.
     */
    private int deviceType = 0;
    /**
     * Temporary copy of the chosen raw image. It stays as it was if the copy fails, and a null
     * value keeps every start path from running.
     */
    private File firmwareFile = null;
    private SpinKitView spinner1, spinner2, spinner3;
    private ImageView check1, check2, check3;
    private TextView step1, step2, step3;
    /**
     * Elapsed-realtime stamp of the first state-0 report, or 0 when no update is being timed. It
     * survives recreation through onSaveInstanceState and onActivityCreated.
     */
    private long startTime = 0;
    private Timer timer;
    private TimeoutTask timeoutTask;
    /**
     * Wall-clock time of the last progress report. It is written on the UI thread and read by
     * TimeoutTask on the timer thread.
     */
    private long lastProgressTime;
    private FirebaseAnalytics analytics;

    /**
     * The framework recreates fragments through a public no-argument constructor, and this one
     * schedules nothing.
     */
    public AudioModeFragment() {
    }

    /**
     * Opens the screen with an update already under way. One second after construction it runs the
     * same steps as the confirmation in showAudioModeDialog, with the mode fixed by lowPowermode,
     * and also sets the mode buttons to match. The views and dialogs it touches are bound in
     * onCreateView, which has to have run by then.
     */
    public AudioModeFragment(boolean lowPowermode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null currentActivity skips the whole start, including the file copy.
                if (MelomaniaMainActivity.currentActivity != null) {
                    InputStream inputStream = null;
                    if (lowPowermode) {
                        selectLowPower();
                        versionToText.setText(getString(R.string.audio_mode_switching_audio_mode) + " → " + getString(R.string.audio_mode_switching_low_power));
                        if (deviceType == 1) {
                            inputStream = getResources().openRawResource(R.raw.m1_d_class);
                        } else {
                            inputStream = getResources().openRawResource(R.raw.touch_d_class);
                        }
                    } else {
                        selectHighPerformance();
                        versionToText.setText(getString(R.string.audio_mode_switching_audio_mode) + " → " + getString(R.string.audio_mode_switching_high_performance));
                        if (deviceType == 1) {
                            inputStream = getResources().openRawResource(R.raw.m1_ab_class);
                        } else {
                            inputStream = getResources().openRawResource(R.raw.touch_ab_class);
                        }
                    }
                    try {
                        firmwareFile = copyStreamToTempFile(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failed copy leaves firmwareFile unchanged, so with no image yet no update
                    // starts.
                    if (firmwareFile != null) {
                        // Order of steps: abort any running upgrade, close every dialog, show
                        // progress, start the two-minute watchdog and the dots, then start the
                        // update.
                        ServiceActivity.service.abortUpgrade();
                        dismissAllDialogs();
                        updatingDialog.show();
                        startProgressTimer();
                        uiHandler.post(dotsAnimation);
                        startFirmwareUpdate();
                        errorTitleText.setText(getString(R.string.firmware_update_error_title));
                    }
                }
            }
        }, 1000);
    }

    /**
     * Implemented by the host activity. It receives uiHandler so that connection and upgrade
     * messages reach this fragment.
     */
    public interface HandlerHost {
        void registerHandler(Handler h);
    }

    // Receives connection and upgrade events from the host activity
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what tells the source. 7 is an upgrade event with its id in arg1 and its payload
            // in obj. 0 is a link state in obj. 6 is the timeout raised by notifyTimeout. 8 is a
            // connection change with connected in arg1 and the address in the DeviceAddress extra.
            switch (msg.what) {
                case 7: {
                    handleUiEvent(msg.arg1, msg.obj);
                    break;
                }
                case 0: {
                    // The cast unboxes an Integer, so obj must hold one for this case.
                    int connectStatus = (int) msg.obj;
                    onLinkStateChanged(connectStatus);
                    break;
                }
                case 6: {
                    // On timeout the progress dialogs are replaced by the error dialog, which is
                    // shown only once even if several timeouts arrive.
                    audioModeDialog.dismiss();
                    updatingDialog.dismiss();
                    if (!errorDialog.isShowing()) {
                        errorDialog.show();
                    }
                    GaiaConnection service = ServiceActivity.service;
                    if (service != null) {
                        service.abortUpgrade();
                        // While monitoring, the link is dropped and then reopened to
                        // AppState.peerAddress one second later.
                        if (monitoring) {
                            ServiceActivity.service.disconnect();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ServiceActivity.service.connect(AppState.peerAddress);
                                }
                            }, 1000);
                        }
                    }
                    break;
                }
                case 8: {
                    final boolean connected = msg.arg1 == 1;
                    // A missing DeviceAddress extra gives an empty string, which
                    // onConnectionChanged then tests with contains.
                    final String address = msg.getData().getString("DeviceAddress", "");
                    onConnectionChanged(connected, address);
                    break;
                }
            }
        }
    };

    /**
     * Event 4 is progress as a Double percentage. Event 0 means the upgrade finished. Event 2 is a
     * state report whose Integer 0 marks the start. Event 3 is an UpdateError. Event 1 asks for a
     * confirmation.
     */
    private void handleUiEvent(int eventID, Object msg) {
        switch (eventID) {
            // Progress arrives as a percentage and is scaled by 10 to the bars' 0–1000 range, so
            // 45.3 becomes 453.
            case 4: {
                final Double dInfo = (Double) msg;

                if (supportsDualMode) {
                    // Moves from step 2 to step 3 once the progress passes 99%.
                    updateDualProgress(dInfo);
                } else {
                    updateSingleProgress(dInfo);
                }

                break;
            }

            // Finished. Dual mode goes to completeUpdate, which may hand over to the peer earbud,
            // while single mode ends at once.
            case 0:
                startTime = 0;
                if (supportsDualMode) {
                    completeUpdate();
                } else {
                    stopUpdate();
                }
                break;

            case 2:
                // Only the first state-0 report after a reset sets startTime, and events 0 and 3
                // put it back to 0.
                if (((Integer) msg == 0) && (startTime == 0)) {
                    startTime = SystemClock.elapsedRealtime();
                }
                break;

            case 3:
                UpdateError error = (UpdateError) msg;
                startTime = 0;
                dismissAllDialogs();
                // The error code is shown in hex after the title. The title goes back to plain
                // text each time an update is started again.
                errorTitleText.setText(getString(R.string.firmware_update_error_title) + " (" + EarphoneUtils.formatUnsignedShortHex(error.getErrorCode()) + ")");
                errorDialog.show();
                break;

            case 1:
                // The payload is the Integer confirmation type, and applyStepFeature accepts only
                // 1 to 3.
                int feature = (int)msg;
                applyStepFeature(feature);
                break;
        }
    }

    /**
     * Single-earbud path. It marks an upgrade in progress, hides the back button and moves only
     * the left bar, with no clamp, so 100% shows as 1000.
     */
    private void updateSingleProgress(double dInfo) {
        AppState.upgradeInProgress = true;
        backToSearchingLayout.setVisibility(View.GONE);
        setSingleProgress((int) (dInfo * 10d));
    }

    /**
     * Dual path. It scales to 0–1000, stops at 990 and writes the value to the bar of the earbud
     * that is connected now. For 42.5% on a device whose address ends in 7: step 2 stays shown,
     * raw is 425, 7 is odd, so leftProgress becomes 425 and the left bar animates.
     */
    private void updateDualProgress(double dInfo) {
        if (dInfo <= 99.0) {
            setStepState(1); // Step 2 up to 99%
        } else {
            setStepState(2); // Step 3 above 99%
        }

        AppState.upgradeInProgress = true;
        double rawProgress = dInfo * 10d;

        // Clamp the progress
        if (rawProgress >= 990) {
            rawProgress = 990;
        }

        // Get device address for left/right determination
        BluetoothDevice curSelectedDevice = ServiceActivity.service.getDevice();
        String address = curSelectedDevice.getAddress();
        // The last hex digit of the address decides the side, odd for left and even for right. An
        // address ending in B (11) is left and one ending in A (10) is right. The device must be
        // connected and its last character must be hex.
        int lastDigit = Integer.valueOf(address.substring(address.length() - 1), 16);

        if (lastDigit % 2 != 0) {
            // Left earbud
            leftProgress = (int) rawProgress;
            lastProgressTime = System.currentTimeMillis();
            // Reports of 1% or less update the stored value but not the bar.
            if (dInfo > 1)
                progressBarLeft.setAniProgress(leftProgress);
        } else {
            // Right earbud
            rightProgress = (int) rawProgress;
            lastProgressTime = System.currentTimeMillis();
            if (dInfo > 1)
                progressBarRight.setAniProgress(rightProgress);
        }

        // Update average
        averageProgress = (leftProgress / 2) + (rightProgress / 2);
        backToSearchingLayout.setVisibility(View.GONE);
    }

    /**
     * When the link comes up while monitoring and the connected device is the peer
     * earbud, restarts the update on it.
     *
     * @param state The link state
     */
    private void onLinkStateChanged(int state) {
        // Only a connect is handled. The 2 s delay gives the link time to settle before the device
        // is read.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            if (monitoring) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GaiaConnection service = ServiceActivity.service;
                        if ((service != null) && (service.getDevice() != null)) {
                            BluetoothDevice curSelectedDevice = ServiceActivity.service.getDevice();
                            // The peer is recognised by its address containing
                            // AppState.peerAddress. allowReconnect is cleared first so that
                            // completeUpdate for this second earbud ends the update instead of
                            // starting another check.
                            if (curSelectedDevice.getAddress().contains(AppState.peerAddress)) {
                                allowReconnect = false;
                                ServiceActivity.service.abortUpgrade();
                                // The new upgrade starts five seconds after the abort, unless the
                                // update was cancelled in the meantime.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!updateCancelled) {
                                            startFirmwareUpdate();
                                        }
                                    }
                                }, 5000);
                            }
                        }
                    }
                }, 2000);
            }
        }
    }

    private void onConnectionChanged(boolean connected, String address) {
        // Only a disconnect while monitoring acts. Connects, and disconnects at other times, are
        // ignored.
        if (!connected) {
            if (monitoring) {
                // When the primary earbud drops during monitoring, audio profiles are opened to
                // the secondary, which the update goes on with, so the phone keeps an audio route.
                if (address.contains(AppState.deviceAddress)) {
                    EarphoneUtils.connectA2dp(getActivity(), AppState.peerAddress);
                    EarphoneUtils.connectHeadset(getActivity(), AppState.peerAddress);
                }
            }
        }
    }

    /**
     * Carries only connectionCheck, so removeCallbacks on it stops that loop.
     */
    private Handler handler = new Handler();
    /**
     * Runs every 6 s while monitoring. It drops the control link if it is still on the primary,
     * then tries to reach the secondary. The loop ends only when monitoring is false or the
     * callback is removed in completeUpdate or onDestroy.
     */
    private Runnable connectionCheck = new Runnable() {
        @Override
        public void run() {
            if (monitoring) {
                GaiaConnection service = ServiceActivity.service;
                if (service != null) {
                    BluetoothDevice curSelectedDevice = service.getDevice();
                    // With no device connected yet, there is no link to drop.
                    if (curSelectedDevice != null && curSelectedDevice.getAddress().contains(AppState.deviceAddress)) {
                        ServiceActivity.service.disconnect();
                    }
                }

                String[] namePrefixes = {"MELOMANIA"};

                // A null result, meaning no matching connected device was found, triggers the A2DP
                // connect to the peer below.
                BluetoothDevice device = EarphoneUtils.findConnectedDeviceByName(getActivity(), namePrefixes);

                // Unless aptxTwsPlusInUse is set, A2DP and headset to the primary are dropped
                // again on every pass.
                if (!AppState.aptxTwsPlusInUse) {
                    EarphoneUtils.disconnectA2dpByAddress(getActivity(), AppState.deviceAddress);
                    EarphoneUtils.disconnectHeadsetByAddress(getActivity(), AppState.deviceAddress);
                }

                if (device == null) {
                    EarphoneUtils.connectA2dp(getActivity(), AppState.peerAddress);
                }

                // && binds tighter than ||, so with aptxTwsPlusInUse set, connect is always called,
                // whether or not a device was found.
                if (device != null && device.getAddress().contains(AppState.peerAddress) || AppState.aptxTwsPlusInUse) {
                    ServiceActivity.service.connect(AppState.peerAddress);
                }

                // The repost sits inside the monitoring branch, so clearing monitoring ends the
                // loop after the current pass.
                handler.postDelayed(this, 6000);
            }
        }
    };

    /**
     * Called by the timeout task when no progress has been reported for too long.
     */
    private void notifyTimeout() {
        // Runs on the timer thread. Sending message 6 moves the dialog work onto uiHandler's
        // thread.
        uiHandler.sendEmptyMessage(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_audio_mode, container, false);
        // The screen stays on for as long as the fragment exists, and onDestroy clears the flag.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences preferences = getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        // deviceType must be read before bindMainViews, which uses it to pick the description
        // text.
        deviceType = preferences.getInt("Select Device", 1);

        bindMainViews(rootView);
        // The three dialogs are built once here and reused. The message handlers, onClick and
        // showAudioModeDialog all expect them to exist.
        createAudioModeDialog();
        createUpdatingDialog();
        createErrorDialog();

        // Dual mode needs both versions to compare as 1 against 1.0.14. Any other result, on
        // either side, leaves single mode.
        int deviceAResult = EarphoneUtils.compareVersions(AppState.leftFirmwareVersion, "1.0.14");
        int deviceBResult = EarphoneUtils.compareVersions(AppState.rightFirmwareVersion, "1.0.14");
        if (deviceAResult == 1 && deviceBResult == 1) {
            supportsDualMode = true;
        } else {
            supportsDualMode = false;
        }

        return rootView;
    }

    private void bindMainViews(View rootView) {
        backButton = rootView.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);

        highPerformanceButton = rootView.findViewById(R.id.bt_high_performance);
        highPerformanceButton.setOnClickListener(this);

        lowPowerButton = rootView.findViewById(R.id.bt_low_power);
        lowPowerButton.setOnClickListener(this);

        updateButton = rootView.findViewById(R.id.bt_update);
        updateButton.setOnClickListener(this);

        descriptionText = rootView.findViewById(R.id.tv_audio_mode_description);

        // Other device types keep the layout's default description.
        if (deviceType == 1) {
            descriptionText.setText(getString(R.string.audio_mode_description_m1));
        }

        // leftAudioMode 0 is low power. Any other value shows high performance.
        if (AppState.leftAudioMode == 0) {//low power
            selectLowPower();
        } else {
            selectHighPerformance();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag set in onCreateView, stops the timeout timer, the dots and
        // the connection check, and aborts any upgrade that is still running.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopProgressTimer();
        dotHandler.removeCallbacks(dotsAnimation);
        handler.removeCallbacks(connectionCheck);

        GaiaConnection service = ServiceActivity.service;
        if (service != null) {
            service.abortUpgrade();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GaiaConnection service = ServiceActivity.service;
        if (service != null) {
            // Marks the shared service active each time the screen comes back, if the service
            // exists.
            service.setActive(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keep the update start time across recreation
        if (startTime != 0) {
            outState.putLong("START_TIME", startTime);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the screen buttons and also, through the same listener, the updating and error
        // dialog buttons bound in bindUpdatingDialogViews and bindErrorDialogViews.
        switch (v.getId()) {
            case R.id.iv_back_setting: {
                // back to the settings screen
                ServiceActivity.service.abortUpgrade();
                com.galvafen.melomania.EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                break;
            }
            case R.id.bt_high_performance: {
                selectHighPerformance();
                // Update is enabled only when the chosen mode differs from the current one.
                // leftAudioMode 0 means the earbuds are on low power, so high performance is a change.
                updateButton.setEnabled(AppState.leftAudioMode == 0);
                lowPowerSelected = false;
                break;
            }
            case R.id.bt_low_power: {
                selectLowPower();
                // Low power counts as a change only when leftAudioMode is 1.
                updateButton.setEnabled(AppState.leftAudioMode == 1);
                lowPowerSelected = true;
                break;
            }
            case R.id.bt_update: {
                // Logged when Update is tapped, before the user confirms in the dialog.
                logUpdateEvent(lowPowerSelected);
                showAudioModeDialog(lowPowerSelected);
                break;
            }
            case R.id.tv_bt_cancel: {
                ServiceActivity.service.abortUpgrade();
                dismissAllDialogs();
                break;
            }
            case R.id.fl_yes_update: {
                // Restarts with the image already in firmwareFile. Nothing happens if no image has
                // been copied yet.
                if (firmwareFile != null) {
                    ServiceActivity.service.abortUpgrade();
                    dismissAllDialogs();
                    updatingDialog.show();
                    startProgressTimer();
                    startFirmwareUpdate();
                    errorTitleText.setText(getString(R.string.firmware_update_error_title));
                }
                break;
            }
            // After aborting any upgrade, goes to the searching screen with state 0 and finishes
            // the host activity.
            case R.id.fl_back_to_searching: {
                ServiceActivity.service.abortUpgrade();
                dismissAllDialogs();
                Intent intent = new Intent(getActivity(), SearchingActivity.class);
                intent.putExtra("state", 0);
                startActivity(intent);
                getActivity().finish();
                break;
            }
            case R.id.fl_try_again: {
                if (firmwareFile != null) {
                    // Both bars are cleared before the retry starts again with the same image.
                    progressBarLeft.setProgress(0);
                    progressBarRight.setProgress(0);
                    ServiceActivity.service.abortUpgrade();
                    dismissAllDialogs();
                    updatingDialog.show();
                    startProgressTimer();
                    uiHandler.post(dotsAnimation);
                    startFirmwareUpdate();
                    errorTitleText.setText(getString(R.string.firmware_update_error_title));
                }
                break;
            }
            case R.id.fl_troubleshooting: {
                // Opens the help page in the in-app web view.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://supportarchive.example");
                startActivity(intent);
                break;
            }
            case R.id.tv_bt_cancel_error: {
                ServiceActivity.service.abortUpgrade();
                // Cancel on the error dialog also stops the watchdog timer, so no further timeout
                // fires.
                stopProgressTimer();
                dismissAllDialogs();
                break;
            }
        }
    }

    /**
     * The listeners are set again on every show so that they capture the mode chosen at that
     * moment. Confirming copies the chosen image and starts the update in the same way as the
     * delayed constructor does. Cancelling re-selects the button of that mode.
     */
    private void showAudioModeDialog(boolean lowPowerSelected) {
        audioModeDialog.show();

        final boolean lowPowermode = lowPowerSelected;
        audioModeDialog.findViewById(R.id.fl_switch_long_play_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MelomaniaMainActivity.currentActivity != null) {
                    InputStream inputStream = null;
                    if (lowPowermode) {
                        versionToText.setText(getString(R.string.audio_mode_switching_audio_mode) + " → " + getString(R.string.audio_mode_switching_low_power));
                        if (deviceType == 1) {
                            inputStream = getResources().openRawResource(R.raw.m1_d_class);
                        } else {
                            inputStream = getResources().openRawResource(R.raw.touch_d_class);
                        }
                    } else {
                        versionToText.setText(getString(R.string.audio_mode_switching_audio_mode) + " → " + getString(R.string.audio_mode_switching_high_performance));
                        if (deviceType == 1) {
                            inputStream = getResources().openRawResource(R.raw.m1_ab_class);
                        } else {
                            inputStream = getResources().openRawResource(R.raw.touch_ab_class);
                        }
                    }
                    try {
                        firmwareFile = copyStreamToTempFile(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (firmwareFile != null) {
                        ServiceActivity.service.abortUpgrade();
                        dismissAllDialogs();
                        updatingDialog.show();
                        startProgressTimer();
                        uiHandler.post(dotsAnimation);
                        startFirmwareUpdate();
                        errorTitleText.setText(getString(R.string.firmware_update_error_title));
                    }
                }

                // Dismissed even when currentActivity is null and nothing was started.
                audioModeDialog.dismiss();
            }
        });
        audioModeDialog.findViewById(R.id.tv_bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lowPowermode) {
                    selectLowPower();
                } else {
                    selectHighPerformance();
                }
                audioModeDialog.dismiss();
            }
        });
    }

    private void logUpdateEvent(boolean lowPowerSelected) {
        // Passes the chosen mode and the analytics instance created in onCreate to EventLogger.
        EventLogger.logAudioMode(lowPowerSelected, analytics);
    }

    private void createAudioModeDialog() {
        // Bottom sheet as wide as the screen. Because it cannot be cancelled, it closes only
        // through its buttons.
        audioModeDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_audio_mode, null);
        audioModeDialog.setContentView(view);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        audioModeDialog.setCancelable(false);
        audioModeDialog.getWindow().setGravity(Gravity.BOTTOM);
        audioModeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        bindAudioModeDialogViews();
    }

    private void bindAudioModeDialogViews() {
        longPlayModeText = audioModeDialog.findViewById(R.id.tv_switch_long_play_mode);
        longPlayModeLayout = audioModeDialog.findViewById(R.id.fl_switch_long_play_mode);
    }

    private void createUpdatingDialog() {
        // Full-screen progress dialog that cannot be cancelled. bindUpdatingDialogViews runs after
        // setContentView so that findViewById finds its children.
        updatingDialog = new Dialog(getActivity(), R.style.FullDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_audio_mode_updating, null);
        updatingDialog.setContentView(view);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        updatingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updatingDialog.setCancelable(false);
        updatingDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        bindUpdatingDialogViews();
    }

    private void createErrorDialog() {
        // Same bottom-sheet setup as the mode dialog, used for the error screen.
        errorDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_firmware_error, null);
        errorDialog.setContentView(view);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        errorDialog.setCancelable(false);
        errorDialog.getWindow().setGravity(Gravity.BOTTOM);
        errorDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        bindErrorDialogViews();
    }

    private void bindUpdatingDialogViews() {
        updateStateText = updatingDialog.findViewById(R.id.tv_update_state);
        updateStateSymbol = updatingDialog.findViewById(R.id.tv_update_state_symbol);

        warningText = updatingDialog.findViewById(R.id.tv_waring);
        // The notice is visible from the start. Back-to-searching is routed to onClick, hidden by
        // each progress report and shown again by showUpdateComplete.
        warningText.setVisibility(View.VISIBLE);
        warningText.setText(getString(R.string.audio_mode_switching_notice));

        backToSearchingLayout = updatingDialog.findViewById(R.id.fl_back_to_searching);
        backToSearchingLayout.setOnClickListener(this);

        versionToText = updatingDialog.findViewById(R.id.tv_versionto);

        progressBarLeft = updatingDialog.findViewById(R.id.progressBar_left);

        progressBarRight = updatingDialog.findViewById(R.id.progressBar_right);

        spinner1 = updatingDialog.findViewById(R.id.spin_kit1);

        spinner2 = updatingDialog.findViewById(R.id.spin_kit2);

        spinner3 = updatingDialog.findViewById(R.id.spin_kit3);

        check1 = updatingDialog.findViewById(R.id.iv_check1);
        check2 = updatingDialog.findViewById(R.id.iv_check2);
        check3 = updatingDialog.findViewById(R.id.iv_check3);

        step1 = updatingDialog.findViewById(R.id.tv_step1);
        step2 = updatingDialog.findViewById(R.id.tv_step2);
        step3 = updatingDialog.findViewById(R.id.tv_step3);
    }

    private void bindErrorDialogViews() {
        errorTitleText = errorDialog.findViewById(R.id.tv_error_title);

        // Try again, troubleshooting and cancel all go to this fragment's onClick.
        errorDialog.findViewById(R.id.fl_try_again).setOnClickListener(this);
        errorDialog.findViewById(R.id.fl_troubleshooting).setOnClickListener(this);
        errorDialog.findViewById(R.id.tv_bt_cancel_error).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            /* Restore the time the update started. */
            if ((startTime == 0) && (savedInstanceState.containsKey("START_TIME"))) {
                startTime = savedInstanceState.getLong("START_TIME");
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not the main activity throws ClassCastException, which is ignored. In
        // that case no handler is registered and no events reach this fragment.
        try {
            if (context != null) {
                handlerHost = (MelomaniaMainActivity) context;
                handlerHost.registerHandler(uiHandler);
            }
        } catch (ClassCastException e) {
            // Not a compatible parent
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext needs the fragment to be attached, which holds by onCreate.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    //animation
    int currentStep = -1;

    /**
     * Dots shown so far in the current cycle, from 1 to 3, reset to 0 after three.
     */
    int dotCount = 0;

    /**
     * Each run of dotsAnimation reposts itself here one second later, so removing dotsAnimation
     * from this handler stops the loop.
     */
    Handler dotHandler = new Handler();
    Runnable dotsAnimation = new Runnable() {
        @Override
        public void run() {
            String updateStateString = getString(R.string.audio_mode_switching_title);
            dotCount++;

            // With dotCount at 0, 1 and 2 before the increment, the symbol shows one, two and
            // three dots, and the title text is set again every time.
            if (dotCount == 1) {
                updateStateText.setText(updateStateString);
                updateStateSymbol.setText(".");
            } else if (dotCount == 2) {
                updateStateText.setText(updateStateString);
                updateStateSymbol.setText("..");
            } else if (dotCount == 3) {
                updateStateText.setText(updateStateString);
                updateStateSymbol.setText("...");
                dotCount = 0;
            }
            dotHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Draws the three-step checklist. The current step gets a spinner, earlier steps get a check,
     * and step 2 and step 3 labels are dimmed to half unless reached. A repeated step returns
     * early, and currentStep starting at -1 lets the first call through. Step 3 marks all three
     * steps done.
     */
    private void setStepState(int step) {
        if (currentStep == step) return;

        // Show warning text
        warningText.setVisibility(View.VISIBLE);
        currentStep = step;

        // Hide all spinners/checks initially
        spinner1.setVisibility(View.INVISIBLE);
        spinner2.setVisibility(View.INVISIBLE);
        spinner3.setVisibility(View.INVISIBLE);

        check1.setVisibility(View.INVISIBLE);
        check2.setVisibility(View.INVISIBLE);
        check3.setVisibility(View.INVISIBLE);

        step2.setAlpha(0.5f);
        step3.setAlpha(0.5f);

        switch (step) {
            case 0:
                spinner1.setVisibility(View.VISIBLE);
                break;

            case 1:
                check1.setVisibility(View.VISIBLE);
                spinner2.setVisibility(View.VISIBLE);
                step2.setAlpha(1f);
                break;

            case 2:
                check1.setVisibility(View.VISIBLE);
                check2.setVisibility(View.VISIBLE);
                step2.setAlpha(1f);
                spinner3.setVisibility(View.VISIBLE);
                step3.setAlpha(1f);
                break;

            case 3:
                check1.setVisibility(View.VISIBLE);
                step1.setAlpha(1f);
                check2.setVisibility(View.VISIBLE);
                step2.setAlpha(1f);
                check3.setVisibility(View.VISIBLE);
                step3.setAlpha(1f);
                break;
        }
    }

    private void selectHighPerformance() {
        highPerformanceButton.select();
        lowPowerButton.deselect();
    }

    private void selectLowPower() {
        highPerformanceButton.deselect();
        lowPowerButton.select();
    }

    /**
     * Update the update progress bar with the provided integer value 0-1000
     *
     * @param progress Integer value for the update progress 0-1000
     */
    private void setSingleProgress(int progress) {
        // Each report restarts the two-minute watchdog window.
        lastProgressTime = System.currentTimeMillis();
        progressBarLeft.setAniProgress(progress);
    }

    private void showUpdateComplete() {
        // The dots stop at once, and the completed title and the back button appear one second
        // later.
        dotHandler.removeCallbacks(dotsAnimation);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStateSymbol.setText("");
                backToSearchingLayout.setVisibility(View.VISIBLE);
                updateStateText.setText(getString(R.string.audio_mode_switching_completed_title));
            }
        }, 1000);

        // upgradeInProgress is cleared only after 2.5 s, so other screens still see an update in progress
        // during that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                com.galvafen.melomania.AppState.upgradeInProgress = false;
            }
        }, 2500);
    }

    /**
     * Shows step 1 and fills in the device and peer addresses when dual mode needs them and they
     * are unknown. Then, unless updateCancelled is set, it starts the upgrade 1.5 s later.
     */
    private void startFirmwareUpdate() {
        setStepState(0);

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // An address shorter than 2 characters counts as unknown. This runs only while
        // allowReconnect is true, before the hand-over to the peer.
        if (allowReconnect && supportsDualMode && (AppState.deviceAddress.length() < 2 || AppState.peerAddress.length() < 2)) {
            // The device currently on the control link is taken as the primary.
            AppState.deviceAddress = ServiceActivity.service.getDevice().getAddress();
            if (AppState.aptxTwsPlusInUse) {
                java.util.List<String> addressList = EarphoneUtils.getConnectedMelomaniaAddresses(getActivity());
                // When several addresses differ from the primary, the last one in the list wins.
                // The bonded-device loop below works the same way.
                for (String address : addressList) {
                    if (!address.contains(AppState.deviceAddress)) {
                        AppState.peerAddress = address;
                    }
                }
            } else {
                for (BluetoothDevice bt : mBluetoothAdapter.getBondedDevices()) {
                    // A bonded device without a name is not an earbud.
                    if (bt.getName() != null && bt.getName().toUpperCase().contains("MELOMANIA") && !bt.getAddress().contains(AppState.deviceAddress)) {
                        AppState.peerAddress = bt.getAddress();
                    }
                }
            }
        }

        if (!updateCancelled) {
            AppState.upgradeInProgress = true;

            // Confirmations 1 and 4 left pending are refused first. Event 1 asks for 1–3, which are given.
            ServiceActivity.service.sendConfirmation(1, false);
            ServiceActivity.service.sendConfirmation(4, false);

            // Start the upgrade after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses whatever firmwareFile holds when the delay ends.
                    ServiceActivity.service.startUpgrade(firmwareFile);
                }
            }, 1500);

        }
    }

    /**
     * Moves audio off the primary unless aptxTwsPlusInUse is set, turns monitoring on and runs the
     * first check 10 s later. With no peer address nothing happens and monitoring stays off.
     */
    private void startConnectionCheck() {
        /*
        * Starts periodically checking whether the peer earbud
        * needs to be reconnected.
        */
        if (AppState.peerAddress != null && AppState.peerAddress.length() > 0) {
            if (!AppState.aptxTwsPlusInUse) {
                EarphoneUtils.disconnectA2dpByAddress(getActivity(), AppState.deviceAddress);
                EarphoneUtils.disconnectHeadsetByAddress(getActivity(), AppState.deviceAddress);
            }
            monitoring = true;
            handler.postDelayed(connectionCheck, 10000);
        }
    }

    private void startProgressTimer() {
        // A daemon timer checks every second. A new timer is made on each call without cancelling
        // the old one.
        // Set so the two-minute window starts now and not from an older reading (the first check
        // runs at once, on the timer's thread).
        lastProgressTime = System.currentTimeMillis();
        timer = new Timer(true);
        timeoutTask = new TimeoutTask();
        timer.schedule(timeoutTask, 0, 1000);
    }

    private void stopProgressTimer() {
        // Each part is null-checked, so repeated calls do nothing. It is also called from inside
        // TimeoutTask on the timer thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void dismissAllDialogs() {
        // Dismissing a dialog that is not showing has no effect, so this works as a reset before
        // each new state.
        audioModeDialog.dismiss();
        updatingDialog.dismiss();
        errorDialog.dismiss();
    }

    /**
     * Timer task that reports a timeout when no progress has been recorded for two minutes.
     */
    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            long timeNow = System.currentTimeMillis();
            if ((timeNow - lastProgressTime) > 120000L) {
                notifyTimeout();
                stopProgressTimer();
                dotHandler.removeCallbacks(dotsAnimation);
            }
        }
    }


    /**
     * Copies a raw resource into a new, uniquely named .bin file in the app's files directory, in
     * 8192-byte chunks, and returns that file. A null stream gives null without creating a file. A
     * read or write error propagates to the caller after both streams are closed.
     */
    private File copyStreamToTempFile(InputStream fileStream) throws IOException {
        if (fileStream == null) {
            return null;
        }

        final File tempFirmwareFile = File.createTempFile("updatafile", ".bin", new File(getActivity().getFilesDir().toString()));
        final OutputStream os = new FileOutputStream(tempFirmwareFile);

        byte[] buffer = new byte[8192];
        int read;
        try {
            while (true) {
                read = fileStream.read(buffer, 0, 8192);
                if (read == -1) {
                    break;
                }
                os.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed, also when the copy fails.
            os.close();
            fileStream.close();
        }

        return tempFirmwareFile;
    }

    private void applyStepFeature(int feature) {
        // Only confirmations 1–3 are given. Other values are ignored.
        if (feature == 1 || feature == 2 || feature == 3) {
            ServiceActivity.service.sendConfirmation(feature, true);
        }
    }

    private void stopUpdate() {
        // Single-mode finish. The watchdog and the dots stop, then the completed view appears.
        stopProgressTimer();
        dotHandler.removeCallbacks(dotsAnimation);
        showUpdateComplete();
    }

    /**
     * Called for each finished earbud in dual mode, and sets the connected side's bar to 1000. On
     * the first finish allowReconnect is still true, so the connection check starts in order to
     * move to the peer. On the second finish it stops the watchdog and sets updateCancelled.
     * Example: left already at 1000 and right now at 1000 give 500 + 500 = 1000, so completion is
     * shown; with right still at 0 the sum is 500 and the screen keeps waiting.
     */
    private void completeUpdate() {
        setStepState(3);

        // Use lastChar to determine left/right (same logic as updateDualProgress)
        BluetoothDevice curSelectedDevice = ServiceActivity.service.getDevice();
        String address = curSelectedDevice.getAddress();
        String lastChar = address.substring(address.length() - 1);
        int lastDigit = Integer.valueOf(lastChar, 16);

        if (lastDigit % 2 != 0) {
            // Left earbud
            leftProgress = 1000;
            progressBarLeft.setProgress(leftProgress);
        } else {
            // Right earbud
            rightProgress = 1000;
            progressBarRight.setProgress(rightProgress);
        }

        if (allowReconnect) startConnectionCheck();
        else {
            stopProgressTimer();
            dotHandler.removeCallbacks(dotsAnimation);
            updateCancelled = true;
        }


        averageProgress = (leftProgress / 2) + (rightProgress / 2);

        if (averageProgress == 1000) {
            // The check loop is removed here and in onDestroy, and A2DP is then reopened to the
            // peer address.
            handler.removeCallbacks(connectionCheck);
            showUpdateComplete();
            EarphoneUtils.connectA2dp(getActivity(), AppState.peerAddress);
        }
    }
}
