/*
 * Shows and edits one paired earphone entry, held at deviceIndex in AppState's parallel lists
 * (model, date, firmware, MAC, serial, nickname). It offers three actions: saving a changed
 * nickname or serial to the database, removing the device, and finding it. onCreate restores
 * deviceIndex from the arguments before onCreateView builds the views, reads the "isNoThanks"
 * preference and loads the manifest permission list that checkPermissions needs later. Finding
 * runs a chain: location-services check, permission check, a database read of the stored
 * "latitude,longitude" string, then a no-record notice or FindEarbudFragment.
 */
package app.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import analytics.EventLogger;
import analytics.UserPropertyLogger;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.UseYourLoactionActivity;
import com.galvafen.melomania.ui.EqualizerCustomContinueButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated only on the first onCreateView and reused when onCreateView runs again; initViews
     * looks up every widget in it.
     */
    public View rootView = null;
    /**
     * Built once, on the first tap of remove, and reused on later taps; onPause does not dismiss
     * it.
     */
    Dialog removeDeviceDialog;
    /**
     * These three permission dialogs are rebuilt each time a rationale pass shows them and are
     * kept in fields only so onPause can dismiss them.
     */
    Dialog storagePermissionDialog;
    Dialog phonePermissionDialog;
    Dialog gpsPermissionDialog;

    /**
     * Every permission the app's manifest declares, not only the ones this screen needs.
     * loadRequestedPermissions fills it in onCreateView, with an empty array when the package
     * lookup fails, so checkPermissions must run after onCreateView.
     */
    private String[] requestedPermissions = null;
    private FirebaseAnalytics analytics;
    /**
     * Read from the "isNoThanks" flag in the "SAVE" preferences on each onCreateView; when true,
     * checkPermissions no longer opens the location explanation screen.
     */
    private boolean noThanks = false;
    /**
     * Split from the stored location string in the find handler and handed to FindEarbudFragment
     * as text.
     */
    String latitude,longitude;
    /**
     * Position of this device in every AppState device list; each read and write in this class
     * uses it, including the MAC that keys the database paths.
     */
    private int deviceIndex;

    private ImageView backImage;
    private EqualizerCustomContinueButton updateSerialButton;
    private EqualizerCustomContinueButton findEarphonesButton;
    private EqualizerCustomContinueButton removeDeviceButton;
    private TextView deviceNameText;
    private TextView dateText;
    private TextView versionText;
    private TextView addressText;
    private EditText serialNumberEdit;
    private EditText nicknameEdit;

    /** The system's, when it makes the screen again: onCreate reads the index from the arguments. */
    public DeviceDetailsFragment()
    {
    }

    /**
     * Stores the index both in the field and in the arguments bundle, so a copy rebuilt by the
     * system through the empty constructor gets the same index back in onCreate.
     */
    public DeviceDetailsFragment(int deviceIndex)
    {
        this.deviceIndex = deviceIndex;
        Bundle arguments = new Bundle();
        arguments.putInt("deviceIndex", deviceIndex);
        setArguments(arguments);
    }

    /**
     * Returns false when a permission request or its rationale dialogs were started, and true when
     * nothing needs asking for. Below API 23 it returns true without checking, since permissions
     * are then granted at install.
     */
    private boolean checkPermissions()
    {
        boolean allHasPermissions = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsToRequest = new ArrayList<>();
            boolean shouldShowRationale = false;
            boolean showedIntentPermission = false;

            // Walks every manifest permission; granted ones and the Bluetooth connect, Bluetooth
            // scan and notification permissions are passed over, so they never block the find
            // action.
            for (int i = 0; i < requestedPermissions.length; i++)
            {
                if ((ContextCompat.checkSelfPermission(requireActivity(), requestedPermissions[i]) != PackageManager.PERMISSION_GRANTED) &&
                        (!requestedPermissions[i].equals(Manifest.permission.BLUETOOTH_CONNECT)) &&
                        (!requestedPermissions[i].equals(Manifest.permission.BLUETOOTH_SCAN)) &&
                        (!requestedPermissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)))
                {
                    // Location permissions take a separate route: they are never added to the
                    // request list, so a missing location permission alone does not make this
                    // method return false.
                    if ((requestedPermissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) ||
                            (requestedPermissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) ||
                            (requestedPermissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)))
                    {
                        // Background location exists only from API 29 (Q), so on older systems it
                        // is not asked about.
                        if (((requestedPermissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q))){
                            continue;
                        }

                        // At most one explanation screen opens per call, however many location
                        // permissions are missing, and none once the user has chosen not to be
                        // asked. The permission name goes in the "useLocation" extra.
                        if (!noThanks && !showedIntentPermission)
                        {
                            Intent locationIntent = new Intent(requireActivity(), UseYourLoactionActivity.class);
                            locationIntent.putExtra("useLocation", requestedPermissions[i]);
                            startActivity(locationIntent);
                            showedIntentPermission = true;
                        }
                    }
                    else
                    {
                        permissionsToRequest.add(requestedPermissions[i]);

                        // The flag only ever turns on: once any collected permission needs a
                        // rationale it stays true, since the else branch can only run while it is
                        // still false. Example: results false, true, false for three permissions
                        // leave it true, so all three go to the rationale dialogs instead of the
                        // system prompt.
                        if ((shouldShowRationale) || (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), requestedPermissions[i])))
                        {
                            shouldShowRationale = true;
                        }
                        else
                        {
                            shouldShowRationale = false;
                        }

                    }
                }
            }

            if (permissionsToRequest.size() > 0)
            {
                // All missing non-location permissions go in one call, with one rationale decision
                // for the whole set.
                showPermissionDialogs(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), shouldShowRationale);
            }

            allHasPermissions = permissionsToRequest.size() == 0;
        }

        return allHasPermissions;
    }

    /**
     * Binds the widgets to rootView and fills them from the AppState lists at deviceIndex. It also
     * attaches the watchers that keep the save button state and the serial format current;
     * deviceIndex must already be set, so this runs after onCreate.
     */
    private void initViews()
    {
        backImage = rootView.findViewById(R.id.iv_back_my_device);
        backImage.setOnClickListener(this);
        updateSerialButton = rootView.findViewById(R.id.bt_update_serial_number);
        updateSerialButton.setOnClickListener(this);
        findEarphonesButton = rootView.findViewById(R.id.bt_find_my_earphones);
        findEarphonesButton.setOnClickListener(this);
        removeDeviceButton = rootView.findViewById(R.id.bt_remove_this_device);
        removeDeviceButton.setOnClickListener(this);
        deviceNameText = rootView.findViewById(R.id.tv_device_details_device_name);
        deviceNameText.setText(AppState.deviceModels.get(deviceIndex));
        dateText = rootView.findViewById(R.id.tv_device_details_date);
        dateText.setText(AppState.deviceDates.get(deviceIndex));
        versionText = rootView.findViewById(R.id.tv_device_details_version);
        versionText.setText(AppState.deviceFirmwareVersions.get(deviceIndex));
        addressText = rootView.findViewById(R.id.tv_device_details_addr);
        // The MAC is shown with dashes added by addDashSeparators, while the raw value keys the
        // database paths.
        addressText.setText(EarphoneUtils.addDashSeparators(AppState.deviceMacAddresses.get(deviceIndex)));
        serialNumberEdit = rootView.findViewById(R.id.ed_device_details_sn);
        // A stored "null" string is treated like a missing value, so the field starts empty rather
        // than showing the word.
        if (AppState.deviceSerials.get(deviceIndex) != null && !AppState.deviceSerials.get(deviceIndex).equals("null"))
        {
            serialNumberEdit.setText(AppState.deviceSerials.get(deviceIndex));
        }
        else
        {
            serialNumberEdit.setText("");
        }
        nicknameEdit = rootView.findViewById(R.id.ed_device_details_nickname);

        if (AppState.deviceNicknames.get(deviceIndex) != null && !AppState.deviceNicknames.get(deviceIndex).equals("null"))
        {
            nicknameEdit.setText(AppState.deviceNicknames.get(deviceIndex));
        }
        else
        {
            nicknameEdit.setText("");
        }

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button stays usable while either field holds text and turns off when
                // both are empty; the serial watcher repeats the same test.
                updateSerialButton.setEnabled(!(serialNumberEdit.length() == 0 && nicknameEdit.length() == 0));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        serialNumberEdit.addTextChangedListener(new TextWatcher() {

            // Accepts text no longer than maxLength that has delim at indexes 2, 9 and 14 wherever
            // the text reaches them, and no space character anywhere else. Example: "AB CDEFGH
            // IJKL MNOP" and the partial "AB CD" pass; "ABC" fails at index 2.
            private boolean isValidFormat(Editable s, int maxLength, int maxSpaces, char delim) {
                boolean isValid = s.length() <= maxLength;

                for (int i = 0; i < s.length(); i++) {
                    if (i > 0 && (i == 2 || i == 9 || i == 14))
                        isValid = isValid & delim == s.charAt(i);
                    else
                        isValid = isValid & !Character.isSpaceChar(s.charAt(i));
                }

                return isValid;
            }

            // Copies up to maxLength non-space characters, in order, into a fixed-size array.
            // Characters past that count are dropped, and unused slots stay '\0', which
            // formatSerial skips.
            private char[] extractNonSpace(Editable s, int maxLength) {
                char[] sDigits = new char[maxLength];
                int indx = 0;

                for (int i = 0; i < s.length() && indx < maxLength; i++)
                {
                    if (!Character.isSpaceChar(s.charAt(i)))
                        sDigits[indx++] = s.charAt(i);
                }

                return sDigits;
            }

            // Rebuilds the text with delim after the 2nd, 8th and 12th character, giving groups of
            // 2, 6, 4 and 4, with none after the final slot. Example: "ABC" becomes "AB C", and
            // the 16 characters "ABCDEFGHIJKLMNOP" become "AB CDEFGH IJKL MNOP", 19 long.
            private String formatSerial(char[] sourceString, int ngroup, char delim) {
                StringBuilder sb = new StringBuilder() ;

                for (int i=0; i < sourceString.length; i++) {
                    if (sourceString[i] != '\0') {
                        sb.append(sourceString[i]);

                        if (i > 0 && i < sourceString.length - 1) {
                            if (i == 1 || i == 7 || i == 11) {
                                sb.append(delim);
                            }
                        }
                    }
                }

                return sb.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSerialButton.setEnabled(!(serialNumberEdit.length() == 0 && nicknameEdit.length() == 0));
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only malformed text is rewritten. replace edits the Editable in place, which
                // calls this watcher again; that second pass finds the rebuilt text valid and
                // leaves it, ending the recursion.
                if (!isValidFormat(s, 19, 5, ' '))
                {
                    s.replace(0, s.length(), formatSerial(extractNonSpace(s, 16), 4, ' '));
                }

                // 19 characters is a full serial of 16 characters and three delimiters, so the
                // soft keyboard is toggled away and focus is cleared.
                if(s.length() == 19)
                {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    serialNumberEdit.clearFocus();
                }


            }
        });
    }

    /**
     * Records the "Find_my_earphones" event through EventLogger with this fragment's analytics
     * instance.
     */
    private void logFindEarphonesEvent()
    {
        EventLogger.logEvent("Find_my_earphones", analytics);
    }

    /**
     * Either hands the whole set to the system prompt or, when a rationale is due, shows one
     * explanation dialog per known permission. Each dialog's go-to-settings button opens this
     * app's details page in system settings.
     */
    private void showPermissionDialogs(final String[] permissions, boolean shouldShowRationale) {
        final Intent settings = new Intent();
        settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", requireActivity().getPackageName(), null));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!shouldShowRationale) {
                // Request code 102 identifies this request in the permission result callback.
                ActivityCompat.requestPermissions(requireActivity(),
                        permissions,
                        102);
            } else
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    Dialog alertDialog = null;

                    // Fine location, phone state and external storage each get a dialog. Any other
                    // permission hits default, whose continue moves on to the next permission, so
                    // show is never reached with a null dialog.
                    switch (permissions[i])
                    {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            gpsPermissionDialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
                            LayoutInflater inflater = LayoutInflater.from(requireActivity());
                            // Each case inflates the same no-permission layout and changes only
                            // its text.
                            @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.dialog_no_permission, null);
                            gpsPermissionDialog.setContentView(rootView);
                            ViewGroup.LayoutParams layoutParams1 = rootView.getLayoutParams();
                            // Each dialog is sized to the screen width divided by 1.4, about 71
                            // percent; on a 1080-pixel-wide screen that is 771 pixels after
                            // truncation.
                            layoutParams1.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
                            rootView.setLayoutParams(layoutParams1);

                            TextView noPermissionText = gpsPermissionDialog.findViewById(R.id.tv_permissions);
                            noPermissionText.setText(getString(R.string.alert_no_gps_description));

                            gpsPermissionDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gpsPermissionDialog.dismiss();
                                }
                            });

                            gpsPermissionDialog.findViewById(R.id.tv_bt_go_setting).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(settings);
                                    gpsPermissionDialog.dismiss();
                                }
                            });
                            gpsPermissionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                            alertDialog = gpsPermissionDialog;
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            phonePermissionDialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
                            LayoutInflater inflater1 = LayoutInflater.from(requireActivity());
                            @SuppressLint("InflateParams") View rootView2 = inflater1.inflate(R.layout.dialog_no_permission, null);
                            phonePermissionDialog.setContentView(rootView2);
                            ViewGroup.LayoutParams layoutParams2 = rootView2.getLayoutParams();
                            layoutParams2.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
                            rootView2.setLayoutParams(layoutParams2);

                            TextView noPermissionText2 = phonePermissionDialog.findViewById(R.id.tv_permissions);
                            noPermissionText2.setText("Please allow permission of Phone to use Find My Earphones.");

                            phonePermissionDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    phonePermissionDialog.dismiss();
                                }
                            });

                            phonePermissionDialog.findViewById(R.id.tv_bt_go_setting).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(settings);
                                    phonePermissionDialog.dismiss();
                                }
                            });
                            phonePermissionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                            alertDialog = phonePermissionDialog;
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            storagePermissionDialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
                            LayoutInflater inflater3 = LayoutInflater.from(requireActivity());
                            @SuppressLint("InflateParams") View rootView3 = inflater3.inflate(R.layout.dialog_no_permission, null);
                            storagePermissionDialog.setContentView(rootView3);
                            ViewGroup.LayoutParams layoutParams3 = rootView3.getLayoutParams();
                            layoutParams3.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
                            rootView3.setLayoutParams(layoutParams3);

                            TextView noPermissionText3 = storagePermissionDialog.findViewById(R.id.tv_permissions);
                            noPermissionText3.setText(getString(R.string.alert_permissions_description));

                            storagePermissionDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    storagePermissionDialog.dismiss();
                                }
                            });

                            storagePermissionDialog.findViewById(R.id.tv_bt_go_setting).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(settings);
                                    storagePermissionDialog.dismiss();
                                }
                            });
                            storagePermissionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                            alertDialog = storagePermissionDialog;
                            break;
                        default:
                            continue;
                    }

                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Reads the permission list from this app's own package info. Any failure is printed and falls
     * back to an empty array, so checkPermissions then finds nothing to ask for.
     */
    private void loadRequestedPermissions() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), PackageManager.GET_PERMISSIONS);
            requestedPermissions = packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (requestedPermissions == null) {
            requestedPermissions = new String[0];
        }
    }

    /**
     * Builds the confirmation dialog on first use and shows it unless the activity is finishing.
     */
    private void showRemoveDeviceDialog() {

        if (removeDeviceDialog == null) {
            removeDeviceDialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
            LayoutInflater inflater = LayoutInflater.from(requireActivity());
            @SuppressLint("InflateParams") View remove_dialog = inflater.inflate(R.layout.dialog_remove_device, null);
            // Not cancelable, so back or an outside tap cannot close it; only its two buttons do.
            removeDeviceDialog.setCancelable(false);
            removeDeviceDialog.setContentView(remove_dialog);
            ViewGroup.LayoutParams layoutParams = remove_dialog.getLayoutParams();
            layoutParams.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
            remove_dialog.setLayoutParams(layoutParams);

            removeDeviceDialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDeviceDialog.dismiss();
                }
            });

            removeDeviceDialog.findViewById(R.id.tv_dialog_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal does not delete the node: it writes the string "false" under the
                    // user's devices entry for this MAC. onComplete runs whether the write
                    // succeeded or failed, and then returns to MyDevicesFragment.
                    AppState.database.child("users").child(AppState.auth.getUid()).child("devices").child(AppState.deviceMacAddresses.get(deviceIndex)).setValue("false").addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            EarphoneUtils.replaceFragmentSlideLeft(requireActivity().getSupportFragmentManager().beginTransaction(), new MyDevicesFragment());
                            removeDeviceDialog.dismiss();
                        }
                    });

                }
            });
            removeDeviceDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }
        if (!requireActivity().isFinishing()) {
            removeDeviceDialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout only once and reuse it afterwards
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_devices_details, container, false);
        }

        // Runs every time, also when rootView was reused, so the fields refresh from AppState.
        initViews();

        // The preference is reread here, so a choice made on another screen counts when the view
        // is made again.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        noThanks = sharedPreferences.getBoolean("isNoThanks", false);

        // Must run before any find tap, as checkPermissions walks the list it fills.
        loadRequestedPermissions();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Closes any permission dialog still open, so none stays on screen while the fragment is
        // paused.
        super.onPause();
        if(storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
        }
        if(phonePermissionDialog != null) {
            phonePermissionDialog.dismiss();
        }
        if(gpsPermissionDialog != null) {
            gpsPermissionDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_my_device:
                EarphoneUtils.replaceFragmentSlideLeft(requireActivity().getSupportFragmentManager().beginTransaction(), new MyDevicesFragment());
                break;
            case R.id.bt_update_serial_number:
                // Compares against the cached values; a null entry counts as changed, as "null" does.
                // The cache is updated below even when the serial was rejected, so a
                // rejected serial no longer counts as changed next time.
                boolean changedNickname = !nicknameEdit.getText().toString().equals(AppState.deviceNicknames.get(deviceIndex));
                boolean changedSerial = !serialNumberEdit.getText().toString().equals(AppState.deviceSerials.get(deviceIndex));

                if(changedNickname) {
                    // The nickname is saved as typed, under the shared "devices" node keyed by
                    // MAC, not under the user's node.
                    AppState.database.child("devices").child(AppState.deviceMacAddresses.get(deviceIndex)).child("product_nickname").setValue(nicknameEdit.getText().toString());
                }

                if(changedSerial) {
                    // The serial is upper-cased before both the check and the write, and the same
                    // upper-cased text becomes the analytics user property.
                    if(EarphoneUtils.isValidSerialNumber(serialNumberEdit.getText().toString().toUpperCase())) {
                        AppState.database.child("devices").child(AppState.deviceMacAddresses.get(deviceIndex)).child("serial_number").setValue(serialNumberEdit.getText().toString().toUpperCase());
                        UserPropertyLogger.setSerialNumber(analytics, serialNumberEdit.getText().toString().toUpperCase());
                    }
                    else {
                        // A rejected serial is reported by its own toast and cleared from
                        // changedSerial, so the success message below covers only what was saved.
                        changedSerial = false;
                        Toast.makeText(requireActivity(), getString(R.string.toast_device_info_invalid_serial_number), Toast.LENGTH_SHORT).show();
                    }
                }

                // The success message picks the combined, nickname-only or serial-only text; with
                // nothing saved it stays empty and no toast is shown.
                String message = "";
                if(changedNickname && changedSerial) {
                    message = getString(R.string.toast_update_serial_and_nickname_successful);
                }
                else if (changedNickname) {
                    message = getString(R.string.toast_update_nickname_successful);
                }
                else if(changedSerial) {
                    message = getString(R.string.toast_update_serial_successful);
                }

                if(message!="") {
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }

                // The cache keeps the typed text, not the upper-cased one, and the save button
                // stays off until the next edit turns it on.
                AppState.deviceNicknames.set(deviceIndex,nicknameEdit.getText().toString());
                AppState.deviceSerials.set(deviceIndex,serialNumberEdit.getText().toString());
                updateSerialButton.setEnabled(false);
                break;
            case R.id.bt_find_my_earphones:
                // The event is logged on every tap, before any check can stop the flow.
                logFindEarphonesEvent();

                // With location services off, a dialog offers the location settings page, and the
                // break ends the handler without checking permissions.
                if (!EarphoneUtils.isLocationEnabled(requireActivity()))
                {
                    // This dialog is built fresh on every tap and not kept in a field, so onPause
                    // does not dismiss it.
                    final Dialog dialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
                    LayoutInflater inflater = LayoutInflater.from(requireActivity());
                    @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.dialog_no_gps, null);
                    dialog.setContentView(rootView);
                    ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                    layoutParams.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
                    rootView.setLayoutParams(layoutParams);

                    dialog.findViewById(R.id.tv_dialog_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.tv_dialog_gotolocation).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                    dialog.show();
                    break;
                }

                // Stops here while any non-location permission is missing; checkPermissions has
                // already started the request or its dialogs.
                if(!checkPermissions()) {
                    break;
                }

                // Reads the "location" child of this device's node once; the answer arrives later
                // on the listener.
                AppState.database.child("devices").child(AppState.deviceMacAddresses.get(deviceIndex)).child("location").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DataSnapshot> task) {
                        // The user may have left the screen before the answer came.
                        if (!isAdded()) {
                            return;
                        }

                        if (!task.isSuccessful()) {
                            // A failed read is only logged; nothing is shown to the user.
                            Log.e("firebase", "Error getting data", task.getException());
                        }
                        else if(!String.valueOf(task.getResult().getValue()).equals("null")) {

                            // The limit -1 keeps trailing empty parts: "12.5,45.1" gives latitude
                            // "12.5" and longitude "45.1", while "12.5," gives an empty longitude
                            // and leads to the notice below. String.valueOf turns a missing value
                            // into "null", so an absent node is skipped above.
                            String[] arrayString = task.getResult().getValue().toString().split(",", -1);
                            latitude = arrayString[0];
                            // A value without a comma has no longitude.
                            longitude = arrayString.length > 1 ? arrayString[1] : "";

                            // An empty or "null" latitude, or no longitude, means no position was
                            // ever recorded, so a notice is shown instead of the map screen.
                            if(latitude.isEmpty() || latitude.equals("null") || longitude.isEmpty()){
                                final Dialog dialog = new Dialog(requireActivity(), R.style.BDAlertDialog);
                                LayoutInflater inflater = LayoutInflater.from(requireActivity());
                                @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.dialog_no_record_in_hub, null);
                                dialog.setContentView(rootView);
                                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                                layoutParams.width = (int) ((getResources().getDisplayMetrics().widthPixels) / 1.4f);
                                rootView.setLayoutParams(layoutParams);

                                dialog.findViewById(R.id.tv_bt_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                                dialog.show();
                            }
                            else {
                                // Both coordinates are passed as the strings read here, without
                                // parsing.
                                EarphoneUtils.replaceFragmentSlideRight(requireActivity().getSupportFragmentManager().beginTransaction(), new FindEarbudFragment(latitude, longitude));
                            }
                        }
                    }
                });

                break;
            case R.id.bt_remove_this_device:
                this.showRemoveDeviceDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments bundle is set; the index constructor sets one,
        // and the system restores it for a rebuilt copy.
        deviceIndex = requireArguments().getInt("deviceIndex");

        // This one analytics instance serves both the find event and the serial user property.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }
}
