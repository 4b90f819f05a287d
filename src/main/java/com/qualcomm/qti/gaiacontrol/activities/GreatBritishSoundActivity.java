/*
 * Acts as a timed start screen. It plays a two-second scale animation on a logo and, on every
 * resume, checks sign-in state and posts a navigation that runs 3000 ms later. The navigation
 * picks the next screen from loggedIn and from selectedDevice, which comes from the "Select
 * Device" preference. A current Firebase user counts as logged in immediately. Otherwise, when the
 * intent carries a data URI and an email was saved, an email-link sign-in is attempted and its
 * callback may set loggedIn. onCreate also logs a Base64 SHA digest of each signing certificate of
 * the package named in the code.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.shared.core.util.AppState;

import com.galvafen.melomania.R;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GreatBritishSoundActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout logoLayout;
    private SharedPreferences prefs;
    /**
     * Holds -1 when the preference was never written. When not logged in, navigateRunnable sends
     * -1 to WelcomeActivity and any other value to SignInActivity.
     */
    int selectedDevice;
    /**
     * Created along with the activity instance on the main thread, so posted runnables run there.
     */
    Handler handler = new Handler();
    /**
     * Reset in onCreate, then set true either directly or from the sign-in callback. It is read
     * only by navigateRunnable.
     */
    private boolean loggedIn = false;
    /**
     * The saved address from the "SAVE" preferences. An empty value means no email-link sign-in is
     * attempted.
     */
    private String email;

    private ImageView bridgeLogo;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_great_british_sound);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loggedIn = false;
        // This local prefs is the "SAVE" file. It is separate from the field prefs, which
        // initViews points at "GaiaControlPreferences".
        SharedPreferences prefs = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        email = prefs.getString("email", "");
        initViews();

        // For each signature, a new "SHA" (SHA-1) digest is taken over the certificate bytes. It
        // is Base64-encoded with DEFAULT flags, which appends a newline, and written to the debug
        // log. If the package is not found or the algorithm is unavailable, nothing is logged and
        // startup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.galvafen.melomania",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }
    }

    /**
     * Stores the database root reference and the auth instance into AppState each time it runs,
     * then decides loggedIn. The link branch needs all of the following: no current user, a data
     * URI on the intent, a non-empty email, and a URI that passes isSignInWithEmailLink.
     */
    private void checkLoginState() {
        AppState.databaseReference = FirebaseDatabase.getInstance().getReference();
        AppState.firebaseAuth = FirebaseAuth.getInstance();

        Intent intent = getIntent();
        if (AppState.firebaseAuth.getCurrentUser() != null) {
            loggedIn = true;
        } else if (intent.getData() != null && !email.equals("")) {
            String emailLink = intent.getData().toString();

            if (AppState.firebaseAuth.isSignInWithEmailLink(emailLink)) {
                // The sign-in completes asynchronously. navigateRunnable reads loggedIn only when
                // it runs, so a sign-in that finishes after that point does not change the screen
                // chosen.
                AppState.firebaseAuth
                        .signInWithEmailLink(email, emailLink)
                        .addOnCompleteListener(
                                new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(Task<AuthResult> task) {
                                        if (task.isSuccessful() && !AppState.authCallbackHandled) {
                                            AppState.authCallbackHandled = false;
                                            loggedIn = true;
                                        }
                                    }
                                });
            }
        }
    }

    private void initViews() {
        prefs = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        selectedDevice = (prefs.getInt("Select Device", -1));

        logoLayout = findViewById(R.id.ll_great_british_sound);
        logoLayout.setOnClickListener(this);

        bridgeLogo = findViewById(R.id.bridge_logo);
        startLogoAnimation(bridgeLogo);
    }

    /**
     * Grows the view from 60% to full size about its own centre (pivots at 0.5 of its width and
     * height) over 2000 ms. With a repeat count of 0, it plays once.
     */
    private void startLogoAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(
                0.6f, 1f,
                0.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(2000);
        anim.setRepeatCount(0);
        view.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    /**
     * A logged-in user goes to SearchingActivity whatever the device value. Otherwise, -1 leads to
     * WelcomeActivity and any stored device leads to SignInActivity. Calling finish afterwards
     * keeps back from returning to this screen.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            if (!loggedIn) {
                if (selectedDevice != -1) {
                    intent = new Intent(GreatBritishSoundActivity.this, SignInActivity.class);
                } else {
                    intent = new Intent(GreatBritishSoundActivity.this, WelcomeActivity.class);
                }
            } else {
                intent = new Intent(GreatBritishSoundActivity.this, SearchingActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onResume() {
        // checkLoginState runs before the post, so an existing user is already reflected in
        // loggedIn when the navigation fires. Each resume posts one more run 3000 ms ahead.
        super.onResume();
        checkLoginState();
        handler.postDelayed(navigateRunnable, 3000);
    }

}
