/*
 * Runs the main earphone screen: four bottom buttons swap the Hub, Equaliser, Settings and More
 * fragments into one content area, and Gaia service messages arrive through onGaiaMessage. A
 * connection state of 2 starts three self-reposting pollers that ask the static controller for
 * data, and a state of 0 stops them and schedules a reconnect. Controller callbacks, chiefly
 * onDeviceInfoReceived, copy the earbud report into the static AppState fields, upload a device
 * record to the Firebase database and choose among the update, new-firmware and hub-mode dialogs.
 * Fragments get events through the one Handler they register. Location fixes are written to
 * preferences and the database.
 */
package com.galvafen.melomania.activities;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AudioModeFragment;
import app.settings.FeedbackSubmitFragment;
import app.settings.FirmwareUpdateFragment;
import app.settings.HubFragment;
import app.settings.MoreFragment;
import app.settings.SettingsFragment;
import app.settings.TransparencyFragment;

import equalizer.EqualizerFragment;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.EqualizerState;
import com.galvafen.melomania.R;
import analytics.EventLogger;
import analytics.UserPropertyLogger;
import app.equalizer.preset.DataChangeListener;
import app.equalizer.preset.DeviceDataLoader;
import app.equalizer.preset.NetworkHelper;
import app.equalizer.preset.UserProfileLoader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import control.EqualizerController;
import bluetooth.BluetoothReceiver;
import bluetooth.LocationMonitor;
import gaia.GaiaPayload;

/**
 * Main Melomania control activity.
 * Hosts tabbed fragments: Hub, Equalizer, Settings and More.
 * Manages Bluetooth state, polling, firmware update prompts and analytics.
 */
public class MelomaniaMainActivity extends ServiceActivity implements
        View.OnClickListener,
        EqualizerController.ControllerListener,
        FirmwareUpdateFragment.HandlerRegistrar,
        AudioModeFragment.HandlerHost,
        TransparencyFragment.HandlerRegistrar,
        FeedbackSubmitFragment.BackToMenuListener,
        LocationMonitor.Listener,
        BluetoothReceiver.ReceiverListener,
        DataChangeListener,
        dagger.hilt.internal.GeneratedComponentManager<Object> {

    /**
     * Log tag for the fragment-switching warning; other log calls in this class pass their own
     * tags.
     */
    private final String tag = "MelomaniaMainActivity";

    private BluetoothReceiver bluetoothReceiver;
    private LocationMonitor locationMonitor;

    /**
     * Static, so it outlives this instance; onGaiaConnected replaces it on each Gaia connection.
     * The pollers and packet case 3 of onGaiaMessage call it with no null check, so a controller
     * must exist before polling starts.
     */
    public static EqualizerController controller;
    /**
     * The one fragment-side receiver of forwarded events; each registerHandler call replaces the
     * previous one. It stays null until a fragment registers, and every send below checks for null
     * first.
     */
    private Handler messageHandler;
    /**
     * Set to this instance in onCreate.
     */
    public static Activity currentActivity;

    /**
     * Hub, Settings and More are built once per instance and reused on each tab tap; the Equaliser
     * fragment is rebuilt on each tap.
     */
    private HubFragment hubFragment = new HubFragment();
    private EqualizerFragment equalizerFragment = new EqualizerFragment();
    private SettingsFragment settingsFragment = new SettingsFragment();
    private MoreFragment moreFragment = new MoreFragment();
    private LinearLayout hubButton;
    private LinearLayout equalizerButton;
    private LinearLayout settingsButton;
    private LinearLayout moreButton;
    private Dialog hubModeDialog;
    private Dialog updateDialog;
    private Dialog newFirmwareDialog;
    private Dialog enforceUpdateDialog;
    private Intent searchIntent;

    /**
     * A one-element array, so the delayed runnable in playMuteSound can read the id that load()
     * returned.
     */
    private int[] muteSoundId = new int[1];
    private SoundPool soundPool;

    /**
     * Debounce flag shared by tab taps and the back key; unlockClickRunnable clears it 300 ms
     * after it is set.
     */
    private boolean clickLocked = false;
    private int reconnectAttempts = 0;
    /**
     * Counts reports whose left and right audio modes differ. Counts 0, 1 and 2 only increment, so
     * the fourth mismatched report, at count 3, shows the hub-mode dialog.
     */
    private int hubWarningCount = 0;
    /**
     * Counts reports with matching, known versions. The fetched firmware JSON is checked from the
     * fourth such report on, once it has arrived.
     */
    private int firmwareCheckCount = 0;
    private FirebaseAnalytics analytics;
    /**
     * Stays empty until the network callback stores the response body. That callback runs off the
     * main thread, and onDeviceInfoReceived reads this on the main thread.
     */
    private String firmwareJson = "";
    /**
     * Most recent fix from the location monitor, reused when the device disconnects.
     */
    private Location lastLocation;
    /**
     * Set by the first device-info report and never cleared here; the six-second fallback in
     * onResume checks it.
     */
    boolean deviceConnected = false;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the activity. It also carries the delayed reconnectRunnable.
     */
    private final Handler unlockHandler = new Handler();
    private final Runnable unlockClickRunnable = new Runnable() {
        @Override
        public void run() {
            clickLocked = false;
        }
    };

    /**
     * Tries at most two reconnects in this activity's lifetime. Nothing here resets
     * reconnectAttempts. No reconnect is made while AppState.upgradeInProgress is set.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (reconnectAttempts < 2) {
                reconnectAttempts++;
                if (BaseActivity.service != null && !AppState.upgradeInProgress) {
                    BaseActivity.service.reconnect();
                }
            }
        }
    };

    //PERIODIC CHECK VARIABLES
    private final Handler statusPollHandler = new Handler(Looper.getMainLooper());
    /**
     * All three pollers post to the main looper, so requests and the AppState reads they trigger
     * stay on the UI thread.
     */
    private final Handler levelPollHandler = new Handler(Looper.getMainLooper());
    private final Handler batteryPollHandler = new Handler(Looper.getMainLooper());

    /**
     * Null fragments and fragments that isVisible() rejects are skipped. Others replace the content area
     * with a fade animation.
     */
    private void showFragment(Fragment fragment) {
        /* Only display a non-null fragment that isVisible() doesn't reject. */
        if (fragment == null || fragment.isVisible()) {
            // A fragment that isVisible() reports as shown returns quietly; only a null one is
            // logged.
            if (fragment == null) {
                Log.w(tag, "No fragment to display, fragment is null.");
            }
            return;
        }

        /* A fragment transaction is used to change fragments. */
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Enter and exit fade animators; they must be set before replace() to apply to it.
        fragmentTransaction.setCustomAnimations(R.animator.fragment_fadin, R.animator.fragment_fadout);
        // Replace removes whatever fragment is in the content area, including one pushed by a
        // dialog.
        fragmentTransaction.replace(R.id.fragment_content, fragment);
        // The commit is asynchronous and never added to the back stack, so the back key in
        // onKeyDown does not step back through tab switches.
        fragmentTransaction.commit();
    }

    /**
     * Each poller re-posts itself after it runs, so it keeps running until handleState(0) or
     * onDestroy removes it. removeCallbacks drops every queued copy of the Runnable. The request is
     * skipped, but the loop continues, while AppState.upgradeInProgress is set.
     */
    private final Runnable batteryPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppState.upgradeInProgress) {
                // Code 3 goes to the controller every 2 seconds. The status code 2 repeats every 5
                // seconds, and code 4 every 2 seconds.
                controller.requestData(3);
            }
            batteryPollHandler.postDelayed(this, 2000);
        }
    };

    private final Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppState.upgradeInProgress) {
                controller.requestData(2);
            }
            statusPollHandler.postDelayed(this, 5000);
        }
    };

    private final Runnable levelPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AppState.upgradeInProgress) {
                controller.requestData(4);
            }
            levelPollHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Set only by the enforced-update dialog. Once true, onClick ignores every tab tap for the
     * rest of this instance.
     */
    private boolean updateRequested = false;
    /**
     * Any message delivered to this handler opens the new-firmware dialog. It is bound to the
     * looper of the thread that builds the activity.
     */
    Handler reconnectHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNewFirmwareDialog();
        }
    };

    /**
     * Connecting only posts the pollers.
     */
    private void startPolling() {
        postPollers();
    }

    private void fetchFirmwareInfo() {
        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        // The stored model index defaults to 1. Index 1 selects the first model's firmware query,
        // and any other value selects the second.
        int deviceIndex = pref.getInt("Select Device", 1);
        String url = deviceIndex == 1
                ? "https://otaupgrades.example/?model=mplus"
                : "https://otaupgrades.example/?model=mtouch";

        // The request is asynchronous. On failure firmwareJson stays empty, and the firmware-JSON
        // check in onDeviceInfoReceived never runs.
        NetworkHelper.getRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stores the raw body; parsing is left to checkFirmware.
                firmwareJson = response.body().string();
            }
        });
    }

    private void openSearching() {
        // This screen finishes before the searching screen starts, and that screen gets the extra
        // "state" set to 0.
        finish();
        searchIntent = new Intent(this, SearchingActivity.class);
        searchIntent.putExtra("state", 0);
        startActivity(searchIntent);
    }

    /**
     * Kept across calls, so a failed parse reuses the previous version string.
     */
    private String versionStr;

    private boolean firmwareOutdated = false;

    /**
     * Returns true only when compareVersions reports 1 for the "Firmware_2_0" value against
     * AppState.leftFirmwareVersion. If the JSON can't be parsed or lacks that key, versionStr keeps its
     * earlier value, which is null on the first call.
     */
    private boolean checkFirmware(String firmwareJson) {
        try {
            JSONObject root = new JSONObject(firmwareJson);
            versionStr = root.getString("Firmware_2_0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any result from compareVersions other than 1, including 0 and -1, sets firmwareOutdated.
        firmwareOutdated = EarphoneUtils.compareVersions(versionStr, AppState.leftFirmwareVersion) != 1;
        return !firmwareOutdated;
    }

    /**
     * Builds the device record in the Firebase database at most once per activity lifetime.
     * AppState.deviceInfoUploaded is the once-only flag, and onDestroy clears it.
     */
    private void uploadDeviceInfo() {
        // The flag is set before the signed-in-user check, so a run with no user still uses up the
        // single chance until onDestroy clears it.
        if (AppState.deviceInfoUploaded) return;
        AppState.deviceInfoUploaded = true;
        if (AppState.auth == null || AppState.auth.getCurrentUser() == null)
            return;
        //Check device list

        final String macAddress = AppState.deviceAddress.replaceAll(":", "").toLowerCase();

        // Reads the signed-in user's devices node asynchronously; the device record below is
        // written without waiting for it.
        AppState.database.child("users").child(AppState.auth.getCurrentUser().getUid()).child("devices").get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.database.DataSnapshot> task) {
                if (task.isSuccessful()) {
                    // Rebuilds the map from its toString text by removing braces, equals signs and
                    // spaces. For example, "{0123456789ab=true, ba9876543210=x}" becomes
                    // "0123456789abtrue,ba9876543210x", and splitting on commas gives one entry
                    // per device. A missing node prints as "null".
                    AppState.userDeviceIds = String.valueOf(task.getResult().getValue()).replaceAll("\\{|\\}|=| |", "").split(",");
                    Map<String, Object> updateDeviceList = new HashMap<>();

                    for (int i = 0; i < AppState.userDeviceIds.length; i++) {
                        if (!AppState.userDeviceIds[i].equals("null")) {
                            // The first 12 characters are the key, and the rest is the value; an
                            // entry of exactly 12 characters gets "true".
                            updateDeviceList.put(AppState.userDeviceIds[i].substring(0, 12), AppState.userDeviceIds[i].length() > 12 ? AppState.userDeviceIds[i].substring(12) : "true");
                        }
                    }

                    // The check runs against the raw printed map, so an address already present
                    // anywhere in it is not added again.
                    if (!String.valueOf(task.getResult().getValue()).contains(macAddress)) {
                        updateDeviceList.put(macAddress, "true");
                    }

                    Map<String, Object> deviceUpdate = new HashMap<>();
                    deviceUpdate.put("devices", updateDeviceList);
                    deviceUpdate.put("email", AppState.auth.getCurrentUser().getEmail());
                    // updateChildren sets the devices child to the rebuilt map and the email
                    // beside it, leaving the user's other children as they are.
                    AppState.database.child("users").child(AppState.auth.getUid()).updateChildren(deviceUpdate);
                } else {
                    Log.e("firebase", "Error getting data", task.getException());
                }
            }
        });

        Map<String, Object> childUpdates = new HashMap<>();
        // A device name containing " L" reports the left earbud's firmware; any other name reports
        // the right one.
        childUpdates.put("firmware_version", BaseActivity.service.getDevice().getName().contains(" L") ? AppState.leftFirmwareVersion : AppState.rightFirmwareVersion);
        childUpdates.put("mac_address", macAddress);
        childUpdates.put("model", BaseActivity.service.getDevice().getName());
        AppState.database.child("devices").child(macAddress).updateChildren(childUpdates);

        // Reads the record back to fill in a first-seen date only when none is stored.
        AppState.database.child("devices").child(macAddress).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.database.DataSnapshot> task) {
                if (task.isSuccessful()) {
                    String length = String.valueOf(task.getResult().child("date").getValue());

                    // A missing date prints as "null", 4 characters, so it gets today's date; a
                    // stored "dd/MM/yyyy" date is 10 characters and is kept.
                    if (length.length() < 6) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date resultdate = new Date(System.currentTimeMillis());
                        AppState.database.child("devices").child(macAddress).child("date").setValue(sdf.format(resultdate));
                    }
                } else {
                    Log.e("firebase", "Error getting data", task.getException());
                }
            }
        });
    }

    /**
     * Both are built in onCreate; onResume registers the receiver and starts the monitor.
     */
    private void initBluetooth() {
        bluetoothReceiver = new BluetoothReceiver(this);
        locationMonitor = new LocationMonitor(this, this);
    }

    private void initViews() {
        hubButton = findViewById(R.id.ll_bt_hub);
        hubButton.setOnClickListener(this);
        equalizerButton = findViewById(R.id.ll_bt_equalizer);
        equalizerButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.ll_bt_setting);
        settingsButton.setOnClickListener(this);
        moreButton = findViewById(R.id.ll_bt_more);
        moreButton.setOnClickListener(this);
        // The initial Hub fragment goes in without animation and without the back stack.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_content, hubFragment);
        transaction.commit();
    }

    /**
     * Marks the pair guide and the selected model's guide as read. Index 1 writes the first
     * model's key, and any other index writes the second.
     */
    private void saveGuideFlags() {
        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int deviceIndex = pref.getInt("Select Device", 1);
        String deviceKey = deviceIndex == 1 ? "isReadProGuide" : "isReadTouchGuide";
        editor.putBoolean(deviceKey, true);
        editor.putBoolean("isReadPairGuide", true);
        editor.apply();
    }

    private void logEvent(String screenName) {
        EventLogger.logEvent(screenName, analytics);
    }

    private void logUserProperties() {
        UserPropertyLogger.updateAllProperties(analytics,this);
    }

    private void playMuteSound(){
        // One stream is enough for the single mute clip.
        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        int muteSound = R.raw.mute_sound;
        //assigning the mute sound
        muteSoundId[0] = soundPool.load(this, muteSound, 1);

        // load() is asynchronous, so playback is delayed 1 second to give loading time to finish.
        Handler pollPromptHandler = new Handler();
        pollPromptHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(muteSoundId[0], 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }, 1000);
    }

    /**
     * Only states 2 and 0 do anything; other values are ignored.
     */
    private void handleState(int newState) {
        // 2: connected
        if (newState == 2) {
            // Clearing the preset index lets onDeviceIndexChanged take the next reported index.
            resetDeviceIndex();
            startPolling();
            // Reads the service device with no null check, so it needs a bound service.
            AppState.connectedDevice = BaseActivity.service.getDevice();
        }

        // 0: disconnected
        if (newState == 0) {
            clearState();
            stopPollers();
            // The reconnect goes on unlockHandler 2.5 seconds later, and reconnectRunnable's
            // two-attempt cap applies.
            unlockHandler.postDelayed(reconnectRunnable, 2500);
        }
    }

    private void resetDeviceIndex() {
        AppState.currentPresetIndex = -1;
    }

    /**
     * Every tab is dimmed to 0.3, and each caller then raises its own button back to 1.0.
     */
    private void dimButtons() {
        hubButton.setAlpha(0.3f);
        equalizerButton.setAlpha(0.3f);
        settingsButton.setAlpha(0.3f);
        moreButton.setAlpha(0.3f);
    }

    private void clearState() {

    }

    /**
     * The status is asked first: the first report uploads the device record (uploadDeviceInfo),
     * and only the status carries the earbuds' address and firmware.
     */
    private void postPollers() {
        // A running poller is restarted, not doubled; a destroyed screen starts none.
        if (isDestroyed()) return;
        // Removing first means a second connect restarts the three loops instead of running two
        // copies of each.
        stopPollers();
        // post() queues each poller for the next loop pass, so the first requests go out at once.
        statusPollHandler.post(statusPollRunnable);
        batteryPollHandler.post(batteryPollRunnable);
        levelPollHandler.post(levelPollRunnable);
    }

    /** Drops every queued run of the three pollers. */
    private void stopPollers() {
        batteryPollHandler.removeCallbacks(batteryPollRunnable);
        statusPollHandler.removeCallbacks(statusPollRunnable);
        levelPollHandler.removeCallbacks(levelPollRunnable);
    }

    private void showHubModeDialog() {
        // Each dialog is built and shown only while its field is null. None of the four fields is
        // reset, so each dialog appears at most once per instance.
        if (hubModeDialog == null) {
            hubModeDialog = new Dialog(this, R.style.BDAlertDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_audio_mode, null);
            // Not cancelable, so only the dialog's own buttons dismiss it.
            hubModeDialog.setCancelable(false);
            hubModeDialog.setContentView(dialogView);
            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            // The width is the screen width divided by 1.4; for example, a 1080-pixel screen gives
            // 771 pixels.
            int W = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);
            layoutParams.width = W;
            dialogView.setLayoutParams(layoutParams);

            hubModeDialog.findViewById(R.id.tv_bt_on).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The two buttons open the audio-mode screen with true or false as its
                    // argument.
                    EarphoneUtils.replaceFragmentSlideRight(transaction, new AudioModeFragment(true));
                    hubModeDialog.dismiss();
                }
            });
            hubModeDialog.findViewById(R.id.tv_bt_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    EarphoneUtils.replaceFragmentSlideRight(transaction, new AudioModeFragment(false));
                    hubModeDialog.dismiss();
                }
            });

            Window window = hubModeDialog.getWindow();
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            // Showing a dialog on a finishing activity's window would fail, so it is skipped then.
            if (!isFinishing()) hubModeDialog.show();
        }
    }

    private void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new Dialog(this, R.style.BDAlertDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_update, null);
            updateDialog.setCancelable(false);
            updateDialog.setContentView(dialogView);
            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            int W = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);
            layoutParams.width = W;
            dialogView.setLayoutParams(layoutParams);

            updateDialog.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    EarphoneUtils.replaceFragmentSlideRight(transaction, new FirmwareUpdateFragment());
                    updateDialog.dismiss();
                }
            });

            Window window = updateDialog.getWindow();
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing()) updateDialog.show();
        }
    }

    private void showNewFirmwareDialog() {
        if (newFirmwareDialog == null) {
            newFirmwareDialog = new Dialog(this, R.style.BDAlertDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_new_firmware, null);
            newFirmwareDialog.setCancelable(false);
            newFirmwareDialog.setContentView(dialogView);
            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            int W = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);
            layoutParams.width = W;
            dialogView.setLayoutParams(layoutParams);

            // Declining only dismisses; the field keeps the dialog, so it will not show again in
            // this instance.
            newFirmwareDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newFirmwareDialog.dismiss();
                }
            });
            newFirmwareDialog.findViewById(R.id.tv_dialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    EarphoneUtils.replaceFragmentSlideRight(transaction, new FirmwareUpdateFragment());
                    newFirmwareDialog.dismiss();
                }
            });

            Window window = newFirmwareDialog.getWindow();
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing()) newFirmwareDialog.show();
        }
    }


    private void showEnforceUpdateDialog() {
        if (enforceUpdateDialog == null) {
            enforceUpdateDialog = new Dialog(this, R.style.BDAlertDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_update_enforce, null);
            enforceUpdateDialog.setCancelable(false);
            enforceUpdateDialog.setContentView(dialogView);
            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            int W = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);
            layoutParams.width = W;
            dialogView.setLayoutParams(layoutParams);

            enforceUpdateDialog.findViewById(R.id.tv_bt_go_to_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locks every tab until this instance ends, with Settings shown as selected.
                    updateRequested = true;
                    dimButtons();
                    settingsButton.setAlpha(1.0f);
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    // This path passes 4 to the update fragment, unlike the optional update
                    // dialogs.
                    EarphoneUtils.replaceFragmentSlideRight(transaction, new FirmwareUpdateFragment(4));
                    enforceUpdateDialog.dismiss();
                }
            });
            Window window = enforceUpdateDialog.getWindow();
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing()) enforceUpdateDialog.show();
        }
    }

    private void requestLocation(Context activity) {
        // Device data loads only when the profile loader reports ready, and this activity is the
        // DataChangeListener for the result.
        Boolean isReady = UserProfileLoader.loadUserProfile(activity);
        if (isReady) {
            DeviceDataLoader deviceDataLoader = new DeviceDataLoader();
            deviceDataLoader.loadWithListener(activity, MelomaniaMainActivity.this);
        }
    }

    @Override
    public void registerHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public boolean sendData(byte[] data) {
        // Logs each outgoing packet as hex, and returns false with no service bound; otherwise it
        // returns the service's send result.
        Log.d("sendG", EarphoneUtils.bytesToHexString(data));
        return BaseActivity.service!=null&&BaseActivity.service.sendPacket(data);
    }

    public void registerBluetoothReceiver() {
        // Listens for A2DP connection changes and adapter on/off changes. This is called on every
        // onResume, and any registration exception is swallowed.
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Notifies the registered fragment handler with what 8, arg1 0. onDeviceConnected sends the
     * same message with arg1 1. The searching screen replaces this activity when not logged in.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        AppState.connectionEventDevice = device;
        if (messageHandler != null){
            Message msg = new Message();
            msg.what = 8;
            msg.arg1 = 0;
            msg.setData(new Bundle());
            // A null device is sent as an empty address.
            msg.getData().putString("DeviceAddress", device == null ? "" : device.getAddress());
            messageHandler.sendMessage(msg);
        }

        // Saves the last fix to the database and preferences on disconnect, the same write as in
        // onLocationChanged.
        if (lastLocation!=null) {

            if (AppState.auth != null && BaseActivity.service != null) {
                AppState.database.child("devices").child(BaseActivity.service.getDevice().getAddress().replaceAll(":", "").toLowerCase()).child("location").setValue(lastLocation.getLatitude() + "," + lastLocation.getLongitude());
            }
            SharedPreferences saveData = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
            // Each value gets its own editor and synchronous commit, so the three writes are
            // stored one after another.
            saveData.edit().putLong("timemillis", System.currentTimeMillis()).commit();
            saveData.edit().putString("lat", String.valueOf(lastLocation.getLatitude())).commit();
            saveData.edit().putString("long", String.valueOf(lastLocation.getLongitude())).commit();
        }

        // During a firmware upgrade the screen stays, so the disconnect an upgrade causes does not
        // return to searching.
        if (!AppState.upgradeInProgress) {
            openSearching();
        }
    }

    /**
     * Only the first index after a reset is kept. resetDeviceIndex, called on connect, sets
     * currentPresetIndex back to -1.
     */
    @Override
    public void onDeviceIndexChanged(int index) {
        if (AppState.currentPresetIndex == -1) AppState.currentPresetIndex = index;
    }

    @Override
    public void onDeviceInfoReceived(EqualizerState state) {
        // Marks a report as received, which stops the six-second fallback in onResume from
        // re-applying the state.
        deviceConnected = true;
        AppState.transparencyOn = state.isTransparencyOn();
        AppState.voiceLanguage = state.getVoiceLanguage();
        AppState.leftBatteryLevel = state.getLeftBatteryLevel();
        AppState.rightBatteryLevel = state.getRightBatteryLevel();
        AppState.transparencyLevel = state.getTransparencyLevel();
        // A version of "0.0.0" is stored as "-.-.-", which every check below treats as unknown.
        AppState.leftFirmwareVersion = state.getLeftFirmwareVersion().equals("0.0.0") ? "-.-.-" : state.getLeftFirmwareVersion();
        AppState.rightFirmwareVersion = state.getRightFirmwareVersion().equals("0.0.0") ? "-.-.-" : state.getRightFirmwareVersion();
        AppState.deviceAddress = state.getDeviceAddress();
        AppState.peerAddress = state.getPeerAddress();
        AppState.leftAudioMode = state.getLeftAudioMode();
        AppState.rightAudioMode = state.getRightAudioMode();
        AppState.codecInUse = state.getCodecInUse();
        AppState.enabledCodecs = state.getEnabledCodecs();
        hubFragment.setLeftBatteryLevel(AppState.leftBatteryLevel);
        hubFragment.setRightBatteryLevel(AppState.rightBatteryLevel);
        hubFragment.showCodec(AppState.codecInUse);
        AppState.aptxTwsPlusInUse = (AppState.codecInUse == 3);
        // This runs after deviceAddress is set, because the upload builds its database key from
        // it.
        uploadDeviceInfo();

        // The registered fragment gets message 8 when transparency is on and 9 when it is off.
        if (messageHandler != null) messageHandler.sendEmptyMessage(state.isTransparencyOn() ? 8 : 9);

        // The checks run in order, and each shown dialog ends the method. Enforced update comes
        // first: model 1 needs both sides at 8.0.0, and other models need 2.0.0. A compareVersions
        // result of -1 on either side triggers it.
        if (!AppState.leftFirmwareVersion.equals("-.-.-") && !AppState.rightFirmwareVersion.equals("-.-.-"))
            if (getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE).getInt("Select Device", 1) == 1) {
                if (EarphoneUtils.compareVersions(AppState.leftFirmwareVersion, "8.0.0") == -1 || EarphoneUtils.compareVersions(AppState.rightFirmwareVersion, "8.0.0") == -1) {
                    showEnforceUpdateDialog();
                    return;
                }
            } else {
                if (EarphoneUtils.compareVersions(AppState.leftFirmwareVersion, "2.0.0") == -1 || EarphoneUtils.compareVersions(AppState.rightFirmwareVersion, "2.0.0") == -1) {
                    showEnforceUpdateDialog();
                    return;
                }
            }

        // Only a mismatch where both modes are known counts; -1 on either side skips it.
        if (AppState.leftAudioMode != AppState.rightAudioMode && AppState.leftAudioMode != -1 && AppState.rightAudioMode != -1) {
            if (hubWarningCount > 2) {
                showHubModeDialog();
                return;
            }
            hubWarningCount++;
        }

        // A left version containing the right one counts as matching. For example, "1.2.10"
        // contains "1.2.1", so that pair does not open the update dialog.
        if (AppState.leftFirmwareVersion.contains(AppState.rightFirmwareVersion) || AppState.leftFirmwareVersion.equals("-.-.-") || AppState.rightFirmwareVersion.equals("-.-.-")) {
            if (!AppState.leftFirmwareVersion.equals("-.-.-") && !AppState.rightFirmwareVersion.equals("-.-.-")) {
                // Needs at least three earlier matching reports and a fetched JSON. Until both
                // hold, the count keeps rising.
                if (firmwareCheckCount > 2 && firmwareJson.length() > 0) {
                    if (checkFirmware(firmwareJson)) {
                        showNewFirmwareDialog();
                        return;
                    }
                }
                firmwareCheckCount++;
            }
        } else {
            // Known, differing left and right versions open the update dialog.
            showUpdateDialog();
            return;
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        AppState.connectionEventDevice = device;
        Message m = new Message();
        m.what = 8;
        m.arg1 = 1;
        // getData() creates an empty Bundle when none exists, so putString works here.
        m.getData().putString("DeviceAddress", device == null ? "" : device.getAddress());
        if (messageHandler != null) messageHandler.sendMessage(m);
    }

    public void unregisterBluetoothReceiver() {
        try {
            // The platform throws when the receiver is not registered, and that exception is
            // ignored here.
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Kept so that a later disconnect can store the same fix.
        this.lastLocation = location;

        if (lastLocation!=null) {

            if (AppState.auth != null && BaseActivity.service != null) {
                // The key is the live device address, lowercased with its colons removed, as
                // uploadDeviceInfo builds it.
                AppState.database.child("devices").child(BaseActivity.service.getDevice().getAddress().replaceAll(":", "").toLowerCase()).child("location").setValue(lastLocation.getLatitude() + "," + lastLocation.getLongitude());
            }
            SharedPreferences saveData = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
            saveData.edit().putLong("timemillis", System.currentTimeMillis()).commit();
            saveData.edit().putString("lat", String.valueOf(lastLocation.getLatitude())).commit();
            saveData.edit().putString("long", String.valueOf(lastLocation.getLongitude())).commit();
        }

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        // Tabs respond only when both versions are equal or either one is unknown; a known
        // mismatch locks navigation.
        boolean shouldShowMenu = AppState.leftFirmwareVersion.equals(AppState.rightFirmwareVersion) || AppState.leftFirmwareVersion.equals("-.-.-") || AppState.rightFirmwareVersion.equals("-.-.-");

        if (clickLocked || !shouldShowMenu) return;
        if (updateRequested) return;

        clickLocked = true;
        // Each accepted tap blocks further taps and back presses for 300 ms.
        unlockHandler.postDelayed(unlockClickRunnable, 300);

        Fragment nextFragment = null;

        switch (v.getId()) {
            case R.id.ll_bt_hub:
                logEvent("Hub");
                dimButtons();
                hubButton.setAlpha(1.0f);
                nextFragment = hubFragment;
                break;
            case R.id.ll_bt_equalizer:
                logEvent("Equaliser");
                dimButtons();
                equalizerButton.setAlpha(1.0f);
                // A new Equaliser fragment on each visit; onBandChanged writes to whichever was
                // built last.
                equalizerFragment = new EqualizerFragment();
                nextFragment = equalizerFragment;
                break;
            case R.id.ll_bt_setting:
                logEvent("Settings");
                dimButtons();
                settingsButton.setAlpha(1.0f);
                nextFragment = settingsFragment;
                break;
            case R.id.ll_bt_more:
                logEvent("More");
                dimButtons();
                moreButton.setAlpha(1.0f);
                nextFragment = moreFragment;
                break;
            default:
                // A view outside the four tabs returns with the lock still set until the runnable
                // clears it.
                return;
        }

        showFragment(nextFragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((MainActivityInjector) generatedComponent()).inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melomania_main);

        analytics = FirebaseAnalytics.getInstance(this);
        // The screen is held in portrait.
        setRequestedOrientation(ActivityInfo
                .SCREEN_ORIENTATION_PORTRAIT);

        currentActivity = this;

        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        // Default -1 here, while other reads of "Select Device" default to 1;
        // onEarphoneControlChanged uses this value.
        AppState.selectedDevice = pref.getInt("Select Device", -1);

        initViews();

        initBluetooth();

        saveGuideFlags();

        playMuteSound();

        // Fetching early gives the JSON time to arrive before the fourth matching device report.
        fetchFirmwareInfo();
    }

    /**
     * Clears the static views and the shared version/level state, so the next instance starts with
     * unknown versions. Clearing deviceInfoUploaded allows uploadDeviceInfo to run again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
        // The pollers must be removed, because they hold this activity and would otherwise keep
        // posting after destruction.
        stopPollers();
        try {
            if (hubFragment != null) {
                // The hub view field is static and cleared through the class; the other two are
                // cleared on their instances.
                HubFragment.hubView = null;
            }
            if (settingsFragment != null) {
                settingsFragment.rootView = null;
            }
            if (moreFragment != null) {
                moreFragment.rootView = null;
            }
            AppState.leftFirmwareVersion = "-.-.-";
            AppState.rightFirmwareVersion = "-.-.-";
            AppState.rightBatteryLevel = 0;
            AppState.leftBatteryLevel = 0;
            AppState.deviceInfoUploaded = false;
        } catch (Exception e) {
            Log.e("MelomaniaMainActivity", "exception within onDestroy: " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press during the 300 ms lock is reported as handled and does nothing.
            if (clickLocked) return false;

            clickLocked = true;
            unlockHandler.postDelayed(unlockClickRunnable, 300);

            try {
                // The fragment back stack is popped first. With nothing to pop, the default back
                // handling runs; a pop exception is ignored and the key is reported as handled.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    return super.onKeyDown(keyCode, event);
                }
            } catch (Exception ignored) {
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration and location updates resume each time the screen returns to the foreground.
        registerBluetoothReceiver();
        if (locationMonitor!=null) locationMonitor.start();

        if (BaseActivity.service != null) {
            // With a bound service, its current connection state is applied at once. Otherwise
            // binding is retried after 2 seconds.
            handleState(BaseActivity.service.getConnectionState());
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    bindToService();
                }
            }, 2000);
        }

        // If no device report has arrived within 6 seconds, the service state is applied again,
        // which can restart the pollers.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!deviceConnected && BaseActivity.service != null) {
                    handleState(BaseActivity.service.getConnectionState());
                }
            }
        }, 6000);
        requestLocation(this);
        logUserProperties();

    }

    @Override
    protected void onStop(){
        super.onStop();
        // Location updates stop and the hub battery display resets while the screen is hidden.
        if (locationMonitor!=null) locationMonitor.stop();
        if (hubFragment != null)
            try{
                hubFragment.resetLeftBattery();
                hubFragment.resetRightBattery();
            }
            catch (Exception ignored){}
    }

    @Override
    public void returnToMenu() {
        // Called by the feedback screen; it shows More as the selected tab.
        dimButtons();
        moreButton.setAlpha(1.0f);
        showFragment(moreFragment);
    }

    @Override
    protected void onGaiaMessage(Message msg) {
        Message newMsg;
        // Case 0 carries a connection state, 2 a Gaia support result and 3 a raw packet; cases 0
        // and 7 are copied on to the fragment handler. Case 1 and other codes cause no action.
        switch (msg.what) {
            case 0:
                // msg.obj is expected to be a boxed Integer and is unboxed by the cast.
                int newState = (int) msg.obj;
                handleState(newState);

                // A copy is sent because the message being handled is still in use and cannot be
                // sent again.
                newMsg = new Message();
                newMsg.arg1 = msg.arg1;
                newMsg.obj = msg.obj;
                newMsg.what = 0;
                if (messageHandler == null) break;
                messageHandler.sendMessage(newMsg);

                break;

            case 1:
                int connectionState = (int) msg.obj;
                break;

            case 2:
                GaiaPayload result = (GaiaPayload) msg.obj;

                // A toast appears when the device reports no Gaia support; nothing else changes.
                if (!result.info.isGaiaSupported()) {
                    showToast(R.string.toast_gaia_not_supported);

                }

                break;

            case 3:
                byte[] data = (byte[]) msg.obj;

                // The controller was built with this activity as its listener, so parsed results
                // can come back through the controller callbacks.
                controller.handlePacket(data);

                break;

            case 7:
                if (messageHandler == null) break;
                newMsg = new Message();
                newMsg.arg1 = msg.arg1;
                newMsg.obj = msg.obj;
                newMsg.what = 7;
                messageHandler.sendMessage(newMsg);
                break;
        }

    }

    @Override
    protected void onGaiaConnected() {
        // Transport type 1 maps to 1, and any other type maps to 0.
        int type = getTransportType() != 1 ? 0 : 1;
        // Every Gaia connection replaces the static controller, so the pollers use the newest one.
        controller = new EqualizerController(this, type);

        // The current connection state is applied right after the controller exists, so a
        // connected state can start polling with it.
        handleState(BaseActivity.service.getConnectionState());
    }

    @Override
    protected void onGaiaDisconnected() {
    }

    @Override
    public void onEarphoneControlChanged(byte[] command) {
        SharedPreferences pref = getSharedPreferences("SAVE",
                MODE_PRIVATE);

        // Model key selection uses AppState.selectedDevice, which is read in onCreate with a
        // default of -1. That default picks the mtouch keys.
        if (AppState.selectedDevice==1) {
            // A missing preference counts as enabled. A disabled model stores nothing and sets a
            // zero mask of two bytes.
            if (!pref.getBoolean("earphone_control_m1", true)){
                AppState.earphoneControlMask = new byte[] {0,0};
                return;
            }
            // The command is saved as Base64 text under the model's key, and the mask then takes
            // the raw bytes.
            pref.edit().putString("earphone_control_array_m1", Base64.encodeToString(command, Base64.DEFAULT)).commit();
        } else {
            if (!pref.getBoolean("earphone_control_mtouch", true)){
                AppState.earphoneControlMask = new byte[] {0,0};
                return;
            }
            pref.edit().putString("earphone_control_array_mtouch", Base64.encodeToString(command, Base64.DEFAULT)).commit();
        }
        AppState.earphoneControlMask = command;

    }

    @Override
    public void onBandChanged(int index, int value) {
        // Forwards the band and its value to the latest Equaliser fragment.
        equalizerFragment.setBandProgress(index, value);

    }

    private dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

    /**
     * This screen's component in the app's graph (Hilt); the Equaliser tab gets its view model
     * through it.
     */
    @Override
    public final Object generatedComponent() {
        // Built on first use; onCreate calls this before super.onCreate to inject the activity.
        if (componentManager == null) {
            componentManager = new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
        }
        return componentManager.generatedComponent();
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory wraps the default factory.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

}
