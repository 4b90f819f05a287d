/*
 * Shows a map for a location passed in the intent extras "_lat" and "_long". onCreate looks up the
 * map fragment and passes this activity to it through g. When l is called, it stores the map,
 * applies a style, and parses the coordinates. Only when both coordinates are non-empty does it
 * show the saved timestamp and start the radar sequence. That sequence waits 4300 ms, then
 * replaces the overlay marker images with a marker placed on the map at the parsed position. The
 * fields latitude, longitude and position are written in l and read later by the delayed runnable
 * and by onClick.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.d_2;
import androidx.fragment.app.m;

import app.shared.core.util.VersionUtils;

import com.galvafen.melomania.R;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.e_2;
import com.google.android.gms.maps.g;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.f;

import java.util.Objects;

public class GoogleMapsActivity extends d_2 implements e_2,
        View.OnClickListener{

    /**
     * Null until l runs. The delayed runnable and the return branch both dereference it. Both are
     * reached only after l sets it: the runnable is posted from l, and position, which the return
     * branch checks, is assigned only in l after this field.
     */
    private c_2 googleMap;
    private ImageView backButton, infoButton, marker, markerBottom;
    private TextView dataTimeText;
    private FrameLayout radarLayout;
    /**
     * These start as empty strings so the length and equals checks work before l replaces them. l
     * always stores a non-null string, using empty for a missing extra.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Set only in l, and only when both coordinates are non-empty. A non-null value therefore
     * means a position was parsed successfully.
     */
    LatLng position;

    private ImageView returnButton;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_findearbud);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
    }

    private void initViews() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        m fragment = z();
        // The fragment is looked up in the layout by R.id.googlemap. This activity, which
        // implements e_2, is then handed to it through g.
        g mapFragment = (g) fragment
                .W(R.id.googlemap);
        mapFragment.g(this);
        dataTimeText = findViewById(R.id.tv_datatime);

        backButton = findViewById(R.id.iv_back_find);
        backButton.setOnClickListener(this);

        infoButton = findViewById(R.id.iv_info_find);
        infoButton.setOnClickListener(this);

        markerBottom = findViewById(R.id.iv_markerbottom);

        radarLayout = findViewById(R.id.fl_radar);

        returnButton = findViewById(R.id.bt_return);
        returnButton.setOnClickListener(this);

        marker = findViewById(R.id.iv_marker);

    }


    /**
     * Reads the time stored under "timemillis" in the "SAVE" preferences. When nothing was stored,
     * the value -1 is passed to formatTimestamp.
     */
    private void showTimestamp() {
        SharedPreferences prefs = getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        long timestamp = prefs.getLong("timemillis", -1);
        dataTimeText.setText(VersionUtils.formatTimestamp(this, timestamp));
    }

    /**
     * Starts the bottom-marker and radar animations immediately. After 4300 ms it chooses a
     * branch: a non-empty latitude leads to the map marker, and an empty one hides the radar.
     */
    private void scheduleMarkerReveal() {
        VersionUtils.showWithAnimation(markerBottom);
        VersionUtils.startRadarAnimation(radarLayout);

        // A Handler built with no arguments uses the calling thread's looper. run therefore
        // executes on that same thread and can touch the views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (latitude.length() > 0) {
                    VersionUtils.hideWithAnimation(markerBottom);
                    // Both overlay marker images are taken out of the layout before the marker
                    // options are built from position.
                    markerBottom.setVisibility(View.GONE);
                    marker.setVisibility(View.GONE);


                    f markerOptions = new f();
                    markerOptions.u0(position);
                    // GoogleMapsActivity.this is needed here, because a plain this inside the
                    // anonymous Runnable would refer to the Runnable, which is not a Context.
                    markerOptions.q0(com.google.android.gms.maps.model.b_2.a(VersionUtils.createMarkerBitmap(GoogleMapsActivity.this, "marker", 48, 128)));
                    googleMap.a(markerOptions);
                    googleMap.b().d(true);
                    googleMap.b().c(true);
                    googleMap.b().b(true);
                    googleMap.b().a(false);

                } else {
                    // The radar is hidden by animation and also set to GONE, so it leaves the
                    // layout either way.
                    VersionUtils.hideWithAnimation(radarLayout);
                    radarLayout.setVisibility(View.GONE);
                }
            }

        }, 4300);
    }


    /**
     * Stores the map before anything else, then applies the style from R.raw.mapstyle. The
     * coordinates arrive as strings. A non-numeric value makes Double.parseDouble throw
     * NumberFormatException out of this method. Example: "_lat" = "51.5" and "_long" = "-0.12"
     * give LatLng(51.5, -0.12).
     */
    @SuppressLint("MissingPermission")
    @Override
    public void l(c_2 googleMap) {

        this.googleMap = googleMap;

        googleMap.d(com.google.android.gms.maps.model.d_2.g0(this, R.raw.mapstyle));

        // A missing extra counts as empty.
        latitude = Objects.toString(getIntent().getStringExtra("_lat"), "");
        longitude = Objects.toString(getIntent().getStringExtra("_long"), "");


        // Both values must be present. If only one coordinate arrives, position stays null, the
        // timestamp and radar are skipped, and the return button does nothing.
        if (!"".equals(latitude) && !"".equals(longitude)) {

            position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            googleMap.c(com.google.android.gms.maps.b_2.a(position));

            showTimestamp();
            scheduleMarkerReveal();
        }

    }

    /**
     * Dispatches on the view id. For bt_return, the coordinates are parsed again into a new LatLng
     * and passed to the map's c, just as in l. A non-null position guarantees that l already
     * parsed them and set googleMap.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_return) {
            if (latitude != "" && longitude != "") {
                if (position != null) {
                    position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    googleMap.c(com.google.android.gms.maps.b_2.a(position));
                }
            }
        } else if (id == R.id.iv_back_find) {
            finish();
        } else if (id == R.id.iv_info_find) {

            // With setCancelable(false), the back key and outside touches do not close the dialog.
            // The only exit shown is the listener on fl_ok_got_it.
            final Dialog dialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_findearbud_content, null);
            dialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // The width is forced to the full screen width in pixels, overriding the width from
            // the inflated layout.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            dialog.setCancelable(false);
            // Gravity BOTTOM anchors the dialog window to the bottom edge of the screen.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();

            // findViewById on the dialog searches the content view set above. It works only after
            // setContentView.
            dialog.findViewById(R.id.fl_ok_got_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

        }
    }
}
