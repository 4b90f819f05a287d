/*
 * Lets the user set push and email notification preferences and save them under the user's
 * database node. bindViews sets both switches from AppState and wires the back icon and the save
 * button. Only the email switch has a change listener, so only email changes enable Save. Saving
 * writes both switch states as text through updateChildren. The completion callback logs the email
 * state, disables Save and copies the email state into AppState.emailNotificationsEnabled.
 * analytics is created in onCreate.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import analytics.EventLogger;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.EqualizerCustomContinueButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class NotificationSettingsFragment extends Fragment implements View.OnClickListener {

    public View rootView = null;

    private Switch pushSwitch;
    private Switch emailSwitch;
    private ImageView backButton;
    private EqualizerCustomContinueButton saveButton;
    private FirebaseAnalytics analytics;

    private void bindViews() {

        backButton = rootView.findViewById(R.id.iv_back_my_device);
        backButton.setOnClickListener(this);
        pushSwitch = rootView.findViewById(R.id.sw_push_notifications);
        pushSwitch.setChecked(AppState.pushNotificationsEnabled);
        emailSwitch = rootView.findViewById(R.id.sw_email_notifications);
        // The email switch gets its state before its listener is attached below, so this fill does
        // not call onEmailSwitchChanged.
        emailSwitch.setChecked(AppState.emailNotificationsEnabled);
        saveButton = rootView.findViewById(R.id.bt_update_notify_state);
        saveButton.setOnClickListener(this);
        // The lambda only forwards to onEmailSwitchChanged. The push switch has no listener, so
        // toggling it alone leaves Save as it was.
        emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEmailSwitchChanged(buttonView, isChecked));

    }

    private void onEmailSwitchChanged(CompoundButton switchButton, boolean isChecked) {
        // Save is enabled only while the email switch differs from the last saved value in
        // AppState.emailNotificationsEnabled.
        saveButton.setEnabled(!(isChecked == AppState.emailNotificationsEnabled));
    }

    /**
     * Called from the completion listener, and p is not read, so these steps run after any
     * completion. Only the email value is copied into AppState.
     */
    private void onSaveSuccess(com.google.android.gms.tasks.Task p) {
        logNotificationSetting(emailSwitch.isChecked());
        saveButton.setEnabled(false);
        // From here on, onEmailSwitchChanged compares against this newly saved value. For example,
        // after saving true, switching email back to true disables Save.
        AppState.emailNotificationsEnabled = emailSwitch.isChecked();
        // The user has left the screen (detached): the value is kept, but no toast shows.
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.toast_update_user_data_successful), Toast.LENGTH_SHORT).show();
    }

    private void logNotificationSetting(Boolean state) {
        EventLogger.logNotificationsUpdated(state, analytics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        }
        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_my_device:
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new MyAccountFragment());
                break;
            case R.id.bt_update_notify_state:
                Map<String, Object> userData = new HashMap<>();
                // Concatenating with "" stores the text "true" or "false" rather than a boolean
                // value.
                userData.put("push_notification_is_enabled", "" + pushSwitch.isChecked());
                userData.put("email_notification_is_enabled", "" + emailSwitch.isChecked());
                // Written under users, then the signed-in user's uid. updateChildren replaces only
                // these two children.
                AppState.database.child("users").child(AppState.auth.getUid()).updateChildren(userData)
                        .addOnCompleteListener(p -> onSaveSuccess(p));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so logNotificationSetting always has an instance when a
        // save completes.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }
}
