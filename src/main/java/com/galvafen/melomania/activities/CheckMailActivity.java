/*
 * Waits for the user to return through an email sign-in link and then moves on. onCreate reads the
 * saved email and the skipToSetting extra into shared AppState flags. Each onResume re-creates the
 * Firebase handles. An already signed-in user goes straight to SearchingActivity; otherwise a
 * sign-in link in the starting intent is redeemed with the saved email. Back returns to
 * SignInActivity carrying the same flag.
 */
package com.galvafen.melomania.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;
import com.google.firebase.auth.FirebaseAuth;

import systembar.SystemBarUtils;

public class CheckMailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView openEmailApp;
    private TextView emailText;
    private ImageView backButton;
    /**
     * Read from the "skipToSetting" extra, false when absent, and handed back unchanged when
     * returning to sign-in.
     */
    private boolean skipToSettings;

    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_mail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // An empty string means no email was saved; checkSignInState then skips the link sign-in.
        userEmail = getSharedPreferences("SAVE", MODE_PRIVATE).getString("email", "");

        initViews();
        SystemBarUtils.setTranslucentNavigation(this);

        skipToSettings = getIntent().getBooleanExtra("skipToSetting", false);

        // The settings flag is only ever turned on here, never off: once true it stays true however
        // this screen was started.
        if (!AppState.signInFromSettings) {
            AppState.signInFromSettings = skipToSettings;
        }

        if (skipToSettings) AppState.deviceInfoUploaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume, not only at creation, catches a user who became signed in
        // while this screen was in the background.
        checkSignInState();
    }

    private void checkSignInState() {
        // getInstance returns the app's default instances, so reassigning these shared handles on
        // each resume leaves later screens with the same objects.
        AppState.database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        AppState.auth = FirebaseAuth.getInstance();

        Intent intent = getIntent();
        if (AppState.auth.getCurrentUser() != null) {
            startActivity(new Intent(this, SearchingActivity.class));
            finish();
        } else if (intent.getData() != null && !userEmail.equals("")) {
            final String url = intent.getData().toString();
            // A URI that is not an email sign-in link is ignored and the screen stays open.
            if (AppState.auth.isSignInWithEmailLink(url)) {
                AppState.auth.signInWithEmailLink(userEmail, url).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                        // On a failed sign-in nothing happens and the screen stays open.
                        if (task.isSuccessful()) { // signed in with the email link
                            // Setting the flag to false inside a check that it is already false
                            // changes nothing. Search starts only when the flag is off, and the
                            // screen closes either way.
                            if (!AppState.signInFromSettings) {
                                AppState.signInFromSettings = false;
                                startActivity(new Intent(CheckMailActivity.this, SearchingActivity.class));
                            }
                            finish();
                        }
                    }
                });
            }
        }
    }

    private void initViews() {
        openEmailApp = (TextView) findViewById(R.id.tv_open_email_app);
        openEmailApp.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.tv_user_email);
        emailText.setText(userEmail);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_open_email_app:
                // Launches the device's email app with no message prepared, so the user can open
                // the link from there.
                Intent emailIntent = new Intent(Intent.ACTION_MAIN);
                emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                startActivity(emailIntent);
                break;
            case R.id.iv_back:
                // This screen closes instead of staying on the stack, and the flag travels back so
                // sign-in keeps the same route.
                Intent backIntent = new Intent(this, SignInActivity.class);
                backIntent.putExtra("skipToSetting", skipToSettings);
                startActivity(backIntent);
                finish();
                break;
        }
    }


}
