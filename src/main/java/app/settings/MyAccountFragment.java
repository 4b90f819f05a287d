/*
 * Account screen: shows who is signed in and routes to account details, notifications, devices,
 * settings, sign-out and account deletion. onCreate gets the FirebaseAnalytics instance that the
 * sign-out analytics reset uses. onCreateView inflates once, binds the click targets to onClick,
 * starts UserProfileLoader and fills the avatar letter and label from the current user. Deletion
 * is asynchronous: success returns to SettingsFragment, and failure goes through navigateToSignIn
 * to a reauthentication sign-in intent. Both the sign-out button and navigateToSignIn sign out
 * through AppState.auth and set the "skipSignIn" flag in the "SAVE" preferences to false.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.SignInActivity;
import com.galvafen.melomania.ui.EqualizerCustomContinueButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import analytics.EventLogger;
import app.equalizer.preset.UserProfileLoader;

import java.util.Iterator;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

    private ImageView backButton;
    private TextView avatarText;
    private TextView emailText;

    private LinearLayout accountDetailsRow;
    private LinearLayout notificationsRow;
    private LinearLayout devicesRow;

    private EqualizerCustomContinueButton signOutButton;
    private EqualizerCustomContinueButton deleteAccountButton;
    public View rootView = null;

    /**
     * Assigned in onCreate; resetAnalytics depends on it being set first.
     */
    private FirebaseAnalytics analytics;

    /**
     * Signs out and opens the sign-in screen: Google sign-in if the user has a
     * google.com provider, otherwise sign-in prefilled with the user's email.
     */
    private void navigateToSignIn(FirebaseUser user) {
        // The provider list and email are read from user before the sign-out, so they come from
        // the account as it was when this method was entered.
        boolean isGoogleConnected = false;
        // Stops at the first provider whose id is "google.com". A list without one leaves the flag
        // false, which selects the email-prefilled sign-in.
        Iterator<? extends UserInfo> iter = user.getProviderData().iterator();
        while(iter.hasNext()) {
            UserInfo userInfo = iter.next();
            if (userInfo.getProviderId().equals("google.com")) {
                isGoogleConnected = true;
                break;
            }
        }
        String userEmail = user.getEmail();
        AppState.auth.signOut();
        // commit() writes synchronously, so the cleared flag is stored before the sign-in activity
        // is started.
        getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("skipSignIn", false).commit();
        Context appContext = getContext();
        // getContext() may return null, for example once the fragment is detached. Then the sign-in screen
        // is not opened, although the sign-out and the preference reset have already run.
        if (appContext != null) {
            Intent intent;
            if (isGoogleConnected) {
                intent = SignInActivity.Companion.createGoogleReauthIntent(appContext);
            } else {
                intent = SignInActivity.Companion.createReauthIntent(appContext, userEmail);
            }
            startActivity(intent);
        }


    }

    /**
     * Reads from rootView, so onCreateView must inflate before calling it. The five clickable
     * views share this fragment as their listener and are told apart by id in onClick.
     */
    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back_setting);
        backButton.setOnClickListener(this);

        avatarText = (TextView) rootView.findViewById(R.id.tv_account_logo);

        accountDetailsRow = (LinearLayout) rootView.findViewById(R.id.ll_account_details);
        accountDetailsRow.setOnClickListener(this);

        notificationsRow = (LinearLayout) rootView.findViewById(R.id.ll_notification_settings);
        notificationsRow.setOnClickListener(this);

        devicesRow = (LinearLayout) rootView.findViewById(R.id.ll_my_devices);
        devicesRow.setOnClickListener(this);

        signOutButton = (EqualizerCustomContinueButton) rootView.findViewById(R.id.bt_sign_out);
        signOutButton.setOnClickListener(this);

        deleteAccountButton = (EqualizerCustomContinueButton) rootView.findViewById(R.id.bt_delete_account);
        deleteAccountButton.setOnClickListener(this);

        emailText = (TextView) rootView.findViewById(R.id.tv_mail);
    }

    private void onDeleteAccountComplete(com.google.android.gms.tasks.Task task) {
        // Only a task for which isSuccessful() is true shows the deletion toast and returns to settings,
        // and only while the fragment is still attached. Otherwise nothing happens here.
        if (task.isSuccessful() && getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.my_account_account_deleted), Toast.LENGTH_LONG).show();
            EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
        }
    }

    /**
     * Receives the user captured before delete() was called, so navigateToSignIn can still read
     * that account's providers and email.
     */
    private void onDeleteAccountFailed(FirebaseUser user, Exception e) {
        // The user has left the screen (detached): nothing is signed out or opened.
        if (getActivity() == null) {
            return;
        }
        navigateToSignIn(user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached during onCreate, so requireContext() returns a context here.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    private void resetAnalytics() {
        // Logs a "GoogleAnalytics.reset" event through EventLogger, using the instance obtained in
        // onCreate.
        EventLogger.logEvent("GoogleAnalytics.reset", analytics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_account, container, false);
        }

        initViews();
        UserProfileLoader.loadUserProfile(requireActivity());
        // With no current user, the header views are left as they are.
        if (AppState.auth.getCurrentUser() != null) {
            String email = AppState.auth.getCurrentUser().getEmail();
            String displayName = AppState.auth.getCurrentUser().getDisplayName();
            String phoneNumber = AppState.auth.getCurrentUser().getPhoneNumber();
            if (email != null && email.length() > 0) {
                avatarText.setText(email.substring(0, 1).toUpperCase());
                emailText.setText(email);
            } else if (displayName != null && displayName.length() > 0) {
                avatarText.setText(displayName.substring(0, 1).toUpperCase());
                emailText.setText(displayName);
            } else if (phoneNumber != null && phoneNumber.length() > 0) {
                avatarText.setText(phoneNumber.substring(0, 1).toUpperCase());
                emailText.setText(phoneNumber);
            }
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                break;
            case  R.id.ll_account_details:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new AccountDetailsFragment());
                break;
            case R.id.ll_notification_settings:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new NotificationSettingsFragment());
                break;
            case R.id.ll_my_devices:
                EarphoneUtils.replaceFragmentSlideRight(getActivity().getSupportFragmentManager().beginTransaction(), new MyDevicesFragment());
                break;
            case R.id.bt_sign_out:
                // On sign-out, "skipSignIn" is cleared first, then settings is shown. After that
                // come the sign-out and the analytics reset.
                getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("skipSignIn", false).commit();
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new SettingsFragment());
                AppState.auth.signOut();
                resetAnalytics();
                break;
            case R.id.bt_delete_account:
                // Deletion starts only when someone is signed in. Otherwise the tap does nothing.
                FirebaseUser user = AppState.auth.getCurrentUser();
                if (user != null) {
                    // Both listeners are attached. The complete listener runs on success and
                    // failure alike but acts only on success. The failure listener handles errors,
                    // so a failed deletion reaches both listeners.
                    user.delete()
                            .addOnCompleteListener(task -> {
                                onDeleteAccountComplete(task);
                            })
                            .addOnFailureListener(e -> {
                                    onDeleteAccountFailed(user, e);
                            });
                }
                break;
        }
    }
}
