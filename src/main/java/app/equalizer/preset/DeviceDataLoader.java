/*
 * Loads the signed-in user's devices from Firebase into shared lists on AppState in two
 * asynchronous stages. fetchDeviceIds reads the user's flag for each id in AppState.userDeviceIds,
 * gathers the active ones into AppState.activeDeviceIds and, once every read has returned, calls
 * fetchDisplayDevices. That stage clears six parallel detail lists and starts one read per active
 * device, appending model, date, firmware, MAC address, serial and nickname together and notifying
 * the optional listener. load and loadWithListener start the chain.
 */
package app.equalizer.preset;

import android.content.Context;
import android.util.Log;

import com.galvafen.melomania.AppState;
import com.google.firebase.database.DataSnapshot;

import setup.AppSetup;
import com.google.android.gms.tasks.Task;

public class DeviceDataLoader {


    /**
     * Number of active ids written to the front of activeDeviceIds, and the next free slot while
     * fetchDeviceIds runs.
     */
    private int deviceCount;
    /**
     * Reads returned so far in fetchDeviceIds, compared with userDeviceIds.length to start the
     * next stage.
     */
    private int loadedCount;
    /**
     * Null after load, so data is fetched without notifications.
     */
    private DataChangeListener listener;
    private int retryCount = 0;

     private void fetchDisplayDevices(Context context) {

        // At most five failing passes run in a row; the sixth resets the counter and does nothing
        // else. A pass that gets through resets it too.
        if(retryCount<5) {
            retryCount++;

            try {
                // Clear existing data
                AppState.deviceModels.clear();
                AppState.deviceDates.clear();
                AppState.deviceFirmwareVersions.clear();
                AppState.deviceMacAddresses.clear();
                AppState.deviceSerials.clear();
                AppState.deviceNicknames.clear();
                // With no active devices (the last one removed) the lists stay empty.
                if (deviceCount == 0 && listener != null) {
                    listener.onDataChanged();
                }

                for (int i = 0; i < deviceCount; i++) {
                    // Callbacks finish in any order, so list order follows arrival rather than
                    // activeDeviceIds order.
                    AppState.database.child("devices").child(AppState.activeDeviceIds[i]).get().addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e("SetDeviceDataGlobally", "Error getting data", task.getException());
                        } else {
                            // String.valueOf turns a missing model into the text "null"; such a
                            // device adds nothing, which keeps the six lists the same length.
                            String modelName = String.valueOf(task.getResult().child("model").getValue());
                            if (!modelName.equals("null")) {
                                AppState.deviceModels.add(modelName);
                                AppState.deviceDates.add(String.valueOf(task.getResult().child("date").getValue()));
                                AppState.deviceFirmwareVersions.add(String.valueOf(task.getResult().child("firmware_version").getValue()));
                                AppState.deviceMacAddresses.add(String.valueOf(task.getResult().child("mac_address").getValue()));
                                AppState.deviceSerials.add(String.valueOf(task.getResult().child("serial_number").getValue()));
                                AppState.deviceNicknames.add(String.valueOf(task.getResult().child("product_nickname").getValue()));
                            }

                            // Runs once per successful read, even when the device was skipped;
                            // failed reads do not notify.
                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                    });
                }

                // deviceSerials was just cleared rather than replaced, so this check never passes
                // here.
                if (AppState.deviceSerials == null) {
                    fetchSerialNumber(context);
                }
                retryCount = 0;

            } catch (Exception e) {
                Log.e("SetDeviceDataGlobally", "exception within getDisplayDevice: " + e);
                fetchDeviceIds(context);
            }
        }else{
            retryCount=0;
        }
    }

    private void fetchDeviceIds(Context context) {
        deviceCount = 0;
        loadedCount = 0;
        // Without an id list nothing runs and no listener is called; an empty array also never
        // reaches fetchDisplayDevices, since no read completes.
        if (AppState.userDeviceIds == null) return;

        // Sized for every id, but only the first deviceCount slots are filled, in reply order; the
        // rest stay null.
        AppState.activeDeviceIds = new String[AppState.userDeviceIds.length];

        for (int i = 0; i < AppState.userDeviceIds.length; i++) {
            final int index = i;
            AppState.database.child("users").child(AppState.auth.getUid())
                    .child("devices").child(AppState.userDeviceIds[i]).get().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("SetDeviceDataGlobally", "Error getting data", task.getException());
                } else {
                    // Only a stored false excludes a device; true, any other value, or a missing
                    // entry read as "null" counts as active.
                    if (!String.valueOf(task.getResult().getValue()).equals("false")) {
                        AppState.activeDeviceIds[deviceCount] = AppState.userDeviceIds[index];
                        deviceCount++;
                    }
                }
                // A failed read counts as checked too (its device is left out), so the chain goes on.
                loadedCount++;
                if (loadedCount == AppState.userDeviceIds.length) {
                    fetchDisplayDevices(context); // continue after all child devices have been checked
                }
            });
        }
    }

    private void fetchSerialNumber(Context context) {
        // The device key is the saved Bluetooth address with colons removed and letters
        // lowercased.
        String bltAddress = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
                .getString("Device Bluetooth address", "")
                .replaceAll(":", "").toLowerCase();

        AppState.database.child("devices").child(bltAddress).child("serial_number").get()
                .addOnCompleteListener(task -> onSerialNumberFetched(task));
    }


    /**
     * Appends one serial to deviceSerials, or logs the failure and leaves the list unchanged.
     */
    private static void onSerialNumberFetched(Task<DataSnapshot> task) {
        if (!task.isSuccessful()) {
            Log.e("SetDeviceDataGlobally", "exception within getSerialNumber: " + task.getException());
        } else {
            String serial = (String) task.getResult().getValue();
            AppState.deviceSerials.add(serial);
        }
    }

    public void load(Context context) {
        AppSetup.init(context);
        // Clearing the field stops a listener from an earlier loadWithListener call from being
        // notified by this load.
        this.listener = null;
        fetchDeviceIds(context);
    }

    public void loadWithListener(Context context, DataChangeListener listener) {
        AppSetup.init(context);
        // Replaces any earlier listener; it is then called on each device read of this pass and of
        // retried passes.
        this.listener = listener;
        fetchDeviceIds(context);
    }
}
