/*
 * Shows an account label for the signed-in user and lets the user edit first name and surname,
 * then save both to the database. onCreateView inflates the layout once, binds the name fields
 * with values from AppState, and fills the label from the current Firebase user. Editing either
 * field enables the continue button through nameWatcher. A click on the button writes both names
 * under users/<uid> with updateChildren, and the completion callback disables the button again and
 * shows a toast. The back icon hands a new MyAccountFragment to
 * EarphoneUtils.replaceFragmentSlideLeft.
 */
package app.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.EqualizerCustomContinueButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class AccountDetailsFragment extends Fragment implements View.OnClickListener {

    public View rootView = null;
    private FirebaseAnalytics analytics;
    private ImageView backButton;
    private EqualizerCustomContinueButton continueButton;
    private TextView emailText;
    private EditText firstNameField;
    private EditText surnameField;

    /**
     * Shared by both name fields, and only onTextChanged acts. Any edit enables the button, even
     * one that restores the original text.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            continueButton.setEnabled(true);
        }
    };

    private void bindViews() {
        backButton = rootView.findViewById(R.id.iv_back_my_device);
        backButton.setOnClickListener(this);
        emailText = rootView.findViewById(R.id.tv_details_mail);
        continueButton = rootView.findViewById(R.id.bt_update_account_detail);
        continueButton.setOnClickListener(this);
        firstNameField = rootView.findViewById(R.id.ed_first_name);
        // The value is filled in before this binding adds nameWatcher on the next line, so the
        // added watcher does not see this fill.
        firstNameField.setText(AppState.firstName);
        firstNameField.addTextChangedListener(nameWatcher);
        surnameField = rootView.findViewById(R.id.ed_surname);
        surnameField.setText(AppState.surname);
        surnameField.addTextChangedListener(nameWatcher);
    }

    /**
     * Called from the completion listener. The task p is not read, so the button is disabled and
     * the toast is shown after any completion.
     */
    private void showUpdateSuccess(com.google.android.gms.tasks.Task p) {
        continueButton.setEnabled(false);
        Toast.makeText(getActivity(), getString(R.string.toast_update_user_data_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(requireContext());
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_details, container, false);
        }
        // The name fields must be bound before the label code below runs. The label code uses
        // emailText, which is found in bindViews.
        bindViews();
        // The label shows the first non-empty value of email, display name and phone. If all
        // three are null or empty, it keeps the layout's text.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String email = AppState.auth.getCurrentUser().getEmail();
            String displayName = AppState.auth.getCurrentUser().getDisplayName();
            String phoneNumber = AppState.auth.getCurrentUser().getPhoneNumber();
            // Null and empty values both count as absent. For example, a null email and the
            // display name "Ann" put "Ann" on the label.
            if (email != null && email.length() > 0) {
                emailText.setText(email);
            } else if (displayName != null && displayName.length() > 0) {
                emailText.setText(displayName);
            } else if (phoneNumber != null && phoneNumber.length() > 0) {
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
            case R.id.iv_back_my_device:
                EarphoneUtils.replaceFragmentSlideLeft(getActivity().getSupportFragmentManager().beginTransaction(), new MyAccountFragment());
                break;
            case R.id.bt_update_account_detail:
                // Only these two keys go into the map. updateChildren writes only the listed
                // children and leaves the user node's other children unchanged.
                Map<String, Object> userData = new HashMap<>();
                userData.put("first_name", firstNameField.getText().toString());
                userData.put("surname", surnameField.getText().toString());
                // The path is users, then the signed-in user's uid. For uid "abc", the first name
                // goes to users/abc/first_name.
                AppState.database.child("users").child(AppState.auth.getUid()).updateChildren(userData)
                        .addOnCompleteListener(p -> showUpdateSuccess(p));
                break;
            default:
                break;
        }
    }
}
