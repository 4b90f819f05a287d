/*
 * Runs the main screen: four tab buttons swap a hub, equalizer, settings or "more" fragment into
 * one content area, while this activity handles the device service it inherits from
 * GaiaServiceActivity. Service messages and controller callbacks copy connection state, device
 * info and packets into the static AppState, which the tabs and dialogs read. onDeviceInfoReceived
 * then checks, in a fixed order, whether to force an update, report a mode or firmware mismatch,
 * or offer newer firmware taken from JSON fetched over HTTP in onCreate. Device records and
 * locations are written to the shared AppState.database. A single uiHandler runs the delayed
 * reconnects, the audio-control requests and a 300 ms click lock.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import c.c.a.c.j.h;
import core.device.audio.shared.VersionUtils;
import core.device.audio.shared.AppState;
import core.device.audio.shared.ApiClient;
import core.device.audio.shared.DeviceInfo;
import core.device.audio.shared.gaia.AudioController;
import core.device.audio.shared.monitor.BluetoothStateReceiver;
import core.device.audio.shared.monitor.ConnectionMonitor;
import core.device.audio.shared.protocol.events.SupportEvent;

import com.galvafen.melomania.R;
import com.qualcomm.qti.gaiacontrol.ui.fragments.BluetoothToggleCommand;
import com.qualcomm.qti.gaiacontrol.ui.fragments.DetailFragment;
import com.qualcomm.qti.gaiacontrol.ui.fragments.EqualizerFragment;
import com.qualcomm.qti.gaiacontrol.ui.fragments.InfoFragment;
import com.qualcomm.qti.gaiacontrol.ui.fragments.UpdateCommand;
import com.qualcomm.qti.gaiacontrol.ui.fragments.HubFragment;
import com.qualcomm.qti.gaiacontrol.ui.fragments.MoreFragment;
import com.qualcomm.qti.gaiacontrol.ui.fragments.SettingsFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for the audio controller (created with this in
 * onServiceConnected), the Bluetooth receiver, the connection monitor, the update and toggle
 * commands and the fragments, so all their callbacks land on the main screen's state.
 */
public class MelomaniaMainActivity extends GaiaServiceActivity implements View.OnClickListener, AudioController.Listener,
        UpdateCommand.Listener, BluetoothToggleCommand.Listener, DetailFragment.Listener, InfoFragment.Listener,
        ConnectionMonitor.Listener, BluetoothStateReceiver.Listener {
    private HubFragment hubFragment;
    private EqualizerFragment equalizerFragment;
    private SettingsFragment settingFragment;
    private MoreFragment moreFragment;
    private LinearLayout hubButton;
    private LinearLayout equalizerButton;
    private LinearLayout settingButton;
    private LinearLayout moreButton;
    private Handler messageHandler;
    /**
     * Set to this in onCreate so code outside the activity can reach the running main screen.
     */
    public static Activity currentActivity;
    private Intent searchIntent;
    private Location lastLocation;
    /**
     * Created in onServiceConnected. initAudioRunnable and message 3 both dereference it, so they
     * rely on the service having connected first.
     */
    public static AudioController audioController;
    private int[] soundIds;
    private BluetoothStateReceiver bluetoothReceiver;
    private ConnectionMonitor connectionMonitor;
    private SoundPool soundPool;

    /**
     * Raised by a tab tap or back key and cleared 300 ms later by unlockClickRunnable, so a second
     * tap inside that window is ignored.
     */
    private boolean clickLocked    = false;
    /**
     * Counts reconnect attempts made by retryRunnable; with the limit of 2, only the first two
     * idle states trigger a reconnect.
     */
    private int     retryCount     = 0;
    /**
     * Counts device-info reports in which both sides have the same known version; the
     * newer-firmware check runs only once this exceeds 2.
     */
    private int     firmwareCheckAttempts = 0;
    /**
     * Counts device-info reports whose two sides have different known modes; the mode dialog
     * appears once this exceeds 2.
     */
    private int     modeMismatchCount     = 0;
    /**
     * Filled by the HTTP callback in fetchFirmwareInfo; while it is still empty,
     * onDeviceInfoReceived skips the newer-firmware check.
     */
    private String  firmwareJson          = "";
    /**
     * Set by onDeviceInfoReceived; the 6 s check posted in onResume re-runs connection handling
     * only while this is still false.
     */
    boolean firmwareInfoReceived  = false;

    /**
     * Created with the constructing thread's looper and shared by the click-lock, retry and
     * audio-init runnables.
     */
    private final Handler  uiHandler      = new Handler();

    private final Runnable unlockClickRunnable = () -> clickLocked = false;

      /**
       * Reconnects only while a service exists and no upgrade is running. Example: three idle
       * states in a row give reconnects after the first two only, because retryCount reaches 2.
       */
      private final Runnable retryRunnable = () -> {
          if (retryCount < 2) {
              retryCount++;
              if (GaiaServiceActivity.service != null && !AppState.upgradeInProgress) {
                  GaiaServiceActivity.service.reconnect();
              }
          }
      };

      // queries the audio controls and re-enables control 2
      private final Runnable initAudioRunnable = () -> {
          audioController.requestControl(2);
          audioController.requestControl(4);
          audioController.requestControl(3);
          audioController.setControlEnabled(2, true);
      };


    public MelomaniaMainActivity(){
        new Handler() {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                showNewFirmwareDialog();
            }
        };
    }
    //----------------Firmware Update-------------//
    String firmwareVersion;
    /**
     * Each dialog is built on its first request and then kept. Its show method does nothing once
     * the field is set, so each dialog appears at most once per activity instance.
     */
    Dialog hubToAudioDialog;
    Dialog updateDialog;
    Dialog newFirmwareDialog;
    Dialog enforceUpdateDialog;
    /**
     * Set when the forced-update button is pressed; onClick then ignores all tab taps.
     */
    boolean updatingFirmware = false;
    private boolean firmwareOutdated = false;

    /**
     * Builds a one-stream pool and loads the bundled sound. SoundPool loads asynchronously, so
     * playback is posted one second later instead of being started right after load.
     */
    private void initSound() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();
        soundIds = new int[1];
        soundIds[0] = soundPool.load(this, R.raw.mute_sound, 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundIds[0], 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }, 1000);

    }

    /**
     * Only the values 2 and 0 act; every other state is ignored. It is called from onResume,
     * onServiceConnected, message 0 and the 6 s fallback, so each arrival of state 2 queues one
     * more delayed audio-control request.
     */
    private void handleConnectionState(int connectionState) {
        if (connectionState == 2) {
            scheduleInitAudio();
            AppState.connectedDevice = GaiaServiceActivity.service.getDevice();
        }
        if (connectionState == 0) {
            onIdle();
            // Each idle state posts retryRunnable again, and retryCount bounds how many of those
            // posts actually reconnect.
            uiHandler.postDelayed(retryRunnable, 2500L);
        }
    }

    /**
     * Dims all four tabs to 0.3 so the caller can raise just the selected one to 1.0.
     */
    private void resetTabAlpha() {
        hubButton.setAlpha(0.3f);
        equalizerButton.setAlpha(0.3f);
        settingButton.setAlpha(0.3f);
        moreButton.setAlpha(0.3f);
    }

    private void onIdle() {
    }

    /**
     * Builds a non-cancelable dialog, so one of its two buttons must be used. They pass
     * BluetoothToggleCommand(true) or BluetoothToggleCommand(false) to
     * VersionUtils.replaceFragment and then dismiss.
     */
    private void showHubToAudioDialog() {
        if (hubToAudioDialog == null) {
            hubToAudioDialog = new Dialog(this, R.style.BDAlertDialog);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_audio_mode, null);
            hubToAudioDialog.setCancelable(false);
            hubToAudioDialog.setContentView(inflate);
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            float displayWidth = getResources().getDisplayMetrics().widthPixels;
            // The dialog is sized to the screen width divided by 1.4; for example, 1080 px gives
            // (int) 771.43 = 771 px.
            layoutParams.width = (int) (displayWidth / 1.4f);
            inflate.setLayoutParams(layoutParams);

            hubToAudioDialog.findViewById(R.id.tv_bt_on).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean x = true;
                    VersionUtils.replaceFragment(z().i(), new BluetoothToggleCommand(x));
                    hubToAudioDialog.dismiss();
                }
            });
            hubToAudioDialog.findViewById(R.id.tv_bt_off).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean x = false;
                    VersionUtils.replaceFragment(z().i(), new BluetoothToggleCommand(x));
                    hubToAudioDialog.dismiss();
                }
            });
            hubToAudioDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            // The check avoids showing a dialog window for an activity that is already finishing.
            if (!isFinishing())
                hubToAudioDialog.show();
        }
    }

    /**
     * A single OK button passes a plain UpdateCommand to VersionUtils.replaceFragment. The dialog
     * cannot be cancelled, so that button is the only way out.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new Dialog(this, R.style.BDAlertDialog);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_update, null);
            updateDialog.setCancelable(false);
            updateDialog.setContentView(inflate);
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            float displayWidth = getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = (int) (displayWidth / 1.4f);
            inflate.setLayoutParams(layoutParams);

            updateDialog.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionUtils.replaceFragment(z().i(), new UpdateCommand());
                    updateDialog.dismiss();
                }
            });
            updateDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing())
                updateDialog.show();
        }
    }

    /**
     * "No" only dismisses the dialog. "Yes" passes an UpdateCommand to
     * VersionUtils.replaceFragment first.
     */
    private void showNewFirmwareDialog() {
        if (newFirmwareDialog == null) {
            newFirmwareDialog = new Dialog(this, R.style.BDAlertDialog);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_new_firmware, null);
            newFirmwareDialog.setCancelable(false);
            newFirmwareDialog.setContentView(inflate);
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            float displayWidth = getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = (int) (displayWidth / 1.4f);
            inflate.setLayoutParams(layoutParams);

            newFirmwareDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newFirmwareDialog.dismiss();
                }
            });
            newFirmwareDialog.findViewById(R.id.tv_dialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VersionUtils.replaceFragment(z().i(), new UpdateCommand());
                    newFirmwareDialog.dismiss();
                }
            });
            newFirmwareDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing())
                newFirmwareDialog.show();
        }
    }

    /**
     * This dialog has no dismiss-only button. Pressing its button sets updatingFirmware, which
     * locks the tabs from then on, highlights the settings tab and passes UpdateCommand(4) to
     * VersionUtils.replaceFragment.
     */
    private void showEnforceUpdateDialog() {
        if (enforceUpdateDialog == null) {
            enforceUpdateDialog = new Dialog(this, R.style.BDAlertDialog);
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_hub_to_update_enforce, null);
            enforceUpdateDialog.setCancelable(false);
            enforceUpdateDialog.setContentView(inflate);
            ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
            float displayWidth = getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = (int) (displayWidth / 1.4f);
            inflate.setLayoutParams(layoutParams);

            enforceUpdateDialog.findViewById(R.id.tv_bt_go_to_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatingFirmware = true;
                    resetTabAlpha();
                    settingButton.setAlpha(1.0f);
                    VersionUtils.replaceFragment(z().i(), new UpdateCommand(4));
                    enforceUpdateDialog.dismiss();
                }
            });

            enforceUpdateDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            if (!isFinishing())
                enforceUpdateDialog.show();
        }
    }

    /**
     * A fragment that is already visible is skipped, so tapping the current tab again starts no
     * transaction or fade animation. A null argument only logs a warning.
     */
    private void showFragment(Fragment frg) {
        if (frg != null && !frg.isVisible()) {
            FragmentTransaction fragmentTransaction = z().i();
            fragmentTransaction.setCustomAnimations(R.animator.fragment_fadin, R.animator.fragment_fadout);
            fragmentTransaction.p(R.id.fragment_content, frg);
            fragmentTransaction.i();
        } else if (frg == null) {
            Log.w("MelomaniaMainActivity", "No fragment to display, fragment is null.");
        }
    }

    /**
     * Requests the audio controls 2 s after the call. Repeated calls queue repeated runs rather
     * than replacing the pending one.
     */
    private void scheduleInitAudio() {
        uiHandler.postDelayed(initAudioRunnable, 2000L);
    }

    /**
     * "Select Device" defaults to 1, which selects the first model's URL; any other value selects
     * the second. A failed request leaves firmwareJson empty. A successful one stores the body
     * from OkHttp's callback thread rather than the UI thread.
     */
    private void fetchFirmwareInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        int selectedDevice = sharedPreferences.getInt("Select Device", 1);
        String url = selectedDevice == 1
                ? "https://firmware.example/?model=mplus"
                : "https://firmware.example/?model=mtouch";
        ApiClient.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                firmwareJson = response.body().string();
            }
        });
    }


    /**
     * Finishes this screen before starting SearchingActivity with state 0, so back navigation does
     * not return here.
     */
    private void openSearchActivity() {
        finish();
        searchIntent = new Intent(this, SearchingActivity.class);
        searchIntent.putExtra("state", 0);
        startActivity(searchIntent);
    }

    /**
     * Returns true only when VersionUtils.compare(firmwareVersion, AppState.leftFirmware) yields
     * 1; any other result sets firmwareOutdated to true and returns false. Only the left version
     * is compared, because the caller reaches this method only when both sides are equal. If
     * parsing fails, firmwareVersion keeps its earlier value.
     */
    private boolean isFirmwareOutdated(String s) {
        try {
            JSONObject jSONObject = new JSONObject(s);
            firmwareVersion = jSONObject.getString("Firmware_2_0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (VersionUtils.compare(firmwareVersion, AppState.leftFirmware) != 1) {
            firmwareOutdated = true;
        } else {
            firmwareOutdated = false;
        }
        return !firmwareOutdated;
    }

      /**
       * The synced flag is raised before the auth check, so a call made without a signed-in user
       * is not retried until onDestroy clears the flag. Two asynchronous reads follow, and their
       * callbacks run after this method returns.
       */
      private void syncDeviceToFirebase() {
          if (AppState.deviceSynced) return;
          AppState.deviceSynced = true;
          if (AppState.firebaseAuth == null || AppState.firebaseAuth.d() == null) return;
          // Turns a colon-separated address into 12 lowercase hex characters, for example
          // "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff". That length is what the slicing below
          // relies on.
          final String address = AppState.macAddress.replaceAll(":", "").toLowerCase();
          AppState.database.e("users").e(AppState.firebaseAuth.d().l0())
                  .e("devices").a()
                  .c(new c.c.a.c.j.c_2<com.google.firebase.database.a_2>() {
                      @Override
                      public void a(h<com.google.firebase.database.a_2> task) {
                          if (task.p()) {
                              // Strips braces, equals signs and spaces from the returned value's
                              // text and splits it on commas. For example, "{aabbccddeeff=true,
                              // 112233445566=false}" becomes the entries "aabbccddeefftrue" and
                              // "112233445566false".
                              AppState.userDevices = String.valueOf(task.l().e())
                                      .replaceAll("\\{|\\}|=| |", "").split(",");
                              HashMap<String, Object> devList = new HashMap<>();
                              // each entry is a 12-character address followed by its value
                              for (int i = 0; i < AppState.userDevices.length; i++) {
                                  if (!AppState.userDevices[i].equals("null")) {
                                      // Continuing the example, the first entry gives key
                                      // "aabbccddeeff" and value "true". An entry of exactly 12
                                      // characters gets the value "true".
                                      String mac = AppState.userDevices[i].substring(0, 12);
                                      String status = AppState.userDevices[i].length() > 12
                                              ? AppState.userDevices[i].substring(12) : "true";
                                      devList.put(mac, status);
                                  }
                              }
                              // The current device is added with "true" only when its stripped
                              // address does not already appear anywhere in the returned text.
                              // Entries already present keep their stored value.
                              if (!String.valueOf(task.l().e()).contains(address)) {
                                  devList.put(address, "true");
                              }
                              HashMap<String, Object> userMap = new HashMap<>();
                              userMap.put("devices", devList);
                              userMap.put("email", AppState.firebaseAuth.d().h0());
                              AppState.database.e("users").e(AppState.firebaseAuth.f()).j(userMap);
                          } else {
                              Log.e("firebase", "Error getting data", task.k());
                          }
                      }
                  });
          HashMap<String, Object> deviceMap = new HashMap<>();
          // A device name containing " L" reports the left side's firmware; any other name reports
          // the right side's.
          deviceMap.put("firmware_version",
                  GaiaServiceActivity.service.getDevice().getName().contains(" L")
                          ? AppState.leftFirmware : AppState.rightFirmware);
          deviceMap.put("mac_address", address);
          deviceMap.put("model", GaiaServiceActivity.service.getDevice().getName());
          AppState.database.e("devices").e(address).j(deviceMap);
          AppState.database.e("devices").e(address).a()
                  .c(new c.c.a.c.j.c_2<com.google.firebase.database.a_2>() {
                      @Override
                      public void a(h<com.google.firebase.database.a_2> task) {
                          if (!task.p()) {
                              Log.e("firebase", "Error getting data", task.k());
                              return;
                          }
                          // A stored date shorter than six characters is replaced by today's date
                          // in dd/MM/yyyy form. For example, the text "null" has four characters
                          // and is replaced, while an existing date is kept.
                          if (String.valueOf(task.l().a("date").e()).length() < 6) {
                              SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                              String date = sdf.format(new Date(System.currentTimeMillis()));
                              AppState.database.e("devices").e(address).e("date").h(date);
                          }
                      }
                  });
      }

    /**
     * Both objects must exist before onResume registers the receiver and starts the monitor.
     * Otherwise registration would receive null and the monitor start would be skipped.
     */
    private void initHelpers() {
        bluetoothReceiver = new BluetoothStateReceiver(this);
        connectionMonitor = new ConnectionMonitor(this, this);
    }

    /**
     * Expects hubFragment to already exist, since the first transaction puts it into
     * fragment_content. The tab alphas are left as the layout defines them.
     */
    private void initViews() {
        hubButton = (LinearLayout) findViewById(R.id.ll_bt_hub);
        hubButton.setOnClickListener(this);
        equalizerButton = (LinearLayout) findViewById(R.id.ll_bt_equalizer);
        equalizerButton.setOnClickListener(this);
        settingButton = (LinearLayout) findViewById(R.id.ll_bt_setting);
        settingButton.setOnClickListener(this);
        moreButton = (LinearLayout) findViewById(R.id.ll_bt_more);
        moreButton.setOnClickListener(this);
        FragmentTransaction fragmentTransaction = z().i();
        fragmentTransaction.p(R.id.fragment_content, hubFragment);
        fragmentTransaction.i();
    }

    /**
     * Marks the pair guide as read, along with the pro guide for device 1 (the default) or the
     * touch guide for any other value.
     */
    private void markGuidesRead() {
        SharedPreferences sharedPreferences = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (sharedPreferences.getInt("Select Device", 1) == 1) {
            edit.putBoolean("isReadProGuide", true);
        } else {
            edit.putBoolean("isReadTouchGuide", true);
        }
        edit.putBoolean("isReadPairGuide", true);
        edit.apply();
    }


    /**
     * The fragments are created before initViews because the first transaction uses hubFragment.
     * The firmware fetch starts here so the JSON has time to arrive before the third matching
     * device-info report.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_melomania_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        currentActivity = this;
        SharedPreferences sharedPreferences = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE);
        AppState.selectedDevice = sharedPreferences.getInt("Select Device", 1);
        hubFragment = new HubFragment();
        equalizerFragment = new EqualizerFragment();
        settingFragment = new SettingsFragment();
        moreFragment = new MoreFragment();
        initViews();
        initHelpers();
        markGuidesRead();
        initSound();
        fetchFirmwareInfo();
    }


    /**
     * Besides detaching fragment listeners, this resets the versions to "-.-.-", the batteries to
     * 0 and the sync flag. A later instance therefore treats versions as unknown and syncs again.
     * Any exception in this cleanup is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBluetoothReceiver();
        try {
            if (hubFragment != null) {
                HubFragment.listener = null;
            }
            if (equalizerFragment != null) {
                equalizerFragment.listener = null;
            }
            if (settingFragment != null) {
                settingFragment.listener = null;
            }
            if (moreFragment != null) {
                moreFragment.listener = null;
            }
            AppState.leftFirmware = "-.-.-";
            AppState.rightFirmware = "-.-.-";
            AppState.leftBattery = 0;
            AppState.rightBattery = 0;
            AppState.deviceSynced = false;
        } catch (Exception e) {
        }
    }

    /**
     * Only the back key is throttled, using the same 300 ms lock as tab taps. The key falls
     * through to default handling when z().F0() returns false; when it returns true or throws, the
     * key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (clickLocked) return false;
        clickLocked = true;
        uiHandler.postDelayed(unlockClickRunnable, 300L);
        try {
            if (!z().F0()) return super.onKeyDown(keyCode, keyEvent);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * With a service present, the current state is handled and the audio controls are requested.
     * Without one, the service is started 2 s later. Six seconds after resume, connection handling
     * runs again if no device info has arrived yet and a service exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBluetoothReceiver();
        if (connectionMonitor != null) {
            connectionMonitor.start();
        }
        if (GaiaServiceActivity.service != null) {
            handleConnectionState(GaiaServiceActivity.service.getConnectionState());
            scheduleInitAudio();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGaiaService();
                }
            }, 2000);
        }
          new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                  if (!firmwareInfoReceived && GaiaServiceActivity.service != null) {
                      handleConnectionState(GaiaServiceActivity.service.getConnectionState());
                      scheduleInitAudio();
                  }
              }
          }, 6000);

    }

    /**
     * Listens for A2DP connection-state changes and adapter on/off changes. Registration errors
     * are swallowed. The receiver is unregistered only in onDestroy, not in onStop.
     */
    public void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        try {
            registerReceiver(bluetoothReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterBluetoothReceiver() {
        try {
            unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the connection monitor and the hub's updates when the screen is hidden. Errors from
     * the hub calls are swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }
        if (hubFragment != null) {
            try {
                hubFragment.stopUpdates();
                hubFragment.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores only the first status that arrives while AppState.initialStatus holds -1; later calls
     * are ignored until that field is set back to -1.
     */
    @Override
    public void onStatusReceived(int i) {
        if (AppState.initialStatus != -1) return;
        AppState.initialStatus = i;
    }

    /**
     * Tabs switch only when the two firmware versions match or either is still "-.-.-". For
     * example, "8.1.0" with "8.0.0" blocks every tab, while "8.1.0" with "-.-.-" allows switching.
     * A forced update in progress also blocks tab taps.
     */
    @Override
    public void onClick(View view) {
        boolean firmwareMatches = AppState.leftFirmware.equals(AppState.rightFirmware)
                || AppState.leftFirmware.equals("-.-.-")
                || AppState.rightFirmware.equals("-.-.-");
        if (clickLocked || !firmwareMatches || updatingFirmware) return;
        clickLocked = true;
        uiHandler.postDelayed(unlockClickRunnable, 300L);
          switch (view.getId()) {
              case R.id.ll_bt_hub:
                  resetTabAlpha();
                  hubButton.setAlpha(1.0f);
                  showFragment(hubFragment);
                  break;
              case R.id.ll_bt_equalizer:
                  resetTabAlpha();
                  equalizerButton.setAlpha(1.0f);
                  showFragment(equalizerFragment);
                  break;
              case R.id.ll_bt_setting:
                  resetTabAlpha();
                  settingButton.setAlpha(1.0f);
                  showFragment(settingFragment);
                  break;
              case R.id.ll_bt_more:
                  resetTabAlpha();
                  moreButton.setAlpha(1.0f);
                  showFragment(moreFragment);
                  break;
          }
      }

    @Override
    protected void handleServiceMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 carries the connection state as an Integer. A new Message is built for
                // the fragment handler because the one being dispatched is still in use and cannot
                // be sent again.
                handleConnectionState(((Integer) msg.obj).intValue());
                if (messageHandler == null) break;
                Message msg0 = new Message();
                msg0.arg1 = msg.arg1;
                msg0.obj = msg.obj;
                msg0.what = 0;
                messageHandler.sendMessage(msg0);
                break;
            case 1:
                int connectionState1 = ((Integer) msg.obj).intValue();
                break;
            case 2:
                // Message 2 shows a toast when the support event reports that the protocol is
                // unsupported.
                if (!((SupportEvent) msg.obj).info.isGaiaSupported()) {
                    showToast(R.string.toast_gaia_not_supported);
                }
                break;
            case 3:
                // Message 3 hands raw packet bytes to the audio controller, which must already
                // exist.
                audioController.handlePacket((byte[]) msg.obj);
                break;
            case 6:
                int commandStatus6 = msg.arg1;
                Object payload6 = msg.obj;
                break;
            case 7:
                if (messageHandler == null) break;
                Message msg7 = new Message();
                msg7.arg1 = msg.arg1;
                msg7.obj = msg.obj;
                msg7.what = 7;
                messageHandler.sendMessage(msg7);
                break;
        }
    }

    @Override
    protected void onServiceConnected() {
        // Transport 1 selects controller mode 1; any other transport selects 0. The controller is
        // built before the state is handled, because state 2 schedules a runnable that uses it.
        int mode = getTransport() == 1 ? 1 : 0;
        audioController = new AudioController(this, mode);
        handleConnectionState(GaiaServiceActivity.service.getConnectionState());
    }

    @Override
    protected void onServiceDisconnected() {
    }

    @Override
    public void onDeviceInfoReceived(DeviceInfo deviceInfo) {
        firmwareInfoReceived = true;
        AppState.deviceActive = deviceInfo.isActive();
        AppState.hardwareVersion = deviceInfo.getHardwareVersion();
        AppState.leftBattery = deviceInfo.getLeftBattery();
        AppState.rightBattery = deviceInfo.getRightBattery();
        AppState.deviceType = deviceInfo.getDeviceType();
        // A reported "0.0.0" is stored as "-.-.-", the same placeholder used for unknown versions,
        // so the checks below treat it as missing.
        AppState.leftFirmware = deviceInfo.getLeftFirmware().equals("0.0.0") ? "-.-.-" : deviceInfo.getLeftFirmware();
        AppState.rightFirmware = deviceInfo.getRightFirmware().equals("0.0.0") ? "-.-.-" : deviceInfo.getRightFirmware();
        AppState.macAddress = deviceInfo.getMacAddress();
        AppState.variant = deviceInfo.getVariant();
        AppState.leftMode = deviceInfo.getLeftMode();
        AppState.rightMode = deviceInfo.getRightMode();
        AppState.deviceState = deviceInfo.getDeviceState();
        AppState.featureFlags = deviceInfo.getFeatureFlags();

        hubFragment.setLeftBattery(AppState.leftBattery);
        hubFragment.setRightBattery(AppState.rightBattery);
        hubFragment.setDeviceState(AppState.deviceState);
        // The device counts as ready only when its state equals 3.
        AppState.deviceStateReady = AppState.deviceState == 3;
        syncDeviceToFirebase();
          // Sends 8 or 9 to the registered fragment handler, depending on whether the device is
          // active.
          if (messageHandler != null)
              messageHandler.sendEmptyMessage(deviceInfo.isActive() ? 8 : 9);
          // firmware below the minimum version for the selected model forces an update
          if (!(AppState.leftFirmware.equals("-.-.-") || AppState.rightFirmware.equals("-.-.-"))) {
              int selectedDevice = getSharedPreferences("GaiaControlPreferences", MODE_PRIVATE)
                      .getInt("Select Device", 1);
              if (selectedDevice == 1) {
                  // With model 1, a side comparing -1 against "8.0.0" (for example "7.9.0") opens
                  // the forced-update dialog. Any other model uses "2.0.0" as the threshold.
                  // Returning here skips all later checks.
                  if (VersionUtils.compare(AppState.leftFirmware, "8.0.0") == -1
                          || VersionUtils.compare(AppState.rightFirmware, "8.0.0") == -1) {
                      showEnforceUpdateDialog(); return;
                  }
              } else {
                  if (VersionUtils.compare(AppState.leftFirmware, "2.0.0") == -1
                          || VersionUtils.compare(AppState.rightFirmware, "2.0.0") == -1) {
                      showEnforceUpdateDialog(); return;
                  }
              }
          }
          if (AppState.leftMode != AppState.rightMode && AppState.leftMode != -1 && AppState.rightMode != -1) {
              // The mode dialog appears on the fourth mismatching report, because the counter goes
              // 0, 1, 2 and must exceed 2. Reports with matching modes do not reset it.
              if (modeMismatchCount > 2) {
                  showHubToAudioDialog(); return;
              }
              modeMismatchCount++;
          }
          // A mismatch is only reported when both sides have a real version.
          if (!AppState.leftFirmware.equals(AppState.rightFirmware)
                  && !AppState.leftFirmware.equals("-.-.-") && !AppState.rightFirmware.equals("-.-.-")) {
              showUpdateDialog(); return;
          } else if (!AppState.leftFirmware.equals("-.-.-") && !AppState.rightFirmware.equals("-.-.-")) {
              // When both sides report the same version, the newer-firmware check runs only once
              // more than two such reports have arrived and the JSON has been received. The
              // counter increases whenever no dialog is shown.
              if (firmwareCheckAttempts > 2 && firmwareJson.length() > 0) {
                  if (isFirmwareOutdated(firmwareJson)) {
                      showNewFirmwareDialog(); return;
                  }
              }
              firmwareCheckAttempts++;
          }
    }

    /**
     * When a location arrives, it is written as "lat,long" under the device's stripped address,
     * provided a user auth object and a service exist. The time and both coordinates are also
     * saved to the "SAVE" preferences with three separate commits.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (location != null) {
            if (AppState.firebaseAuth != null && GaiaServiceActivity.service != null) {
                AppState.database
                        .e("devices")
                        .e(GaiaServiceActivity.service.getDevice().getAddress()
                                        .replaceAll(":", "")
                                        .toLowerCase())
                        .e("location")
                        .h(lastLocation.getLatitude() + "," + lastLocation.getLongitude()
                        );
            }
            SharedPreferences sharedPreferences = getSharedPreferences("SAVE",MODE_PRIVATE);
            sharedPreferences.edit().putLong("timemillis", System.currentTimeMillis()).commit();
            sharedPreferences.edit().putString("lat", String.valueOf(lastLocation.getLatitude())).commit();
            sharedPreferences.edit().putString("long", String.valueOf(lastLocation.getLongitude())).commit();

        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice it) {
        // Tells the registered fragment handler, with message 8 and arg1 0, that the device has
        // disconnected.
        AppState.eventDevice = it;
        if (messageHandler != null) {
            Message msg8 = new Message();
            msg8.what = 8;
            msg8.arg1 = 0;
            msg8.setData(new Bundle());
            messageHandler.sendMessage(msg8);
        }
        // The last location known to this activity is saved again on disconnect, the same way
        // onLocationChanged saves it. Nothing is saved if no fix has arrived yet.
        if (lastLocation != null) {
            if (AppState.firebaseAuth != null && GaiaServiceActivity.service != null) {
                AppState.database
                        .e("devices")
                        .e(GaiaServiceActivity.service.getDevice().getAddress()
                                        .replaceAll(":", "")
                                        .toLowerCase())
                        .e("location")
                        .h(lastLocation.getLatitude() + "," + lastLocation.getLongitude()
                        );
            }
            SharedPreferences sharedPreferences = getSharedPreferences("SAVE", MODE_PRIVATE);
            sharedPreferences.edit().putLong("timemillis", System.currentTimeMillis()).commit();
            sharedPreferences.edit().putString("lat", String.valueOf(lastLocation.getLatitude())).commit();
            sharedPreferences.edit().putString("long", String.valueOf(lastLocation.getLongitude())).commit();

        }

        // Returns to the search screen unless an upgrade is running, so an upgrade keeps this
        // screen open across a disconnect.
        if (!AppState.upgradeInProgress) {
            openSearchActivity();
        }
    }

    /**
     * Sends message 8 with arg1 1, the counterpart of the disconnect message, and records the
     * device in AppState.
     */
    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        AppState.eventDevice = bluetoothDevice;
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = 1;
        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }

    /**
     * The enable switch is read per model and defaults to true. When the switch is off, AppState
     * gets two zero bytes and the received array is not saved. When it is on, the array is stored
     * Base64-encoded under the model's key and kept in AppState.
     */
    @Override
    public void onEarphoneControlReceived(byte[] controlArray) {
        boolean enable;
        SharedPreferences preferences = getSharedPreferences("SAVE", MODE_PRIVATE);
        if (AppState.selectedDevice == 1) {
            enable = preferences.getBoolean("earphone_control_m1", true);
        } else {
            enable = preferences.getBoolean("earphone_control_mtouch", true);
        }
        if (!enable) {
            AppState.earphoneControl = new byte[]{0x00, 0x00};
            return;
        }
        if (AppState.selectedDevice == 1) {
            preferences.edit().putString("earphone_control_array_m1", Base64.encodeToString(controlArray, Base64.DEFAULT)).commit();
        } else {
            preferences.edit().putString("earphone_control_array_mtouch", Base64.encodeToString(controlArray, Base64.DEFAULT)).commit();
        }
        AppState.earphoneControl = controlArray;
    }

    /**
     * Logs the payload as hex, then returns false when no service exists; otherwise it returns the
     * service's send result.
     */
    @Override
    public boolean sendData(byte[] payload) {
        Log.d("sendG", VersionUtils.toHex(payload));
        return GaiaServiceActivity.service != null && GaiaServiceActivity.service.sendPacket(payload);
    }

    /**
     * Only one handler is kept; a later call replaces the earlier one as the target for every
     * forwarded message.
     */
    @Override
    public void setHandler(Handler handler) {
        messageHandler = handler;
    }

    /**
     * Switches to the "more" tab like a tap would, but skips the click lock and the firmware-match
     * check.
     */
    @Override
    public void showMore() {
        resetTabAlpha();
        moreButton.setAlpha(1.0f);
        showFragment(moreFragment);
    }

    /**
     * Forwards a band change from another fragment straight to the equalizer fragment, which
     * onCreate created.
     */
    @Override
    public void onEqualizerChanged(int index,int value) {
        equalizerFragment.updateBand(index, value);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
