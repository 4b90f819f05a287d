/*
 * Shows a device's last known position on a map behind a short radar animation. The map loads
 * asynchronously. Once it is ready, the "_lat" and "_long" extras are read, and when both are
 * present the camera moves there, the last-seen time is shown and the radar starts. When the radar
 * delay ends, the spinning overlay gives way to a real map marker and map gestures are turned on.
 * The info button opens a bottom dialog and the return button re-centers on the stored position.
 */
package com.galvafen.melomania.activities;

import android.app.Dialog;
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

import androidx.fragment.app.FragmentActivity;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Objects;

public class GoogleMapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Null until onMapReady; any code that uses it must run after that callback.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private ImageView backFindButton;
    private ImageView infoButton;
    private ImageView markerImage;
    private ImageView markerBottom;
    private FrameLayout radarLayout;
    /**
     * Set only in onMapReady when both coordinates are present, so a non-null value also means
     * googleMap is ready.
     */
    LatLng markerLatLng;
    private ImageView returnButton;
    private LocationManager locationManager;

    /**
     * Start empty so the later checks see "no position" until onMapReady fills them.
     */
    private String latitude = "";
    private String longitude = "";
    private TextView dateTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_findearbud);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();
    }

    private void initViews() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        com.google.android.gms.maps.SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googlemap);
        // onMapReady is called back once the map is available.
        mapFragment.getMapAsync(this);

        dateTimeText = (TextView) findViewById(R.id.tv_datatime);

        // back
        backFindButton = (ImageView) findViewById(R.id.iv_back_find);
        backFindButton.setOnClickListener(this);

        // info
        infoButton = (ImageView) findViewById(R.id.iv_info_find);
        infoButton.setOnClickListener(this);

        markerBottom = (ImageView) findViewById(R.id.iv_markerbottom);

        radarLayout = (FrameLayout) findViewById(R.id.fl_radar);

        returnButton = (ImageView) findViewById(R.id.bt_return);
        returnButton.setOnClickListener(this);

        markerImage = (ImageView) findViewById(R.id.iv_marker);
    }

    private void updateDateTime() {
        SharedPreferences sharedPref = getSharedPreferences("SAVE", MODE_PRIVATE);
        // -1 stands for no stored time and is passed as is to formatLastSeenText.
        long timemillis = sharedPref.getLong("timemillis", -1);

        dateTimeText.setText(EarphoneUtils.formatLastSeenText(this, timemillis));
    }

    private void startRadarAnimation() {
        EarphoneUtils.startSpinAnimation(markerBottom);
        EarphoneUtils.showViewZoomIn(radarLayout);
        // The Handler binds to the calling thread, here the main thread via onMapReady, so the
        // delayed code may touch views and the map.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // latitude is read when the 4300 ms delay ends, not when the delay was posted.
                if (latitude.length() > 0) {
                    EarphoneUtils.hideViewZoomOut(markerBottom);
                    markerBottom.setVisibility(View.GONE);
                    markerImage.setVisibility(View.GONE);
                    // Replaces the overlay images with a real map marker at markerLatLng, using a
                    // scaled "marker" drawable.
                    googleMap.addMarker(new MarkerOptions().position(markerLatLng).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(EarphoneUtils.loadScaledDrawable(GoogleMapsActivity.this, "marker", 48, 128))));
                    googleMap.getUiSettings().setZoomGesturesEnabled(true);
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    googleMap.getUiSettings().setRotateGesturesEnabled(true);
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                } else {
                    EarphoneUtils.hideViewZoomOut(radarLayout);
                    radarLayout.setVisibility(View.GONE);
                }
            }
        }, 4300);
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        // A missing extra counts as empty; the position is shown only when both are given.
        latitude = Objects.toString(getIntent().getStringExtra("_lat"), "");
        longitude = Objects.toString(getIntent().getStringExtra("_long"), "");
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
            // Double.parseDouble expects plain decimal text such as "48.85".
            markerLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerLatLng));
            updateDateTime();
            startRadarAnimation();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_find:
                finish();
                break;
            case R.id.iv_info_find:
                final Dialog mCaptureDialog = new Dialog(this, R.style.BottomDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_findearbud_content, null);
                mCaptureDialog.setContentView(dialogView);

                ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                dialogView.setLayoutParams(layoutParams);

                // Not cancelable, so back presses and outside taps leave it open; only the OK
                // button dismisses it.
                mCaptureDialog.setCancelable(false);
                mCaptureDialog.getWindow().setGravity(Gravity.BOTTOM);

                mCaptureDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                mCaptureDialog.show();


                // The listener is attached after show; the dialog finds the button because its
                // content view was already set.
                mCaptureDialog.findViewById(R.id.fl_ok_got_it).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCaptureDialog.dismiss();
                    }
                });
                break;
            case R.id.bt_return:
                // A non-null markerLatLng proves onMapReady ran, so googleMap is set before the
                // camera moves.
                if (!latitude.isEmpty() && !longitude.isEmpty() && markerLatLng != null) {
                    // Rebuilt from the same strings, so it equals the position set in onMapReady.
                    markerLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerLatLng));
                }
                break;
        }
    }
}
