/*
 * Shows a splash screen with a scaling logo, then after a three-second delay chooses the next
 * screen from the sign-in state and a stored device choice. onCreate reads the saved email and the
 * "Select Device" value, starts the logo animation and logs the hash of each signing certificate.
 * Each onResume refreshes the shared Firebase handles in AppState, may start an email-link sign-in
 * from the launching intent, and posts navigateRunnable. onPause removes that post. When the
 * runnable fires, it waits for any sign-in still in progress, starts SearchingActivity,
 * SignInActivity or WelcomeActivity, and finishes.
 */
package com.galvafen.melomania.activities;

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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.equalizer.preset.ErrorLogger;
import app.equalizer.preset.UserProfileLoader;

/**
 * Splash screen: three seconds after each resume (or once an email-link sign-in under way has
 * ended) it opens SearchingActivity when signed in, SignInActivity when a device was chosen
 * before, and WelcomeActivity otherwise, then finishes itself.
 */
public class GreatBritishSoundActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed as the first argument to every ErrorLogger.logError trace call in this class.
     */
    private final String tag = "GreatBritishSoundActivity";
    private LinearLayout greatBritishLayout;
    private SharedPreferences preferences;
    private ImageView bridgeLogo;

    /**
     * Cleared only in onCreate, set to true by initFirebaseSession or by a successful link
     * sign-in, and read by navigateRunnable to pick SearchingActivity.
     */
    private boolean loggedIn;
    /** The email-link sign-in started by the last resume, or null. */
    private Task<com.google.firebase.auth.AuthResult> linkSignIn;
    /**
     * Read from the "SAVE" preferences with "" as the default; an empty value means no email-link
     * sign-in is attempted.
     */
    private String email;
    /**
     * Holds -1 when no device was ever stored, which sends an unsigned user to WelcomeActivity
     * rather than SignInActivity.
     */
    int selectedDevice;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity (the main
     * thread), so navigateRunnable runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLogger.logError(tag, "onCreate 1");
        setContentView(R.layout.activity_great_british_sound);
        ErrorLogger.logError(tag, "onCreate 2");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ErrorLogger.logError(tag, "onCreate 3");

        loggedIn = false;
        SharedPreferences sp = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        email = sp.getString("email", "");

        ErrorLogger.logError(tag, "onCreate 4");

        initView();

        ErrorLogger.logError(tag, "onCreate 5");

        // Log the key hash of each signing certificate
        try {
            // Asks for the signature set of this app's own package; if the installed package name
            // differed, NameNotFoundException would be thrown and only logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.galvafen.melomania",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // Uses a fresh SHA (SHA-1) digest per certificate, so each logged Base64 value
                // covers one certificate only.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                ErrorLogger.logError(tag, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Both failures are only logged, and onCreate carries on, because the hash output
            // serves diagnostics alone.
            ErrorLogger.logError(tag, "onCreate 6");
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.logError(tag, "onCreate 7");
        }

        ErrorLogger.logError(tag, "onCreate 8");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorLogger.logError(tag, "onResume 1");

        // Must run before the post below so that linkSignIn is already assigned when
        // navigateRunnable checks it three seconds later.
        initFirebaseSession();

        ErrorLogger.logError(tag, "onResume 2");

        UserProfileLoader.loadUserProfile(this);
        ErrorLogger.logError(tag, "onResume 3");

        //three seconds delay
        handler.postDelayed(navigateRunnable, 3000);
        ErrorLogger.logError(tag, "onResume 4");
    }

    @Override
    protected void onPause() {
        // Without this removal, a pause and resume within three seconds would leave two posts
        // queued and start the next screen twice.
        super.onPause();
        // onResume posts the navigation again.
        handler.removeCallbacks(navigateRunnable);
    }

    /**
     * Re-fetches the Firebase database root and auth instances into AppState on each resume. It
     * marks the user as logged in if a current user exists. Otherwise it starts an email-link
     * sign-in only when three things hold: the intent carries data, the saved email is non-empty,
     * and that data is a sign-in link. In every other case it leaves loggedIn unchanged.
     */
    private void initFirebaseSession() {
        AppState.database = FirebaseDatabase.getInstance().getReference();
        AppState.auth = FirebaseAuth.getInstance();

        // The data URI of the intent that opened the activity is taken as the email link itself.
        Intent fireBaseIntent = getIntent();

        if (AppState.auth.getCurrentUser() != null) {
            //logged in
            loggedIn = true;

        } else {
            //not logged in yet, lets log in
            if (fireBaseIntent.getData() != null) {
                if (!email.equals("")) {
                    String  emailLink = fireBaseIntent.getData().toString();
                    if (AppState.auth.isSignInWithEmailLink(emailLink)) {

                        // Sign-in finishes asynchronously. If it is still under way at the 3 s
                        // navigation, the navigation waits for it.
                        (linkSignIn = AppState.auth.signInWithEmailLink(email, emailLink)).addOnCompleteListener(new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<com.google.firebase.auth.AuthResult> task) {
                                // A failed sign-in leaves loggedIn false, so navigation falls
                                // through to SignInActivity or WelcomeActivity.
                                if (task.isSuccessful()) {
                                    // loggedIn is set only when signInFromSettings is false, so a
                                    // sign-in started from settings leaves the user signed out.
                                    if (!AppState.signInFromSettings) {
                                        AppState.signInFromSettings = false;
                                        loggedIn = true;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    private void initView() {
        ErrorLogger.logError(tag, "initView 1");
        // This preferences file and key are also read by the guide screens; the value is read only
        // here in onCreate, so later changes are not seen while this activity lives.
        preferences = getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        ErrorLogger.logError(tag, "initView 2");
        selectedDevice = preferences.getInt("Select Device", -1);
        ErrorLogger.logError(tag, "initView 3");
        greatBritishLayout = findViewById(R.id.ll_great_british_sound);
        ErrorLogger.logError(tag, "initView 4");
        greatBritishLayout.setOnClickListener(this);
        ErrorLogger.logError(tag, "initView 5");
        bridgeLogo = findViewById(R.id.bridge_logo);
        ErrorLogger.logError(tag, "initView 6");
        startLogoAnimation(bridgeLogo);
        ErrorLogger.logError(tag, "initView 7");
    }

    private void startLogoAnimation(View view) {
        ErrorLogger.logError(tag, "scaleView 1");
        // Scales from 60% to 100% on both axes around the view's centre (pivot 0.5, 0.5 relative
        // to itself).
        ScaleAnimation animation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ErrorLogger.logError(tag, "scaleView 2");
        // Runs once for 2000 ms, so the logo has reached full size one second before the 3000 ms
        // navigation.
        animation.setDuration(2000);
        ErrorLogger.logError(tag, "scaleView 3");
        animation.setRepeatCount(0);
        ErrorLogger.logError(tag, "scaleView 4");
        view.startAnimation(animation);
        ErrorLogger.logError(tag, "scaleView 5");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
    }

    /**
     * Runs on the main thread after the three-second delay; it decides the next screen and
     * finishes this one so that Back does not return to the splash.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            ErrorLogger.logError(tag, "run IN");
            // If the link sign-in is still pending, it re-runs itself on completion instead of
            // deciding with a stale loggedIn. Because the listener is scoped to this activity, the
            // Tasks API drops it when the activity stops.
            if (linkSignIn != null && !linkSignIn.isComplete()) {
                // The re-entered run() sees isComplete() as true and proceeds, so this waits at
                // most once.
                linkSignIn.addOnCompleteListener(GreatBritishSoundActivity.this, task -> run());
                return;
            }
            // For example, signed out with a stored device of 1 leads to SignInActivity; signed
            // out with -1 leads to WelcomeActivity; signed in leads to SearchingActivity whatever
            // the device value.
            if (loggedIn) {
                ErrorLogger.logError(tag, "-> SearchingActivity");
                //logged in, no need to auth
                startActivity(new Intent(GreatBritishSoundActivity.this, SearchingActivity.class));
            } else {
                if (selectedDevice != -1) {
                    ErrorLogger.logError(tag, "-> SignInActivity");
                    //a device was selected before, but not signed in
                    startActivity(new Intent(GreatBritishSoundActivity.this, SignInActivity.class));
                } else {
                    ErrorLogger.logError(tag, "-> WelcomeActivity");
                    startActivity(new Intent(GreatBritishSoundActivity.this, WelcomeActivity.class));
                }
            }

            ErrorLogger.logError(tag, "run OUT");

            // Removes the splash from the back stack once the next screen is started.
            finish();
        }
    };
}
