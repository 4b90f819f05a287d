/*
 * Lists the signed-in user's saved devices and, on tap, shows where one was last located. Loading
 * runs as three chained rounds of database reads: the user's device ids, then each id's flag, then
 * each active device's record. Each round starts only once the one before has finished. Results go
 * into shared AppState arrays and lists, not fields of this screen. Tapping a row reads that
 * device's location and either opens GoogleMapsActivity with it or shows a no-record dialog.
 */
package com.galvafen.melomania.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SavedDeviceAdapter;

import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;

public class FindDevicesActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backNoEarphonesButton;
    private RecyclerView deviceList;
    private SavedDeviceAdapter adapter;
    /**
     * Taken from the tapped device's location text and passed on as strings; not parsed here.
     */
    String latitude;
    String longitude;
    /**
     * deviceCount is both the number of active devices found and the next free slot in
     * activeDeviceIds; loadedCount counts answered requests. fetchDeviceSerials resets both.
     */
    int deviceCount;
    int loadedCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_devices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();
        // Needs a signed-in user, since the first read path starts from the current user's id.
        loadUserDevices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_no_earphones:
                finish();
                break;
        }
    }

    // load user devices
    private void loadUserDevices() {
        AppState.database.child("users").child(AppState.auth.getCurrentUser().getUid())
                .child("devices").get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
            @Override
            public void onComplete(final Task<com.google.firebase.database.DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    // On a failed read nothing further loads and no adapter is ever attached.
                    Log.e("firebase", "Error getting data", task.getException());
                } else {
                    // The devices map is turned into ids through its text form: {aabb=true,
                    // ccdd=false} loses braces, '=', "true", "false" and spaces, leaving
                    // "aabb,ccdd", split into ["aabb", "ccdd"]. The flags are dropped here and
                    // re-read per id in fetchDeviceSerials.
                    AppState.userDeviceIds = String.valueOf(task.getResult().getValue()).replaceAll("\\{|\\}|=|true|false| |", "").split(",");
                    fetchDeviceSerials();
                }
            }
        });
    }

    // keep the user's devices whose entry is not "false", then load their details
    public void fetchDeviceSerials() {
        deviceCount = 0;
        loadedCount = 0;
        // Sized for every id so it can hold them all if all are active. Listeners added without an
        // executor run on the main thread, so the shared counters are not updated concurrently.
        AppState.activeDeviceIds = new String[AppState.userDeviceIds.length];
        for (int i = 0; i < AppState.userDeviceIds.length; i++) {
            // Copied to a final local so the callback, which runs later, reads this iteration's
            // index.
            final int ii = i;
            AppState.database.child("users").child(AppState.auth.getUid())
                    .child("devices").child(AppState.userDeviceIds[i]).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
                @Override
                public void onComplete(final Task<com.google.firebase.database.DataSnapshot> task) {
                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                    } else {
                        String value = String.valueOf(task.getResult().getValue());
                        // Only the exact text "false" excludes a device; a missing value reads as
                        // "null" and still counts as active.
                        if (!value.equals("false")) {
                            // Callbacks can arrive in any order, so activeDeviceIds is filled in
                            // completion order and not in userDeviceIds order. Slots from
                            // deviceCount onward stay null.
                            AppState.activeDeviceIds[deviceCount] = AppState.userDeviceIds[ii];
                            deviceCount++;
                        }
                    }
                    // Details load once every request has answered; a failed one counts as
                    // answered, so the other devices still load.
                    loadedCount++;
                    // Comparing against the id count means the last answer to arrive, whichever it
                    // is, starts the next round.
                    if (loadedCount == AppState.userDeviceIds.length) {
                        loadDeviceDetails();
                    }
                }
            });
        }
    }

    // load device model info
    private void loadDeviceDetails() {
        // With no active device the shared lists keep their old contents and no adapter is set.
        if (deviceCount == 0) {
            return;
        }
        AppState.deviceModels.clear();
        AppState.deviceDates.clear();
        AppState.deviceFirmwareVersions.clear();
        AppState.deviceMacAddresses.clear();
        AppState.deviceSerials.clear();
        AppState.deviceNicknames.clear();
        // The shared lists are filled in the order responses arrive, which may not match the
        // activeDeviceIds order; deviceMacAddresses holds each shown row's device key.
        for (int i = 0; i < deviceCount; i++) {
            AppState.database.child("devices").child(AppState.activeDeviceIds[i])
                    .get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
                @Override
                public void onComplete(final Task<com.google.firebase.database.DataSnapshot> task) {
                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                    } else {
                        String model = String.valueOf(task.getResult().child("model").getValue());
                        // A record without a model reads as "null" and is skipped. The four lists
                        // are appended together, so one index names the same device in each.
                        if (!model.equals("null")) {
                            AppState.deviceModels.add(model);
                            AppState.deviceDates.add(String.valueOf(task.getResult().child("date").getValue()));
                            AppState.deviceMacAddresses.add(String.valueOf(task.getResult().child("mac_address").getValue()));
                            AppState.deviceNicknames.add(String.valueOf(task.getResult().child("product_nickname").getValue()));


                            // A new adapter is built and attached after each accepted record, so
                            // rows appear as responses arrive rather than all at the end.
                            adapter = new SavedDeviceAdapter(FindDevicesActivity.this);
                            deviceList.setAdapter(adapter);
                            adapter.setListener(itemClickListener);
                        }
                    }
                }
            });
        }
    }

    SavedDeviceAdapter.OnItemClickListener itemClickListener = new SavedDeviceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            // The tapped row's device key, as the list shows it (mac_address is the record's key).
            AppState.database.child("devices").child(AppState.deviceMacAddresses.get(position))
                    .child("location").get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
                @Override
                public void onComplete(final Task<com.google.firebase.database.DataSnapshot> task) {
                    // The || short-circuit reads getResult only after a successful task; a failed
                    // read and a missing location both lead to the dialog.
                    if (!task.isSuccessful() || String.valueOf(task.getResult().getValue()).equals("null")) {
                        showNoRecordDialog();
                    } else {
                        // The location is stored as "lat,long". A value without a comma has no
                        // longitude.
                        String[] locationNames = task.getResult().getValue().toString().split(",", -1);
                        latitude = locationNames[0];
                        longitude = locationNames.length > 1 ? locationNames[1] : "";
                        // A latitude of "null" is rejected as well as an empty one.
                        if (latitude.isEmpty() || latitude.equals("null") || longitude.isEmpty()) {
                            showNoRecordDialog();
                        } else {
                            Intent intent = new Intent(FindDevicesActivity.this, GoogleMapsActivity.class);
                            intent.putExtra("_lat", latitude);
                            intent.putExtra("_long", longitude);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    };

    private void showNoRecordDialog() {
        // Get the layout inflater
        final Dialog mCaptureDialog = new Dialog(FindDevicesActivity.this, R.style.BDAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(FindDevicesActivity.this);
        View dialogView = inflater.inflate(R.layout.dialog_no_record_in_hub, null);
        mCaptureDialog.setContentView(dialogView);

        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        // Example: on a 1080-pixel-wide screen this is 1080 / 1.4 = 771.4, cast down to 771
        // pixels.
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels / 1.4f);
        dialogView.setLayoutParams(layoutParams);

        //ok got it
        mCaptureDialog.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaptureDialog.dismiss();
            }
        });

        mCaptureDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mCaptureDialog.show();
    }

    private void initViews() {
        backNoEarphonesButton = (ImageView) findViewById(R.id.iv_back_no_earphones);
        backNoEarphonesButton.setOnClickListener(this);

        deviceList = (RecyclerView) findViewById(R.id.rv_find_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that adapter content changes do not change its own size.
        deviceList.setHasFixedSize(true);
    }
}
