/*
 * Shows the settings list and the version line, and sends each list position to its screen.
 * bindViews builds a SettingsAdapter, attaches it with a LinearLayoutManager, and registers this
 * fragment as the item listener. onItemClick maps positions 0 to 6 to new fragments. The account
 * entry is the exception: with no signed-in user it starts SignInActivity. The account entry needs
 * a network, audio mode needs both battery levels above zero, and firmware update needs both
 * conditions. Every fragment change goes through EarphoneUtils.replaceFragmentSlideRight with a
 * new instance.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.EventLogger;

import app.adapters.SettingsAdapter;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.SignInActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends Fragment implements View.OnClickListener, SettingsAdapter.OnItemClickListener {

    public View rootView = null;

    private RecyclerView settingsList;
    private SettingsAdapter settingsAdapter;
    private TextView versionText;
    private FirebaseAnalytics analytics;

    /**
     * Returns false when there is no active network. Otherwise it returns true only if that
     * network reports both connected and available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    private void bindViews(View view) {
        settingsList = view.findViewById(R.id.rv_settings_list);
        settingsAdapter = new SettingsAdapter(getActivity());
        settingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // false lets the list's size change with its content.
        settingsList.setHasFixedSize(false);
        settingsList.setAdapter(settingsAdapter);
        // With this listener set, taps on adapter rows arrive in onItemClick with their position.
        settingsAdapter.setListener(this);
        versionText = view.findViewById(R.id.tv_version);
        // Same layout as the codec screen: the firmware versions for L and R, a new line, then the
        // app version.
        versionText.setText(getString(R.string.firmware_version) + " L " + AppState.leftFirmwareVersion + "  R " + AppState.rightFirmwareVersion + "\n"
                + getString(R.string.app_version) + " " + EarphoneUtils.getAppVersionString(getActivity()));
    }

    private void logAccountScreen() {
        // Called before the network check, so the event is logged even when the toast then reports
        // no network.
        EventLogger.logEvent("My_account", analytics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions follow the adapter's row order. A position outside 0 to 6 does nothing.
        switch (position) {
            case 0:
                logAccountScreen();
                if (isNetworkAvailable()) {
                    if (AppState.auth.getCurrentUser() != null) {
                        EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new MyAccountFragment());
                    } else {
                        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so
                        // skipSignIn is stored as false before SignInActivity is started.
                        SharedPreferences preferences = getActivity().getSharedPreferences("SAVE", 0);
                        preferences.edit().putBoolean("skipSignIn", false).commit();
                        Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
                        // Sent along with the sign-in intent as the boolean extra skipToSetting
                        // set to true.
                        signInIntent.putExtra("skipToSetting", true);
                        startActivity(signInIntent);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // Audio mode opens only when both battery levels are above zero. Otherwise a toast
                // is shown.
                if (AppState.leftBatteryLevel > 0 && AppState.rightBatteryLevel > 0) {
                    EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new AudioModeFragment());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_change_audio_mode), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new TouchControlFragment());
                break;
            case 3:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new CodecSelectionFragment());
                break;
            case 4:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new VoiceLanguageFragment());
                break;
            case 5:
                // The battery check comes first. Offline with a zero battery level therefore shows
                // the firmware toast, not the network toast.
                if (AppState.leftBatteryLevel > 0 && AppState.rightBatteryLevel > 0) {
                    if (isNetworkAvailable()) {
                        EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new FirmwareUpdateFragment());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_network_unavailable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_update_firmware), Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new AboutFragment());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so logAccountScreen has an instance on the first item tap.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }
}
