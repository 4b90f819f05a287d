/*
 * Shows two buttons, each of which opens a different pairing guide activity. After starting the
 * chosen guide, it finishes, so back does not return to this screen.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galvafen.melomania.R;

public class NoEarphonesDetectedActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout touchButton;
    private FrameLayout m1Button;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_earphones);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
    }

    private void initViews() {

        touchButton = findViewById(R.id.fl_melomania_touch);
        touchButton.setOnClickListener(this);

        m1Button = findViewById(R.id.fl_melomania_m1);
        m1Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Dispatches on the view id. Any id other than the two buttons returns early, so nothing
        // is started and the activity stays open.
        switch (view.getId()) {
            case R.id.fl_melomania_touch:
                intent = new Intent(this, PairTouchGuideActivity.class);
                break;
            case R.id.fl_melomania_m1:
                intent = new Intent(this, PairM1GuideActivity.class);
                break;
            default:
                return;
        }

        // Starting first and finishing second puts the chosen guide in this screen's place.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
