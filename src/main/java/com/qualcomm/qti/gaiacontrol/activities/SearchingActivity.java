/*
 * Polls for a connected earphone and switches the screen between searching, connected and
 * no-device states. onCreate binds the views, shows the searching state and posts searchRunnable
 * after 2500 ms. Each run calls updateSearchState, which asks VersionUtils for a device offering
 * the service UUID. When one is found, its type and address are stored and the user goes to the
 * main screen if that type's guide was read; otherwise the connected state is shown and the
 * device's database record is fetched. When none is found, the poll repeats every second for ten
 * attempts and then shows the no-device state; the try-again button resets that counter.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvafen.melomania.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;

import app.common.shared.util.AppState;
import app.common.shared.util.DeviceConstants;
import app.common.shared.util.VersionUtils;

/**
 * This Activity looks for a connected earphone and shows the pairing state:
 * searching, connected or no device found.
 */
public class SearchingActivity extends AppCompatActivity implements OnClickListener {

    private TextView searchingText;
    private TextView noDeviceText;

    private ImageView pairingStateImage;
    private LinearLayout troubleLayout;
    private LinearLayout tryAgainLayout;
    private LinearLayout noDeviceLayout;
    private LinearLayout getStartedLayout;
    private LinearLayout connectedLayout;
    private LinearLayout findEarbudsLayout;
    private LinearLayout searchingLayout;
    private TextView appVersionText;

    private FrameLayout infoFrame;

    private TextView skipTutorialText;
    private LinearLayout restartTutorialLayout;

    private TextView connectModelText;

    Dialog signInDialog;

    Dialog goToBluetoothDialog;


    /**
     * Replaced on every poll. continueToGuide reads its address, so the get-started button is only
     * usable after a poll has found a device.
     */
    BluetoothDevice connectedDevice = null;
    /**
     * Either 1 or 2, set together with connectedDevice. It decides which guide flag and which
     * connected image are used.
     */
    private int deviceType;

    /**
     * Created with no looper argument during construction, so it is tied to the main thread and
     * every poll runs on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Must run after setContentView. It looks up every view and registers this activity as the
     * click listener for six controls that onClick dispatches by id.
     */
    private void bindViews(){
        searchingText = findViewById(R.id.tv_searching);
        noDeviceText = findViewById(R.id.tv_no_device);
        pairingStateImage = findViewById(R.id.iv_paring_state);
        searchingLayout = findViewById(R.id.ll_searching);
        troubleLayout = findViewById(R.id.ll_bt_trouble);
        troubleLayout.setOnClickListener(this);
        tryAgainLayout = findViewById(R.id.ll_bt_tryagain);
        tryAgainLayout.setOnClickListener(this);
        noDeviceLayout = findViewById(R.id.ll_no_device);
        getStartedLayout = findViewById(R.id.ll_bt_get_started);
        getStartedLayout.setOnClickListener(this);
        connectedLayout = findViewById(R.id.ll_connected);
        findEarbudsLayout = findViewById(R.id.ll_bt_find_earbuds);
        findEarbudsLayout.setOnClickListener(this);
        appVersionText = findViewById(R.id.tv_app_version);
        String versionName = VersionUtils.getAppVersion(this);
        // The label is the app_version string followed by a space and the version name from
        // VersionUtils.
        appVersionText.setText(getString(R.string.app_version) + " " + versionName);

        infoFrame = findViewById(R.id.fl_info);

        skipTutorialText = findViewById(R.id.tv_bt_skip_tutorial);
        skipTutorialText.setOnClickListener(this);
        restartTutorialLayout = findViewById(R.id.ll_bt_restart_pairing_tutorial);
        restartTutorialLayout.setOnClickListener(this);

        connectModelText = findViewById(R.id.tv_connect_model);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bt_trouble:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://support.vendor.example");
                startActivity(intent);
                break;
            case R.id.ll_bt_tryagain:
                // The flag makes the next run of ten failed polls also show the Bluetooth dialog.
                // Resetting the counter allows ten more attempts, and removing the pending
                // callback first stops two poll chains from running side by side.
                retryRequested = true;
                searchAttempts = 0;
                handler.removeCallbacks(searchRunnable);
                handler.post(searchRunnable);
                break;
            case R.id.ll_bt_find_earbuds:
                // Finding earbuds requires a signed-in user; otherwise the sign-in prompt appears
                // instead of FindDevicesActivity.
                if (AppState.auth.getCurrentUser() == null) {
                    showSignInDialog();
                } else {
                    Intent intent1 = new Intent(this, FindDevicesActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.ll_bt_get_started:
                continueToGuide();
                break;
            case R.id.tv_bt_skip_tutorial:
                Intent main = new Intent(this, MelomaniaMainActivity.class);
                startActivity(main);
                finish();
                break;
            case R.id.ll_bt_restart_pairing_tutorial:
                Intent guide = new Intent(this, NoEarphonesDetectedActivity.class);
                startActivity(guide);
                finish();
                break;

        }
    }

    private void showGoToBluetoothDialog(){

        // The dialog is only shown when it is first created.
        if (goToBluetoothDialog == null){
            // The dialog cannot be cancelled, so only the OK button closes it. It is kept in the
            // field, and later calls skip this whole block.
            goToBluetoothDialog = new Dialog(this, R.style.BDAlertDialog);
            LayoutInflater inflater = LayoutInflater.from(this);

            View dialogView = inflater.inflate(R.layout.dialog_go_to_bluetooth, null);
            goToBluetoothDialog.setCancelable(false);
            goToBluetoothDialog.setContentView(dialogView);

            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            // The width is the screen width divided by 1.4, truncated; for example, 1080 px gives
            // 771 px.
            layoutParams.width = (int)(getResources().getDisplayMetrics().widthPixels / 1.4f);
            dialogView.setLayoutParams(layoutParams);

            View tv_ok = goToBluetoothDialog.findViewById(R.id.tv_bt_ok);
            tv_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToBluetoothDialog.dismiss();

                }
            });

            if (!this.isFinishing()){
                goToBluetoothDialog.show();
            }
        }

    }

    /**
     * Builds the dialog only once, but unlike the Bluetooth dialog the show call is outside the
     * null check, so each call shows the cached dialog again.
     */
    private void showSignInDialog(){
        if (signInDialog == null){
            signInDialog = new Dialog(this, R.style.BDAlertDialog);
            LayoutInflater inflater = LayoutInflater.from(this);

            View dialogView = inflater.inflate(R.layout.dialog_sign_in_first, null);
            signInDialog.setCancelable(false);
            signInDialog.setContentView(dialogView);

            ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
            layoutParams.width = (int)(getResources().getDisplayMetrics().widthPixels / 1.4f);
            dialogView.setLayoutParams(layoutParams);

            signInDialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences = getSharedPreferences("SAVE", MODE_PRIVATE);
                    // commit() writes synchronously, so skipSignIn is already false when
                    // SignInActivity starts. The AddSerialActivity check in updateSearchState
                    // reads this flag.
                    preferences.edit().putBoolean("skipSignIn", false).commit();
                    Intent intent = new Intent(SearchingActivity.this, SignInActivity.class);
                    startActivity(intent);
                    finish();
                    signInDialog.dismiss();
                }
            });

            signInDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    signInDialog.dismiss();
                }
            });
        }

        if (!this.isFinishing()){
            signInDialog.show();
        }
    }

    /**
     * Rewrites the transport type and address, finishes this screen, then opens the main activity
     * if the guide flag for deviceType is set, and GuideActivity otherwise. finish() only
     * schedules teardown, so the startActivity call that follows still runs.
     */
    private void continueToGuide(){
        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Transport type", 1);
        editor.putString("Device Bluetooth address", connectedDevice.getAddress());
        editor.apply();

        finish();

        Intent intent;
        if (deviceType == 1){
            if (pref.getBoolean("isReadProGuide", false)){
                intent = new Intent(this, MelomaniaMainActivity.class);
            } else {
                intent = new Intent(this, GuideActivity.class);
            }
        } else {
            if (pref.getBoolean("isReadTouchGuide", false)){
                intent = new Intent(this, MelomaniaMainActivity.class);
            } else {
                intent = new Intent(this, GuideActivity.class);
            }
        }

        startActivity(intent);

    }

    private void updateSearchState(){

        SharedPreferences pref = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Queried again on every poll, so a device that connects between polls is picked up on the
        // next run.
        connectedDevice = VersionUtils.getConnectedDevice(this, DeviceConstants.MELOMANIA_SERVICE_UUID);
        if (connectedDevice != null){
            // Any name containing "Melomania 1+" is type 1; every other connected device, or one
            // with no cached name, is type 2.
            deviceType = connectedDevice.getName() != null && connectedDevice.getName().contains("Melomania 1+") ? 1 : 2;
            // The transport type, device type and address are saved before branching, so the main
            // screen or the guide can read them whichever path follows.
            editor.putInt("Transport type", 1);
            editor.putInt("Select Device", deviceType);
            editor.putString("Device Bluetooth address", connectedDevice.getAddress());
            editor.apply();


            if (deviceType == 1){
                if (pref.getBoolean("isReadProGuide", false)){
                    // If this type's guide is already read, the user goes straight to the main
                    // screen, and the return skips the connected UI and the database lookup.
                    finish();
                    Intent intent = new Intent(this, MelomaniaMainActivity.class);
                    startActivity(intent);
                    return;
                }
                connectModelText.setText(getString(R.string.searching_description_connected_m1));
                searchingText.setText(getString(R.string.searching_title_connected));
                noDeviceText.setText(getString(R.string.searching_title_connected));
                appVersionText.setVisibility(View.GONE);
                pairingStateImage.setImageResource(R.drawable.svg_pairing_connected);
                connectedLayout.setVisibility(View.VISIBLE);
                noDeviceLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);

                infoFrame.setVisibility(View.VISIBLE);

                // The record key is the MAC address with its colons removed and lowercased, for
                // example AA:BB:CC:DD:EE:FF becomes aabbccddeeff. In this branch the result is
                // used only to log a failure.
                Task<DataSnapshot> devicesRef = AppState.database.child("devices").child(connectedDevice.getAddress().replaceAll(":", "").toLowerCase()).get();
                devicesRef.addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                    @Override
                    public void onComplete(Task<DataSnapshot> task) {
                        if (!task.isSuccessful()) {
                            Log.e("firebase", "Error getting data", task.getException());
                        }
                    }
                });

            } else {
                if (pref.getBoolean("isReadTouchGuide", false)){
                    finish();
                    Intent intent = new Intent(this, MelomaniaMainActivity.class);
                    startActivity(intent);
                    return;
                }
                searchingText.setText(getString(R.string.searching_title_connected));
                noDeviceText.setText(getString(R.string.searching_title_connected));
                appVersionText.setVisibility(View.GONE);
                pairingStateImage.setImageResource(R.drawable.svg_pairing_connected_touch);
                connectedLayout.setVisibility(View.VISIBLE);
                noDeviceLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.GONE);

                infoFrame.setVisibility(View.VISIBLE);

                Task<DataSnapshot> devicesRef = AppState.database.child("devices").child(connectedDevice.getAddress().replaceAll(":", "").toLowerCase()).get();
                devicesRef.addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                    @Override
                    public void onComplete(Task<DataSnapshot> task) {
                        if (!task.isSuccessful()) {
                            Log.e("firebase", "Error getting data", task.getException());
                        }
                        else{
                            DataSnapshot snapshot = task.getResult();
                            // String.valueOf turns a missing value into the text "null", so a
                            // record with no serial_number compares equal here.
                            String serialNumber = String.valueOf(snapshot.child("serial_number").getValue());
                            boolean noSignedInData = serialNumber.equals("null") ;
                            if (noSignedInData){
                                SharedPreferences pref = getSharedPreferences("SAVE", MODE_PRIVATE);
                                // Opens AddSerialActivity only if the user has not chosen to skip
                                // sign-in, a flag that the sign-in dialog's OK button clears.
                                if (!pref.getBoolean("skipSignIn", false)){
                                    Intent intent = new Intent(SearchingActivity.this, AddSerialActivity .class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }

        } else {

            // Polls 0 to 9 each schedule the next run one second later. With the first run at 2.5
            // s, the eleventh run at about 12.5 s takes the else branch.
            if (searchAttempts < 10){
                searchingText.setVisibility(View.VISIBLE);
                infoFrame.setVisibility(View.GONE);
                noDeviceText.setVisibility(View.GONE);
                searchingText.setText(getString(R.string.searching_title));
                pairingStateImage.setImageResource(R.drawable.svg_pairing_searching);
                connectedLayout.setVisibility(View.GONE);
                noDeviceLayout.setVisibility(View.GONE);
                searchingLayout.setVisibility(View.VISIBLE);
                appVersionText.setVisibility(View.VISIBLE);
                handler.postDelayed(searchRunnable, 1000);
                searchAttempts++;
                // animationFrame starts at 2, so the first poll moves it to 3, shows the base
                // image and resets it to 0. After that it cycles 1, 2, 3 through the three frames,
                // overriding the image set a few lines above.
                if (++animationFrame == 1){
                    pairingStateImage.setImageResource(R.drawable.svg_pairing_searching1);
                } else if (animationFrame == 2){
                    pairingStateImage.setImageResource(R.drawable.svg_pairing_searching2);
                } else if (animationFrame == 3){
                    pairingStateImage.setImageResource(R.drawable.svg_pairing_searching);
                    animationFrame = 0;
                }
            } else {
                // With no return after finish(), the dialog check and the delayed switch to the
                // no-device state below still run after NoEarphonesDetectedActivity starts.
                if (!pref.getBoolean("isReadPairGuide", false)){
                    Intent intent = new Intent(this, NoEarphonesDetectedActivity.class);
                    startActivity(intent);
                    finish();
                }


                if(retryRequested){
                    showGoToBluetoothDialog();
                }

                // The 500 ms switch to the no-device state is posted on a new Handler, so the
                // removeCallbacks call in onDestroy, which targets the field handler, does not
                // cancel it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchingText.setVisibility(View.GONE);
                        noDeviceText.setVisibility(View.VISIBLE);
                        pairingStateImage.setImageResource(R.drawable.svg_pairing_no_device);
                        connectedLayout.setVisibility(View.GONE);
                        noDeviceLayout.setVisibility(View.VISIBLE);
                        appVersionText.setVisibility(View.GONE);
                        searchingLayout.setVisibility(View.GONE);
                        infoFrame.setVisibility(View.VISIBLE);
                    }
                }, 500);

            }

        }

    }
    /**
     * Counts polls that found no device; the try-again button resets it to 0.
     */
    int searchAttempts = 0;
    int animationFrame = 2;
    private boolean retryRequested = false;

    /**
     * A single shared instance, so removeCallbacks in the try-again handler and in onDestroy can
     * match the pending post.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            updateSearchState();
        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        bindViews();

        BluetoothManager manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        searchingText.setVisibility(View.VISIBLE);
        infoFrame.setVisibility(View.GONE);
        noDeviceText.setVisibility(View.GONE);
        searchingText.setText(getString(R.string.searching_title));
        pairingStateImage.setImageResource(R.drawable.svg_pairing_searching);
        connectedLayout.setVisibility(View.GONE);
        noDeviceLayout.setVisibility(View.GONE);
        searchingLayout.setVisibility(View.VISIBLE);
        appVersionText.setVisibility(View.VISIBLE);
        // The first poll runs 2500 ms after creation; later polls are spaced 1000 ms apart by
        // updateSearchState.
        handler.postDelayed(searchRunnable, 2500);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending poll after the activity is gone, so updateSearchState does not run
        // against views that have been torn down.
        handler.removeCallbacks(searchRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
