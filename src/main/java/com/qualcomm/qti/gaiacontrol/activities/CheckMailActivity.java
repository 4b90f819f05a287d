/*
 * Completes passwordless sign-in from an email link. onCreate loads the saved email from the
 * "SAVE" preferences, shows it, and copies the "skipToSetting" extra into the shared AppState
 * flags. Each onResume then checks Firebase auth. A signed-in user is sent to SearchingActivity.
 * Otherwise, when the activity was opened with link data and an email is saved, it signs in with
 * that link and, on success, opens SearchingActivity unless AppState.skipToSettingShown is set.
 * The back icon returns to SignInActivity, carrying the same skipToSetting flag.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.core.common.AppState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

public class CheckMailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView userEmailText;
    private ImageView backIcon;
    private TextView openEmailAppText;
    private String email;

    /**
     * Runs on every onResume, so the check repeats when the user comes back from the email app. It
     * also stores the database reference and auth instance in AppState for use by other screens.
     */
    private void checkAuthAndNavigate() {
        AppState.database = FirebaseDatabase.getInstance().getReference();
        AppState.auth = FirebaseAuth.getInstance();
        final Intent intent = getIntent();

        // A signed-in user goes straight to the search screen.
        final FirebaseUser currentUser = AppState.auth.getCurrentUser();
        if(currentUser != null) {
            startActivity(new Intent(CheckMailActivity.this, SearchingActivity.class));
            finish();
        } else {
            // Sign in with the email link that opened this activity, if there is one.
            if (intent.getData() != null && !email.equals("")) {
                String emailLinkString = intent.getData().toString();

                if (AppState.auth.isSignInWithEmailLink(emailLinkString)) {
                    AppState.auth.signInWithEmailLink(email, emailLinkString)
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    // When sign-in fails, nothing happens and the screen stays
                                    // open.
                                    if (task.isSuccessful()) {
                                        if (AppState.skipToSettingShown == false) {
                                            AppState.skipToSettingShown = false;
                                            Intent moveIntent = new Intent(CheckMailActivity.this, SearchingActivity.class);
                                            startActivity(moveIntent);
                                        }
                                        finish();
                                    }
                                }
                            });
                }
            }
        }
    }

    private void initViews() {
        openEmailAppText = (TextView) findViewById(R.id.tv_open_email_app);
        openEmailAppText.setOnClickListener(this);
        userEmailText = (TextView) findViewById(R.id.tv_user_email);
        userEmailText.setText(email);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
    }

    /**
     * Copied from the launching intent in onCreate and handed back to SignInActivity when the user
     * goes back.
     */
    private boolean skipToSetting = false;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_open_email_app:
                // Opens the main screen of the device's email app so the user can find the sign-in
                // link.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                startActivity(intent);
                break;
            case R.id.iv_back:
                Intent moveIntent = new Intent(CheckMailActivity.this, SignInActivity.class);
                moveIntent.putExtra("skipToSetting", skipToSetting);
                startActivity(moveIntent);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_mail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SharedPreferences preferences = getSharedPreferences("SAVE", Activity.MODE_PRIVATE);
        // The email is read before initViews because initViews displays it.
        email = preferences.getString("email", "");
        initViews();
        FirebaseApp.initializeApp(this);

        final boolean mailExtras = ((Intent)getIntent()).getBooleanExtra("skipToSetting",
                false);
        skipToSetting = mailExtras;

        // skipToSettingShown is changed here only while it is false, so once it becomes true it
        // stays true, since no code shown resets it.
        if(AppState.skipToSettingShown == false) {
            AppState.skipToSettingShown = skipToSetting;
        }
        if (skipToSetting) AppState.signInRequired = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAuthAndNavigate();
    }
}
