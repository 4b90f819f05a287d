/*
 * Shown when no earphones are found during setup: on each creation it logs an initial-setup
 * failure with the reason "no_earphones_detected". It then offers two tiles. One opens the pairing
 * guide for the Touch model and the other the guide for the M1 model, and each choice finishes
 * this screen.
 */
package com.galvafen.melomania.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galvafen.melomania.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventLogger;

public class NoEarphonesDetectedActivity extends AppCompatActivity implements View.OnClickListener {


    private FirebaseAnalytics analytics;

    /**
     * Both tiles share this activity as their listener; onClick tells them apart by view id.
     */
    private void setupClickListeners() {
        FrameLayout flTouch = findViewById(R.id.fl_melomania_touch);
        flTouch.setOnClickListener(this);
         FrameLayout flM1 = findViewById(R.id.fl_melomania_m1);
        flM1.setOnClickListener(this);
    }

    /**
     * Uses the analytics instance, so it must only be called after onCreate has set it.
     */
    private void logSetupFailed(){
        EventLogger.logInitialSetupFailed("no_earphones_detected", analytics);
    }

    @Override
    public void onClick(View view) {
        // Finishing after each start means Back from a guide does not return here.
        int viewId = view.getId();
        Intent intent;
        switch (viewId){
            case R.id.fl_melomania_touch:
                intent = new Intent(NoEarphonesDetectedActivity.this, PairTouchGuideActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.fl_melomania_m1:
                intent = new Intent(NoEarphonesDetectedActivity.this, PairM1GuideActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before logSetupFailed runs below, which depends on it.
        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_no_earphones);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        logSetupFailed();

        setupClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
