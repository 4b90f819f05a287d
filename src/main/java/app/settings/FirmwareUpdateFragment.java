/*
 * Checks a remote server for newer earbud firmware, downloads the image into app storage and
 * drives an over-the-air upgrade through the shared service held in ServiceActivity, with progress
 * shown in three dialogs. Network callbacks, the idle timer and the upgrade service all report
 * back by sending numbered messages to messageHandler, and its switch moves the screens between
 * checking, update-available, confirm, updating and error states. With dual firmware, the first
 * earbud to finish is disconnected, and a repeating check reconnects to the peer address before
 * the second transfer starts. Addresses, versions, battery levels and the upgrade flag are shared
 * through static AppState fields.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.activities.SearchingActivity;
import com.galvafen.melomania.activities.ServiceActivity;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.ui.MekerUpdatingBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventLogger;
import app.equalizer.preset.NetworkHelper;
import upgrade.UpdateError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdateFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView backButton;
    private FrameLayout updateNowButton;
    private TextView versionText;
    private LinearLayout currentIsNewLayout;
    private LinearLayout updateAvailableLayout;
    private LinearLayout checkingLayout;
    private TextView serverVersionText;
    private TextView chargeTipText;

    private Dialog confirmDialog;
    private Dialog updatingDialog;
    private Dialog errorDialog;

    private TextView targetVersionText;
    private TextView updatingTargetVersionText;
    private TextView yesUpdateText;
    private FrameLayout yesUpdateButton;
    private MekerUpdatingBar leftProgressBar;
    private MekerUpdatingBar rightProgressBar;
    private TextView updateStateText;
    private TextView updateStateSymbolText;
    private TextView warningText;
    private FrameLayout backToSearchingButton;
    private TextView errorTitleText;

    private WebView webView;

    private SpinKitView spinnerStep1;
    private SpinKitView spinnerStep2;
    private SpinKitView spinnerStep3;
    private ImageView checkIcon1;
    private ImageView checkIcon2;
    private ImageView checkIcon3;
    private TextView stepLabel1;
    private TextView stepLabel2;
    private TextView stepLabel3;

    /**
     * Set once the first earbud has finished and the peer is being reconnected; it gates
     * connectionCheckRunnable, onDeviceReadyCheck, onDeviceConnectionChanged and the reconnect in
     * error handling.
     */
    private boolean isMonitoring = false;
    /**
     * True until the first earbud of a dual update is done; onDeviceUpdated starts the peer
     * monitor only while it holds, and stops the timers once it is cleared.
     */
    private boolean isInitialState = true;
    /**
     * Computed in parseFirmwareResponse; an up-to-date earbud is shown as already finished and
     * skipped in startFirmwareTransfer.
     */
    private boolean leftUpToDate = false;
    private boolean rightUpToDate = false;
    /**
     * Chooses the two-bar, two-earbud flow over the single-bar flow; set in checkFirmwareVersion
     * from both installed versions.
     */
    private boolean isDualFirmware = false;
    private int backButtonVisibility = View.VISIBLE;
    /**
     * Bar values are on a 0–1000 scale, where 1000 means that earbud is done.
     */
    private int leftProgress = 0;
    private int rightProgress = 0;
    /**
     * The halves of both bars added together, so it reaches 1000 only when each bar is at 1000;
     * 1000 and 990 give 500 + 495 = 995.
     */
    private int combinedProgress = 0;
    /**
     * Set once the second earbud finishes, so the delayed calls to startFirmwareTransfer do not
     * start another transfer.
     */
    private boolean isUpdateStarted = false;
    private File firmwareFile = null;
    private long startTime = 0;

    /**
     * Lets the host activity receive messageHandler, so that the Bluetooth and upgrade events of
     * codes 0, 7 and 8, which this class never sends itself, can be routed into the fragment.
     */
    public interface HandlerRegistrar {
        void registerHandler(Handler handler);
    }

    private HandlerRegistrar host;

    /**
     * Created without an explicit looper, so it is bound to the thread that builds the fragment;
     * messages sent from the network callbacks and the timer thread are therefore handled there,
     * where touching the views is allowed.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Code 0 carries a BluetoothProfile connection state boxed in obj; it is used
                    // only while the peer earbud is being reconnected.
                    int connectionState = (int) msg.obj;
                    onDeviceReadyCheck(connectionState);
                    break;
                case 1:  // check server firmware version success
                    // Both texts show the left earbud's installed version as the starting point,
                    // followed by the server version.
                    serverVersionText.setText(getString(R.string.firmware_update_version)+" "+ latestFirmwareVersion);
                    targetVersionText.setText(getString(R.string.firmware_update_version)+" "+AppState.leftFirmwareVersion+
                            " → "+getString(R.string.firmware_update_version)+" "+ latestFirmwareVersion);
                    updatingTargetVersionText.setText(getString(R.string.firmware_update_version)+" "+AppState.leftFirmwareVersion+
                            " → "+getString(R.string.firmware_update_version)+" "+ latestFirmwareVersion);
                    checkingLayout.setVisibility(View.GONE);
                    updateAvailableLayout.setVisibility(View.VISIBLE);
                    currentIsNewLayout.setVisibility(View.GONE);
                    break;
                case 2:  // no update available or check failed
                    checkingLayout.setVisibility(View.GONE);
                    updateAvailableLayout.setVisibility(View.GONE);
                    currentIsNewLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:  // firmware download progress
                    int progress = msg.getData().getInt("progress");
                    yesUpdateText.setText(getString(R.string.firmware_update_downloading_process)+progress+"%");
                    break;
                case 4:  // firmware download finish
                    yesUpdateButton.setEnabled(true);
                    yesUpdateText.setText(getString(R.string.firmware_update_start_button));
                    break;
                case 5:  // error
                    // Code 5 is sent when the download fails; the partial or failed file is
                    // deleted so the next Update Now downloads it again.
                    dismissAllDialogs();
                    if(!errorDialog.isShowing()){
                        errorDialog.show();
                    }
                    if(firmwareFile != null) {
                        firmwareFile.delete();
                        firmwareFile = null;
                    }
                    if (ServiceActivity.service != null) {
                        ServiceActivity.service.abortUpgrade();
                        // While the peer is being monitored, the service link is dropped and
                        // re-opened to the peer address one second later, so that the reconnect
                        // check can resume.
                        if (isMonitoring){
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
                // Sent by IdleTimerTask after 120 seconds without progress; unlike code 5, it
                // keeps the downloaded file, so Try again can reuse it.
                case 6:  // no progress timeout
                    confirmDialog.dismiss();
                    updatingDialog.dismiss();
                    if(!errorDialog.isShowing()){
                        errorDialog.show();
                    }
                    if (ServiceActivity.service != null) {
                        ServiceActivity.service.abortUpgrade();
                    }
                    break;
                case 7:
                    // arg1 holds the upgrade event type and obj holds its payload;
                    // handleUpdateMessage decodes the pair.
                    int what = msg.arg1;
                    Object obj = msg.obj;
                    handleUpdateMessage(what, obj);
                    break;
                case 8:  // device connection event
                    // arg1 of 1 means connected; the address is read from the data bundle and
                    // defaults to an empty string.
                    boolean connection = (msg.arg1 == 1);
                    String address = msg.getData().getString("DeviceAddress", "");
                    onDeviceConnectionChanged(connection, address);
                    break;
                default:
                    break;
            }
        }
    };

    private Handler delayHandler = new Handler();
    /**
     * Runs every six seconds while monitoring to move the link from the finished earbud to its
     * peer. It drops the service link if it is still on deviceAddress. Unless aptX TWS+ is in use,
     * it also drops the headset and A2DP profiles of that earbud. If no earbud that matches the
     * name list is connected, it asks A2DP to connect the peer. Once the peer is the connected
     * device, or in TWS+ mode, it opens the service link to the peer. It then reschedules itself
     * until delayHandler's callbacks are removed.
     */
    private Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isMonitoring) {
                return;
            }
            if(ServiceActivity.service != null && ServiceActivity.service.getDevice() != null && ServiceActivity.service.getDevice().getAddress()
                    .contains(AppState.deviceAddress)){
                ServiceActivity.service.disconnect();
            }
            String[] headsetNames = new String[]{"MELOMANIA"};
            BluetoothDevice connectedDevice = EarphoneUtils.findConnectedDeviceByName(getActivity(), headsetNames);
            if (!AppState.aptxTwsPlusInUse){
                EarphoneUtils.disconnectHeadsetByAddress(getActivity(), AppState.deviceAddress);
                EarphoneUtils.disconnectA2dpByAddress(getActivity(), AppState.deviceAddress);
            }
            if (connectedDevice == null) {
                EarphoneUtils.connectA2dp(getActivity(), AppState.peerAddress);
            }
            // The connected device may be the finished earbud rather than the peer, so the service
            // link is opened only when the address matches peerAddress.
            if ((connectedDevice != null && connectedDevice.getAddress().contains(AppState.peerAddress)) || AppState.aptxTwsPlusInUse){
                ServiceActivity.service.connect(AppState.peerAddress);
            }
            delayHandler.postDelayed(this, 6*1000);
        }
    };

    /**
     * A disconnect event for the finished earbud during monitoring also drops both profiles of
     * AppState.connectionEventDevice, so that the earbud does not take back the audio link.
     */
    private void onDeviceConnectionChanged(boolean connected, String address) {
        if (!connected && isMonitoring && address.contains(AppState.deviceAddress)) {
            EarphoneUtils.disconnectHeadset(getActivity(), AppState.connectionEventDevice);
            EarphoneUtils.disconnectA2dp(getActivity(), AppState.connectionEventDevice);
        }
    }

    /**
     * When the peer reports connected, waits two seconds and then checks that the service really
     * points at the peer. It then leaves the initial state and aborts any old session, and after
     * five more seconds starts the second transfer. That is seven seconds in all from the connect
     * event.
     */
    private void onDeviceReadyCheck(int state) {
        if (state == BluetoothProfile.STATE_CONNECTED && isMonitoring) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(ServiceActivity.service != null && ServiceActivity.service.getDevice() != null &&
                            ServiceActivity.service.getDevice().getAddress().contains(AppState.peerAddress)) {
                        isInitialState = false;
                        ServiceActivity.service.abortUpgrade();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isUpdateStarted) {
                                    startFirmwareTransfer();
                                }
                            }
                        }, 5000);
                    }
                }
            }, 2000);

        }
    }

    /**
     * Runs on the Timer's own thread once a second; when no progress has been recorded for more
     * than 120000 ms, it posts the timeout error and stops itself and the dots animation.
     */
    private class IdleTimerTask extends TimerTask {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long diff = now - lastProgressTime;
            if (diff > 120*1000) {
                onIdleTimeout();
                stopIdleTimer();
                stepHandler.removeCallbacks(dotsRunnable);
            }
        }
    }

    private void onIdleTimeout() {
        messageHandler.sendEmptyMessage(6);
    }

    /**
     * Draws the three-stage indicator. Step 0 shows spinner one. Step 1 ticks stage one and spins
     * stage two. Step 2 ticks stages one and two and spins stage three. Step 3 ticks all stages.
     * Repeating the current step returns at once, and currentStep starts at -1, so the first call
     * always draws.
     */
    private void showUpdateStep(int step) {
        if (currentStep == step){
            return;
        }

        warningText.setVisibility(View.VISIBLE);
        currentStep = step;
        spinnerStep1.setVisibility(View.INVISIBLE);
        spinnerStep2.setVisibility(View.INVISIBLE);
        spinnerStep3.setVisibility(View.INVISIBLE);
        checkIcon1.setVisibility(View.INVISIBLE);
        checkIcon2.setVisibility(View.INVISIBLE);
        checkIcon3.setVisibility(View.INVISIBLE);

        // Only labels two and three are dimmed here; label one is never dimmed by this method.
        stepLabel2.setAlpha(0.5f);
        stepLabel3.setAlpha(0.5f);

        switch (step) {
            case 0:
                spinnerStep1.setVisibility(View.VISIBLE);
                break;
            case 1:
                checkIcon1.setVisibility(View.VISIBLE);
                spinnerStep2.setVisibility(View.VISIBLE);
                stepLabel2.setAlpha(1f);
                break;
            case 2:
                checkIcon1.setVisibility(View.VISIBLE);
                checkIcon2.setVisibility(View.VISIBLE);
                stepLabel2.setAlpha(1f);
                spinnerStep3.setVisibility(View.VISIBLE);
                stepLabel3.setAlpha(1f);
                break;
            case 3:
                checkIcon1.setVisibility(View.VISIBLE);
                stepLabel1.setAlpha(1f);
                checkIcon2.setVisibility(View.VISIBLE);
                stepLabel2.setAlpha(1f);
                checkIcon3.setVisibility(View.VISIBLE);
                stepLabel3.setAlpha(1f);
                break;
            default:
                break;
        }
    }

    /**
     * Answers processing steps 1 to 3 reported by the device with a positive confirmation for the
     * same step number; any other step is ignored.
     */
    private void applyStepAction(int step) {
        switch (step) {
            case 1:
            case 2:
            case 3:
                ServiceActivity.service.sendConfirmation(step, true);
                break;
            default:
                break;
        }
    }

    boolean isPaused = false;
    boolean isFinished = false;

    /**
     * Used for single-firmware updates: refreshing lastProgressTime resets the 120-second idle
     * window, and only the left bar is used.
     */
    private void setSingleProgress(int progress) {
        lastProgressTime = System.currentTimeMillis();
        leftProgressBar.setAniProgress(progress);
    }

    public FirmwareUpdateFragment() {
    }

    /**
     * The back button's visibility is chosen by whoever creates the fragment; bindMainViews still
     * hides it when the two earbud versions differ.
     */
    public FirmwareUpdateFragment(int backButtonVisibility) {
        super();
        this.backButtonVisibility = backButtonVisibility;
    }

    /**
     * After one second it stops the dots, shows the completed title and the back-to-searching
     * button and hides the warning. AppState.upgradeInProgress is cleared only after 2.5 seconds,
     * so other screens still see an upgrade in progress while the result is shown.
     */
    private void finishUpdateAnimation() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStateSymbolText.setText("");
                stepHandler.removeCallbacks(dotsRunnable);
                backToSearchingButton.setVisibility(View.VISIBLE);
                warningText.setVisibility(View.GONE);
                updateStateText.setText(getString(R.string.firmware_update_completed_title));
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppState.upgradeInProgress = false;
            }
        }, 2500);
    }

    /**
     * End of a single-firmware update: the idle timer and the dots animation are stopped first, so
     * that neither a timeout nor a tick can overwrite the completed state.
     */
    private void onUpdateComplete() {
        stopIdleTimer();
        stepHandler.removeCallbacks(dotsRunnable);
        finishUpdateAnimation();
    }

    /**
     * Called when one earbud of a dual update finishes, or when startFirmwareTransfer finds the
     * connected one already current. The last hex digit of the service's device address chooses
     * the bar: an address ending in B is 11, odd, so the left bar goes to 1000; an address ending
     * in A goes to the right bar. The first finished earbud starts the peer monitor. The second
     * stops the timers and marks the update as started. Completion requires both halves.
     */
    private void onDeviceUpdated() {
        showUpdateStep(3);
        String targetAddress = ServiceActivity.service.getDevice().getAddress();
        int checkAddress = Integer.valueOf(targetAddress.substring(targetAddress.length()-1), 16)%2;

        if (checkAddress != 0){ // left earbud updated
            leftProgress = 1000;
            leftProgressBar.setProgress(leftProgress);
        }
        else{
            rightProgress = 1000;
            rightProgressBar.setProgress(rightProgress);
        }

        if(isInitialState){
            startConnectionMonitor();
        }
        else{
            stopIdleTimer();
            stepHandler.removeCallbacks(dotsRunnable);
            isUpdateStarted = true;
        }

        combinedProgress = rightProgress/2 + leftProgress/2;
        if (combinedProgress == 1000) {
            // Both earbuds are done, so the repeating reconnect check is stopped before the
            // success event is logged with the versions AppState currently holds, and the peer's
            // audio is reconnected.
            delayHandler.removeCallbacks(connectionCheckRunnable);
            finishUpdateAnimation();
            logUpdateEvent(AppState.leftFirmwareVersion, AppState.rightFirmwareVersion);
            EarphoneUtils.connectA2dp(getActivity(), AppState.peerAddress);
        }
    }

    /**
     * Scales the reported progress by ten onto the bar's 0–1000 range, so 42.5 becomes 425; the
     * back-to-searching button is hidden while data flows.
     */
    private void updateSingleProgress(double progress) {
        AppState.upgradeInProgress = true;
        backToSearchingButton.setVisibility(View.GONE);
        setSingleProgress((int) (progress * 10));
    }

    /**
     * Up to 99 the indicator shows step 1, and above it step 2. The value is scaled by ten and
     * capped at 990, so 50 becomes 500 and 99.5 becomes 995 and then 990. A bar therefore reaches
     * 1000 only through onDeviceUpdated. Each update also refreshes lastProgressTime for the idle
     * timer.
     */
    private void updateDualProgress(double progress) {
        if (progress <= 99) {
            showUpdateStep(1);
        }
        else {
            showUpdateStep(2);
        }
        AppState.upgradeInProgress = true;

        progress *= 10;
        if (progress >= 990) {
            progress = 990;
        }
        String targetAddress = ServiceActivity.service.getDevice().getAddress();
        int checkAddress = Integer.valueOf(targetAddress.substring(targetAddress.length()-1), 16)%2;
        // an odd last address digit belongs to the left earbud
        if (checkAddress != 0){
            leftProgress = (int) progress;
            lastProgressTime = System.currentTimeMillis();
            leftProgressBar.setAniProgress(leftProgress);
        }
        else{
            rightProgress = (int) progress;
            lastProgressTime = System.currentTimeMillis();
            rightProgressBar.setAniProgress(rightProgress);
        }
        combinedProgress = rightProgress/2 + leftProgress/2;
        backToSearchingButton.setVisibility(View.GONE);
    }

    /**
     * Decodes code 7 messages by event type. The casts expect an Integer for types 1 and 2, a
     * Double for type 4 and an UpdateError for type 3; a payload of another type throws
     * ClassCastException.
     */
    private void handleUpdateMessage(int what, Object payload) {
        switch (what) {
            case 1: // processing step reported by the device
                applyStepAction((int) payload);
                break;
            case 4:  // overall progress
                if (isDualFirmware) {
                    updateDualProgress((double) payload);
                } else {
                    updateSingleProgress((double) payload);
                }
                break;
            case 0: // upgrade finished
                // startTime is reset on finish and on error, so the next transfer start records a
                // fresh time.
                this.startTime = 0;
                if (isDualFirmware) {
                    onDeviceUpdated();
                } else {
                    onUpdateComplete();
                }
                break;
            case 2: // transfer state, 0 marks the start of the data transfer
                int previousState = (int) payload;
                // Only the first start of a transfer is timed; later state changes to 0 keep the
                // time already stored.
                if (previousState == 0 && startTime == 0) {
                    startTime = SystemClock.elapsedRealtime();
                }
                break;
            case 3:
                UpdateError error = (UpdateError) payload;
                this.startTime = 0;
                dismissAllDialogs();
                // The error code is shown in hex in the title; the Yes button later restores the
                // plain title without a code.
                errorTitleText.setText(getString(R.string.firmware_update_error_title)+" ("+EarphoneUtils.formatUnsignedShortHex(error.getErrorCode())+")");
                errorDialog.show();
                break;
        }
    }

    /**
     * Returns the absolute path of the app-specific external folder for the given type, such as
     * the downloads folder used by downloadFirmware.
     */
    private String getDownloadDirectory(String directory) throws IOException {
        File downloadDirectory = getActivity()
                .getExternalFilesDir(directory);
        File existingDir = downloadDirectory;
        if (!downloadDirectory.mkdirs()) {
            existingDir.createNewFile();
        }

        return existingDir.getAbsolutePath();
    }

    /**
     * Starts or resumes a transfer with the file already downloaded. On the first pass of a dual
     * update, it fills in missing earbud addresses. An earbud that is already current is marked
     * done without sending data. Unless the update is already marked started, it flags the upgrade
     * and sends two negative confirmations. After 1.5 seconds it starts the upgrade with
     * firmwareFile.
     */
    private void startFirmwareTransfer() {
        showUpdateStep(0);
        BluetoothAdapter myBluetoothAdapter = ((BluetoothManager)getActivity().getSystemService(MelomaniaMainActivity.BLUETOOTH_SERVICE)).getAdapter();

        if (isInitialState && isDualFirmware){
            // An address shorter than two characters, such as an empty one, counts as unknown. The
            // connected earbud becomes deviceAddress, and the peer is another connected earbud in
            // TWS+ mode, or otherwise a bonded device whose upper-cased name matches. If several
            // match, the last one in the loop wins.
            if (AppState.deviceAddress.length()<2 || AppState.peerAddress.length()<2){
                AppState.deviceAddress = ServiceActivity.service.getDevice().getAddress();
                if (AppState.aptxTwsPlusInUse) {
                    for (String address : EarphoneUtils.getConnectedMelomaniaAddresses(getActivity())
                    ) {
                        if (!address.contains(AppState.deviceAddress)){
                            AppState.peerAddress = address;
                        }

                    }
                }
                else {
                    Set<BluetoothDevice> pairedDevices = myBluetoothAdapter.getBondedDevices();
                    for(BluetoothDevice device : pairedDevices){
                        if (device.getName() != null && device.getName().toUpperCase().contains("MELOMANIA") && !device.getAddress().contains(AppState.deviceAddress)){
                            AppState.peerAddress = device.getAddress();
                        }
                    }
                }
            }
        }

        String name = ServiceActivity.service.getDevice().getName();
        // The earbud's side is taken from " L" or " R" in its name; when that side is already
        // current, no data is sent to it and the flow moves on as if it had just finished.
        if ((name.contains(" L") && leftUpToDate) || (name.contains(" R") && rightUpToDate)){
            onDeviceUpdated();
        }

        // An up-to-date earbud leaves the initial state, so that onDeviceUpdated treats the next
        // finish as the last one and its bar is shown as full.
        if (leftUpToDate){
            isInitialState = false;
            leftProgress = 1000;
            leftProgressBar.setProgress(leftProgress);
            showUpdateStep(0);
        }
        if(rightUpToDate){
            isInitialState = false;
            rightProgress = 1000;
            rightProgressBar.setProgress(rightProgress);
            showUpdateStep(0);
        }

        if(!isUpdateStarted) {
            AppState.upgradeInProgress = true;
            ServiceActivity.service.sendConfirmation(1, false);
            ServiceActivity.service.sendConfirmation(4, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceActivity.service.startUpgrade(firmwareFile);
                }
            }, 1500);
        }
    }

    /**
     * Does nothing until a peer address is known. Otherwise, unless in TWS+ mode, it drops both
     * profiles of the current earbud, sets isMonitoring and runs the first reconnect check after
     * 10 seconds, which then repeats every six seconds.
     */
    private void startConnectionMonitor() {
        String address = AppState.peerAddress;
        if (address != null && address.length() > 0) {
            if(!AppState.aptxTwsPlusInUse) {
                EarphoneUtils.disconnectHeadsetByAddress(getActivity(), AppState.deviceAddress);
                EarphoneUtils.disconnectA2dpByAddress(getActivity(), AppState.deviceAddress);
            }
            isMonitoring = true;
            delayHandler.postDelayed(connectionCheckRunnable, 10000);
        }
    }
    private Timer progressTimer;
    private IdleTimerTask idleTimerTask;
    private long lastProgressTime;

    /**
     * The Timer thread is a daemon, so it does not keep the process alive; the window starts now
     * and the check runs at once and then every second.
     */
    private void startIdleTimer(){
        lastProgressTime = System.currentTimeMillis();
        progressTimer = new Timer(true);
        idleTimerTask = new IdleTimerTask();
        progressTimer.schedule(idleTimerTask, 0, 1000);
    }
    /**
     * Cancels the timer and its task and clears both references; it may be called when nothing is
     * running, including from the timer's own task.
     */
    private void stopIdleTimer(){
        if (progressTimer!=null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (idleTimerTask!=null) {
            idleTimerTask.cancel();
            idleTimerTask = null;
        }
    }

    private void dismissAllDialogs(){
        confirmDialog.dismiss();
        updatingDialog.dismiss();
        errorDialog.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen stays on for as long as the fragment lives, so a long transfer is not cut off
        // by sleep; onDestroy clears the flag.
        rootView = inflater.inflate(R.layout.fragment_firmware, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindMainViews(rootView);
        // All three dialogs are built before the version check starts, because messages 1 and 2
        // write into views that belong to the confirm and updating dialogs.
        createConfirmDialog();
        createUpdatingDialog();
        createErrorDialog();
        checkFirmwareVersion();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tears down every repeating job (the idle timer, the dots and the reconnect check) and
        // aborts any session; the one-off delayed posts made with new Handler() are not removed
        // here.
        stopIdleTimer();
        stepHandler.removeCallbacks(dotsRunnable);
        delayHandler.removeCallbacks(connectionCheckRunnable);
        if (ServiceActivity.service != null) {
            ServiceActivity.service.abortUpgrade();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ServiceActivity.service != null){
            ServiceActivity.service.setActive(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The transfer start time is saved only while a transfer is timed and is restored below
        // only when no newer time is already set.
        if (startTime != 0) {
            outState.putLong("START_TIME", startTime);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && this.startTime == 0 && savedInstanceState.containsKey("START_TIME")) {
            startTime = savedInstanceState.getLong("START_TIME");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            try {
                // The host is cast to the main activity class; any other host throws a
                // ClassCastException that is caught, so no handler is registered and no code 0, 7
                // or 8 messages arrive.
                host = (MelomaniaMainActivity) context;
                host.registerHandler(messageHandler);
            }
            catch (ClassCastException cce) {
            }
        }
    }

    private FirebaseAnalytics analytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    /**
     * Forwards the versions from before the update and the analytics instance from onCreate to
     * EventLogger.
     */
    private void logUpdateEvent(String oldLeftFirmwareVersion, String oldRightFirmwareVersion) {
        EventLogger.logFirmwareUpdated(oldLeftFirmwareVersion, oldRightFirmwareVersion,
                this.analytics);
    }

    private void bindMainViews(View rootView){

        // Back Button
        backButton = (ImageView) rootView.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);
        backButton.setVisibility(backButtonVisibility);

        // UpdateNow Button
        updateNowButton = (FrameLayout) rootView.findViewById(R.id.fl_update_now);
        updateNowButton.setOnClickListener(this);

        // Version text
        versionText = (TextView) rootView.findViewById(R.id.tv_version);
        // Shows both earbuds' installed versions and the app version on two lines.
        versionText.setText(getString(R.string.firmware_version)+" L "+AppState.leftFirmwareVersion+"  R "+AppState.rightFirmwareVersion+"\n"+
                getString(R.string.app_version)+" "+ EarphoneUtils.getAppVersionString(getActivity()));

        // Current is New page
        currentIsNewLayout = (LinearLayout) rootView.findViewById(R.id.ll_current_is_new);

        // Update Available page
        updateAvailableLayout = (LinearLayout) rootView.findViewById(R.id.ll_updataNow);

        // Checking page
        checkingLayout = (LinearLayout) rootView.findViewById(R.id.ll_checking);

        // Attention text
        serverVersionText = (TextView) rootView.findViewById(R.id.tv_serverVersion);
        chargeTipText = (TextView) rootView.findViewById(R.id.tv_charge_tip);

        // When the earbuds carry different versions, the back button is hidden whatever the
        // constructor chose, so this screen cannot be left that way.
        if (!AppState.leftFirmwareVersion.equals(AppState.rightFirmwareVersion)) {
            backButton.setVisibility(View.INVISIBLE);
        }
        // Either earbud at 10 or less blocks the update: with left at 10 and right at 80, the
        // button is disabled, greyed and the charging tip is shown.
        if (AppState.leftBatteryLevel <= 10 || AppState.rightBatteryLevel <=10) {
            updateNowButton.setEnabled(false);
            updateNowButton.setBackgroundResource(R.drawable.bordier_gradient_not_selected_black);

            chargeTipText.setVisibility(View.VISIBLE);
        }
    }

    private void checkFirmwareVersion(){
        // Dual firmware requires compareVersions to return 1 for both the left and the right
        // installed versions against the fixed version string.
        isDualFirmware = EarphoneUtils.compareVersions(AppState.leftFirmwareVersion, "1.0.14")==1
                && EarphoneUtils.compareVersions(AppState.rightFirmwareVersion, "1.0.14")==1;
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        // The saved device choice defaults to 1; id 1 picks the first model's info address and any
        // other id picks the second.
        int deviceId = mSharedPreferences.getInt("Select Device", 1);
        String firmwareInfoUrl = (deviceId == 1) ? "https://updates.vendor.example/?model=mplus" : "https://updates.vendor.example/?model=mtouch";
        NetworkHelper.getRequest(firmwareInfoUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is shown the same way as no update, by switching to the
                // current-is-new page.
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(parseFirmwareResponse(response)){
                    messageHandler.sendEmptyMessage(1);
                }
                else {
                    messageHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    String latestFirmwareVersion;
    String firmwareUrl;
    String releaseNotesUrl;

    /**
     * Reads the body on the network thread and takes the latest version, the image address and the
     * release-notes address, removing backslashes from both addresses so that "a\/b" becomes
     * "a/b". A JSON error is printed and parsing stops at the failing key. An earbud counts as up
     * to date unless compareVersions(latest, installed) returns 1. It returns true when at least
     * one earbud still needs the update.
     */
    private boolean parseFirmwareResponse(Response response) throws IOException {
        String content = response.body().string();
        try {
            JSONObject jsonObject = new JSONObject(content);
            latestFirmwareVersion = jsonObject.getString("Firmware_2_0");

            firmwareUrl = jsonObject.getString("URL_2_0");
            firmwareUrl = firmwareUrl.replace("\\","");
            releaseNotesUrl = jsonObject.getString("ReleaseNotes_URL_2_0");
            releaseNotesUrl = releaseNotesUrl.replace("\\","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        leftUpToDate = EarphoneUtils.compareVersions(latestFirmwareVersion, AppState.leftFirmwareVersion)!=1;
        rightUpToDate = EarphoneUtils.compareVersions(latestFirmwareVersion, AppState.rightFirmwareVersion)!=1;
        return !leftUpToDate || !rightUpToDate;
    }

    /**
     * Streams the image in 8 KB chunks into ota.bin and sends code 3 with the percentage after
     * each chunk. For example, 16384 of 65536 bytes gives 25. When the stream ends it sends code 4
     * if the HTTP status was successful and code 5 otherwise, and code 5 makes the handler delete
     * the file. firmwareFile is set before any data is written; the Yes button stays disabled
     * until code 4 arrives.
     */
    private void downloadFirmware() {
        NetworkHelper.getRequest(firmwareUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(5);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int len;
                InputStream is = null;
                FileOutputStream fos = null;
                byte[] fileReader = new byte[8192];
                long fileSize = 0;
                long fileSizeDownloaded = 0;

                try {
                    String downloadDir = getDownloadDirectory(Environment.DIRECTORY_DOWNLOADS);
                    is = response.body().byteStream();
                    fileSize = response.body().contentLength();
                    firmwareFile = new File(downloadDir, "ota.bin");
                    fos = new FileOutputStream(firmwareFile);
                    while ((len = is.read(fileReader, 0, fileReader.length)) != -1) {
                        fos.write(fileReader, 0, len);

                        fileSizeDownloaded += len;
                        int percent = (int) (1.0f * fileSizeDownloaded / fileSize * 100);
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt("progress", percent);
                        message.what = 3;
                        message.setData(data);
                        messageHandler.sendMessage(message);
                    }
                    fos.flush();
                    if (response.isSuccessful()) {
                        messageHandler.sendEmptyMessage(4);
                    }
                    else {
                        messageHandler.sendEmptyMessage(5);
                    }
                } catch (IOException e) {
                    // A failed read or folder: the error message, as for a failed request.
                    messageHandler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * A bottom sheet as wide as the screen that cannot be cancelled, so it closes only through its
     * Try again, troubleshooting or cancel buttons.
     */
    private void createErrorDialog(){
        errorDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_firmware_error, null);
        errorDialog.setContentView(content);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        content.setLayoutParams(layoutParams);
        errorDialog.setCancelable(false);

        Window dialogWindow = errorDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        bindErrorDialogViews();
    }

    private void bindErrorDialogViews(){

        errorTitleText = (TextView) errorDialog.findViewById(R.id.tv_error_title);

        // try again
        View tryAgainButton = errorDialog.findViewById(R.id.fl_try_again);
        tryAgainButton.setOnClickListener(this);

        // troubleshooting
        View troubleshootingButton = errorDialog.findViewById(R.id.fl_troubleshooting);
        troubleshootingButton.setOnClickListener(this);

        View cancel = errorDialog.findViewById(R.id.tv_bt_cancel_error);
        cancel.setOnClickListener(this);
    }

    /**
     * Built like the error sheet; its Yes button stays disabled while a download is running.
     */
    private void createConfirmDialog(){
        confirmDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_firmware_confirm, null);
        confirmDialog.setContentView(content);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        content.setLayoutParams(layoutParams);
        confirmDialog.setCancelable(false);

        Window dialogWindow = confirmDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        bindConfirmDialogViews();
    }

    private void bindConfirmDialogViews(){

        // Yes update button
        yesUpdateText = (TextView) confirmDialog.findViewById(R.id.tv_yes_update);

        yesUpdateButton = (FrameLayout) confirmDialog.findViewById(R.id.fl_yes_update);

        confirmDialog.findViewById(R.id.fl_yes_update).
                setOnClickListener(this);

        View cancel = confirmDialog.findViewById(R.id.tv_bt_cancel);
        cancel.setOnClickListener(this);

        targetVersionText = (TextView) confirmDialog.findViewById(R.id.tv_versionto);

    }

    /**
     * Fills the whole screen and cannot be cancelled, so the user cannot leave in the middle of a
     * transfer except through back to searching, which appears after completion or when progress
     * stops.
     */
    private void createUpdatingDialog(){
        updatingDialog = new Dialog(getActivity(), R.style.FullDialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_firmware_updating, null);
        updatingDialog.setContentView(content);
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        content.setLayoutParams(layoutParams);
        updatingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        updatingDialog.setCancelable(false);

        Window dialogWindow = updatingDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        bindUpdatingDialogViews();
    }

    private void bindUpdatingDialogViews(){

        warningText = (TextView) updatingDialog.findViewById(R.id.tv_waring);
        warningText.setVisibility(View.VISIBLE);

        // state text
        updateStateText = (TextView) updatingDialog.findViewById(R.id.tv_update_state);
        updateStateSymbolText = (TextView) updatingDialog.findViewById(R.id.tv_update_state_symbol);

        backToSearchingButton = (FrameLayout) updatingDialog.findViewById(R.id.fl_back_to_searching);
        backToSearchingButton.setOnClickListener(this);

        // target version
        updatingTargetVersionText = (TextView) updatingDialog.findViewById(R.id.tv_versionto);

        // progress bar left
        leftProgressBar = (MekerUpdatingBar) updatingDialog.findViewById(R.id.progressBar_left);

        // progress bar right
        rightProgressBar = (MekerUpdatingBar) updatingDialog.findViewById(R.id.progressBar_right);

        // web view
        webView = (WebView) updatingDialog.findViewById(R.id.web_view);
        // JavaScript is enabled for the release-notes page, links stay inside the WebView through
        // the default WebViewClient, and text is shown at 70 percent size.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setTextZoom(70);

        spinnerStep1 = (SpinKitView) updatingDialog.findViewById(R.id.spin_kit1);
        spinnerStep2 = (SpinKitView) updatingDialog.findViewById(R.id.spin_kit2);
        spinnerStep3 = (SpinKitView) updatingDialog.findViewById(R.id.spin_kit3);
        checkIcon1 = (ImageView) updatingDialog.findViewById(R.id.iv_check1);
        checkIcon2 = (ImageView) updatingDialog.findViewById(R.id.iv_check2);
        checkIcon3 = (ImageView) updatingDialog.findViewById(R.id.iv_check3);
        stepLabel1 = (TextView) updatingDialog.findViewById(R.id.tv_step1);
        stepLabel2 = (TextView) updatingDialog.findViewById(R.id.tv_step2);
        stepLabel3 = (TextView) updatingDialog.findViewById(R.id.tv_step3);
    }

    /**
     * Starts at -1 so that the first showUpdateStep call, with step 0, is never skipped.
     */
    int currentStep = -1;
    Handler stepHandler = new Handler();
    /**
     * Cycles the title through one, two and three dots once a second and repeats until removed.
     * The first run is posted on messageHandler, and every later tick is queued on stepHandler,
     * where the removeCallbacks calls look for it.
     */
    Runnable dotsRunnable = new Runnable() {
        int i = 0;
        @Override
        public void run() {
            switch (++i){
                case 1:
                    updateStateText.setText(getString(R.string.firmware_update_updating_title));
                    updateStateSymbolText.setText(".");
                    break;
                case 2:
                    updateStateText.setText(getString(R.string.firmware_update_updating_title));
                    updateStateSymbolText.setText("..");
                    break;
                case 3:
                    updateStateText.setText(getString(R.string.firmware_update_updating_title));
                    updateStateSymbolText.setText("...");
                    i = 0;
                    break;
            }
            stepHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_setting:
                ServiceActivity.service.abortUpgrade();
                // Any session is aborted before the fragment is replaced by the settings screen.
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                break;
            case R.id.fl_update_now:
                confirmDialog.show();
                // With no file yet, the Yes button is disabled and shows 0% while the download
                // runs; a file kept from an earlier try is reused without downloading again.
                if (firmwareFile == null) {
                    yesUpdateButton.setEnabled(false);
                    yesUpdateText.setText(getString(R.string.firmware_update_downloading_process) + "0%");
                    downloadFirmware();
                } else {
                    yesUpdateText.setText(getString(R.string.firmware_update_start_button));
                }
                break;
            case R.id.fl_yes_update:
                // Without a downloaded file, Yes does nothing. With one, any old session is
                // aborted, the release notes load, the idle timer and dots start, and then the
                // transfer begins.
                if (firmwareFile != null) {

                    ServiceActivity.service.abortUpgrade();

                    dismissAllDialogs();
                    updatingDialog.show();

                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    webView.setScrollbarFadingEnabled(false);
                    webView.loadUrl(releaseNotesUrl);

                    startIdleTimer();
                    messageHandler.post(dotsRunnable);
                    startFirmwareTransfer();

                    errorTitleText.setText(getString(R.string.firmware_update_error_title));
                } else {
                    return;
                }
                break;
            case R.id.fl_try_again:
                // Try again resets both bars to zero and goes back to the confirm sheet; whether a
                // new download is needed depends on whether the error path deleted the file.
                leftProgressBar.setProgress(0);
                rightProgressBar.setProgress(0);

                ServiceActivity.service.abortUpgrade();

                dismissAllDialogs();
                confirmDialog.show();

                targetVersionText.setText(getString(R.string.firmware_update_version)+" "+AppState.leftFirmwareVersion+
                        " → "+getString(R.string.firmware_update_version)+" "+ latestFirmwareVersion);
                updatingTargetVersionText.setText(getString(R.string.firmware_update_version)+" "+AppState.leftFirmwareVersion+
                        " → "+getString(R.string.firmware_update_version)+" "+ latestFirmwareVersion);
                break;
            case R.id.fl_troubleshooting:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://support.vendor.example");
                startActivity(intent);
                break;
            case R.id.tv_bt_cancel:
            case R.id.tv_bt_cancel_error:
                ServiceActivity.service.abortUpgrade();
                // Cancelling also stops the idle timer, so that a later timeout does not reopen
                // the error sheet.
                stopIdleTimer();

                dismissAllDialogs();
                break;
            case R.id.fl_back_to_searching:
                ServiceActivity.service.abortUpgrade();
                dismissAllDialogs();

                Intent intent2 = new Intent(getActivity(), SearchingActivity.class);
                // The searching screen opens with state 0, and the host activity is finished so
                // that it is not left behind this screen.
                intent2.putExtra("state", 0);
                startActivity(intent2);
                getActivity().finish();
                break;
        }
    }
}
