package com.galvafen.melomania.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.galvafen.melomania.R;

/**
 * Explains why the app asks for the location permission named in the String extra "useLocation",
 * then asks for it. "No thanks" is remembered (SAVE isNoThanks), so the screen is not shown again.
 */
public class UseYourLoactionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Registered while the activity is being constructed, as registerForActivityResult requires
     * before start. The screen closes whatever the answer is.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> finish());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_your_location);
        findViewById(R.id.bt_use_location).setOnClickListener(this);
        findViewById(R.id.tv_no_thanks).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_use_location:
                // The permission asked for is whatever name the caller put in "useLocation".
                permissionLauncher.launch(getIntent().getStringExtra("useLocation"));
                break;
            // "isNoThanks" is written only here; granting or denying in the system dialog leaves
            // it unset.
            case R.id.tv_no_thanks:
                // Read back by DeviceDetailsFragment before it opens this screen.
                getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("isNoThanks", true).apply();
                finish();
                break;
        }
    }
}
