/*
 * Lists the devices linked to the signed-in user and opens a map for the one tapped.
 * loadUserDevices reads the user's devices node and parses it into AppState.userDeviceIds.
 * fetchDeviceIds then reads each id's flag and packs the ids whose flag is not false into
 * AppState.deviceIds. Once every read has completed, populateDeviceList loads each device record
 * into the shared AppState lists and resets the adapter. Tapping a row reads that device's
 * "lat,long" location and starts AMapsActivity when the network country is CN, GoogleMapsActivity
 * for any other country, or shows a no-record dialog.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.core.common.AppState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.R;
import com.google.firebase.database.DataSnapshot;
import com.qualcomm.qti.gaiacontrol.ui.adapters.DeviceListAdapter;

public class FindDevicesActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backIcon;

    private RecyclerView deviceList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * deviceCount is both the number of kept ids and the next free slot in AppState.deviceIds.
     * checkedCount counts finished flag reads. Task listeners added without an executor run on the
     * main thread, so these counters are updated one at a time.
     */
    int deviceCount;
    int checkedCount;
    /**
     * The tapped device's coordinates as text, passed unchanged as the "_lat" and "_long" extras.
     */
    String latitude;
    String longitude;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back_no_earphones);
        backIcon.setOnClickListener(this);

        deviceList = (RecyclerView) findViewById(R.id.rv_find_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setHasFixedSize(true);
    }

    // Load the ids of the signed-in user's devices
    private void loadUserDevices() {
        // Requires a signed-in user and an AppState.database that was set before this screen
        // opened.
        AppState.database.child("users").child(AppState.auth.getCurrentUser().getUid()).child("devices").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(Task<DataSnapshot> task) {
                if (!task.isSuccessful()) {
                    Log.e("firebase", "Error getting data", task.getException());
                } else {
                    // The map value prints as, for example, "{abc=true, def=false}". Removing
                    // braces, "=", "true", "false" and spaces leaves "abc,def", which is split
                    // into ["abc", "def"]. A missing node prints as "null" and becomes a single
                    // id.
                    AppState.userDeviceIds = String.valueOf(task.getResult().getValue()).replaceAll("\\{|\\}|=|true|false| |", "").split(",");
                    fetchDeviceIds();
                }
            }
        });

    }

    private void populateDeviceList() {
        // With no kept devices, the shared lists are left as they were and no adapter is set.
        if(deviceCount == 0) return;

        // These arrays will contain info about devices
        AppState.deviceModels.clear();
        AppState.deviceDates.clear();
        AppState.deviceSerials.clear();
        AppState.deviceMacAddresses.clear();
        AppState.deviceLocations.clear();
        AppState.deviceNicknames.clear();

        // One read per kept id. Replies can arrive in any order, so the lists follow completion
        // order. Because the four lists are appended together, the same index always refers to the
        // same device.
        for(int i=0; i<deviceCount; i++) {
            // Populate the information arrays based on the device info in the database
            AppState.database
                    .child("devices")
                    .child(AppState.deviceIds[i])
                    .get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(Task<DataSnapshot> task) {
                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                    }
                    else {
                        String model = String.valueOf(task.getResult().child("model").getValue());
                        // A record whose model is missing prints as "null" and is skipped
                        // entirely, so its other fields never enter the lists.
                        if(!model.equals("null")) {
                            AppState.deviceModels.add(model);
                            AppState.deviceDates.add(String.valueOf(task.getResult().child("date").getValue()));
                            AppState.deviceMacAddresses.add(String.valueOf(task.getResult().child("mac_address").getValue()));
                            AppState.deviceNicknames.add(String.valueOf(task.getResult().child("product_nickname").getValue()));
                            // Rebuild the list with the device info collected so far
                            deviceListAdapter = new DeviceListAdapter(FindDevicesActivity.this);
                            deviceList.setAdapter(deviceListAdapter);
                            // Each accepted record creates a new adapter, so the item click
                            // listener has to be attached again every time.
                            deviceListAdapter.setOnItemClickListener(itemClickListener);

                        }
                    }
                }
            });
        }
    }

    DeviceListAdapter.OnItemClickListener itemClickListener = new DeviceListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            //jump to map activity

            // The tapped row's device key, as the list shows it (mac_address is the record's key).
            AppState.database
                    .child("devices")
                    .child(AppState.deviceMacAddresses.get(position))
                    .child("location")
                    .get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(Task<DataSnapshot> task) {
                    if (task.isSuccessful() && !String.valueOf(task.getResult().getValue()).equals("null")) {
                        String loc = task.getResult().getValue().toString();

                        // Using a limit of -1 keeps a trailing empty field. "31.23,121.47" gives
                        // latitude "31.23" and longitude "121.47", while "31.23," gives an empty
                        // longitude and leads to the dialog.
                        String[] latAndLong = loc.split(",", -1);
                        latitude = latAndLong[0];
                        // A value without a comma has no longitude.
                        longitude = latAndLong.length > 1 ? latAndLong[1] : "";

                        if (!latitude.equals("") && !latitude.equals("null") && !longitude.equals("")) {
                            // 网络定位的信息  // 判断tm,获取网络信息进行判断，中国使用高德地图其他使用GooGle地图
                            TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            // The network country code is an ISO code such as "cn", upper-cased
                            // for the check. An empty code falls to GoogleMapsActivity.
                            String countryCode = manager.getNetworkCountryIso().toUpperCase();
                            if (countryCode.contains("CN")) {
                                Intent intent = new Intent(FindDevicesActivity.this, AMapsActivity.class);
                                intent.putExtra("_lat", latitude);
                                intent.putExtra("_long", longitude);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FindDevicesActivity.this, GoogleMapsActivity.class);
                                intent.putExtra("_lat", latitude);
                                intent.putExtra("_long", longitude);
                                startActivity(intent);
                            }
                            // Returning here keeps the no-record dialog from also showing.
                            return;
                        }
                    }
                    // Reached on a failed read, a missing location or an empty latitude or longitude.
                    showNoRecordDialog();
                }
            });
        }
    };

    private void showNoRecordDialog() {
        final Dialog dialog = new Dialog(FindDevicesActivity.this, R.style.BDAlertDialog);
        View contentView = LayoutInflater.from(FindDevicesActivity.this).inflate(R.layout.dialog_no_record_in_hub, null);
        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The dialog width is the screen width divided by 1.4. For example, 1080 px becomes 771 px
        // after the int cast.
        layoutParams.width = (int) (dm.widthPixels / 1.4f);
        contentView.setLayoutParams(layoutParams);

        dialog.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    // Initialize Device Ids
    public void fetchDeviceIds(){
        // Resets the counters and reallocates deviceIds at the full user-id count. Slots beyond
        // the final deviceCount stay null.
        deviceCount = 0;
        checkedCount = 0;

        AppState.deviceIds = new String[AppState.userDeviceIds.length];
        for(int i=0;  i<AppState.userDeviceIds.length; i++) {
            // i is copied to a final local so each callback knows which user id it checked.
            final int index = i;

            AppState.database
                    .child("users")
                    .child(AppState.auth.getUid())
                    .child("devices")
                    .child(AppState.userDeviceIds[i])
                    .get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                @Override
                public void onComplete(Task<DataSnapshot> task) {
                    if (!task.isSuccessful()) {
                        Log.e("firebase", "Error getting data", task.getException());
                    }
                    else {
                        // Unless the user's entry for the device is false, add device to deviceIds
                        if(!String.valueOf(task.getResult().getValue()).equals("false")) {
                            // Kept ids are packed from index 0 in completion order.
                            AppState.deviceIds[deviceCount] = AppState.userDeviceIds[index];
                            deviceCount++;
                        }
                    }

                    // Failed reads are counted too, so populateDeviceList still runs once every
                    // read has finished.
                    checkedCount++;
                    // Only the callback that completes the last read reaches this, so
                    // populateDeviceList runs once per fetchDeviceIds call.
                    if(checkedCount == AppState.userDeviceIds.length) {
                        populateDeviceList();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_no_earphones:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_devices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        // The user's devices are loaded right after the list is set up, and the rows appear as the
        // asynchronous reads complete.
        loadUserDevices();
    }
}
