/*
 * Shows a device's reported position on a custom-styled AMap map that is locked at zoom 16 until a
 * short locating animation ends. onCreate binds the views, and initMap reads the "_lat" and
 * "_long" string extras. When both are present, initMap converts them from GPS coordinates,
 * centers the camera there, shows the saved update time and starts the marker and radar
 * animations. After 4.3 seconds the animation gives way to a real marker, and the map's gestures
 * and zoom range are unlocked. The MapView in mMapView receives the activity's lifecycle calls, so
 * initMap has to run in onCreate before onResume uses it.
 */
package com.qualcomm.qti.gaiacontrol.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.app.core.common.VersionUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.galvafen.melomania.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class AMapsActivity extends FragmentActivity implements View.OnClickListener {

    //地图
    private FrameLayout radarLayout;
    private ImageView markerBottomImage, markerImage;
    private AMap map;
    private UiSettings uiSettings;
    /**
     * Last converted position. The return button recenters only when this is non-null, which
     * happens only after initMap has converted a position.
     */
    private com.amap.api.maps.model.LatLng currentLatLng;
    /**
     * Raw coordinate extras kept as text, with an empty string meaning no position was passed.
     * Each coordinate is parsed again wherever it is used.
     */
    private String latitude = "", longitude = "";
    private ImageView infoFindIcon, backFindIcon, returnButton;
    private TextView dataTimeText;
    /**
     * Assigned in initMap. onResume, onPause and onDestroy forward to it, so it must be set before
     * any of them runs.
     */
    private MapView mMapView;

    /**
     * Binds the views and registers this activity as the click listener for the back, info and
     * return icons. It runs before initMap because initMap, updateDataTime and showMarkerDelayed
     * use dataTimeText, markerBottomImage, radarLayout and markerImage.
     */
    private void initViews() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //定位服务
        MapView mMapView = (MapView) findViewById(R.id.map);

        //Data Time
        dataTimeText = (TextView) findViewById(R.id.tv_datatime);

        //ImageView
        backFindIcon = (ImageView) findViewById(R.id.iv_back_find);
        backFindIcon.setOnClickListener(this);
        infoFindIcon = (ImageView) findViewById(R.id.iv_info_find);
        infoFindIcon.setOnClickListener(this);
        markerBottomImage = (ImageView) findViewById(R.id.iv_markerbottom);
        radarLayout = (FrameLayout) findViewById(R.id.fl_radar);
        returnButton = (ImageView)findViewById(R.id.bt_return);
        returnButton.setOnClickListener(this);
        markerImage = (ImageView)findViewById(R.id.iv_marker);

    }

    /**
     * Reads two style assets into byte arrays sized by available() and applies them together as
     * the map's custom style. If an IOException occurs, its stack trace is printed and any buffer
     * not yet allocated is passed on as null. The finally block closes whichever streams were
     * opened.
     */
    private void loadMapStyle(){
        InputStream style = null;
        InputStream styleExtra = null;
        byte[] buffer = null;
        byte[] buffer2 = null;
        try {
            style = getAssets().open("style.data");
            buffer = new byte[style.available()];
            style.read(buffer);

            styleExtra = getAssets().open("style_extra.data");
            buffer2 = new byte[styleExtra.available()];
            styleExtra.read(buffer2);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (style != null) {
                    style.close();
                }
                if (styleExtra != null) {
                    styleExtra.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This needs map to be set, so loadMapStyle is called only from initMap after getMap().
        map.setCustomMapStyle(new CustomMapStyleOptions()
                .setEnable(true)
                .setStyleData(buffer)
                .setStyleExtraData(buffer2));
    }

    /**
     * Reads the saved timestamp from the "SAVE" preferences, falling back to -1 when none is
     * stored, and lets VersionUtils.formatTimestamp turn it into the displayed text.
     */
    private void updateDataTime(){
        SharedPreferences preferences = getSharedPreferences("SAVE",Activity.MODE_PRIVATE);
        long time = preferences.getLong("timemillis", -1);
        String dt = VersionUtils.formatTimestamp(this,time);
        dataTimeText.setText(dt);
    }

    /**
     * The MapView gets the saved state through onCreate before its map is fetched and configured.
     */
    @SuppressLint("MissingPermission")
    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        map = mMapView.getMap();
        uiSettings = map.getUiSettings();
        // With every gesture off and the minimum zoom equal to the maximum, the map stays fixed at
        // level 16 while the animation plays. showMarkerDelayed later widens the range to 1 to 40
        // and re-enables the gestures.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        map.setMinZoomLevel(16);
        map.setMaxZoomLevel(16);
        loadMapStyle();

        // 接受传过来的经纬度参数
        // The extras come in as strings from the caller; a missing one counts as empty.
        latitude = Objects.toString(getIntent().getStringExtra("_lat"), "");
        longitude = Objects.toString(getIntent().getStringExtra("_long"), "");
        // Both coordinates must be non-empty. A non-numeric value makes Double.parseDouble throw a
        // NumberFormatException.
        if (!"".equals(latitude) && !"".equals(longitude)) { // 当有设备的定位信息时
            // Converts the device's raw GPS reading into the coordinate system the map draws in
            // before the camera moves there.
            CoordinateConverter converter  = new CoordinateConverter(this);
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点 LatLng类型
            converter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
            // 执行转换操作
            currentLatLng = converter.convert();

            //设置地图视角
            map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
            //设置最后更新时间
            updateDataTime();
            //显示mark标志
            showMarkerDelayed();
        }
    }

    /**
     * Starts the marker and radar animations at once, then acts 4300 ms later. From initMap this
     * is reached only with a non-empty latitude, so the marker branch is the one taken on that
     * path.
     */
    private void showMarkerDelayed() {

        VersionUtils.animateMarker(markerBottomImage);
        VersionUtils.animateRadar(radarLayout);

        // A Handler created with no arguments posts to the current thread's looper. Since this
        // runs from onCreate, the Runnable runs on the UI thread and may touch the views.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (latitude.length() > 0) {
                    VersionUtils.stopAnimation(markerBottomImage);
                    markerBottomImage.setVisibility(View.GONE);
                    markerImage.setVisibility(View.GONE);
                    //地图添加Marker
                    CoordinateConverter converter  = new CoordinateConverter(getBaseContext());
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                    currentLatLng = converter.convert();
                    map.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            // 设置自定义的标记图标
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(VersionUtils.loadScaledBitmap(AMapsActivity.this, "marker", 53,133)))
                    );
                    // Re-enables gestures and widens the zoom range from the fixed 16 to 1 to 40,
                    // so the user can explore once the marker is placed.
                    map.getUiSettings().setZoomGesturesEnabled(true);
                    map.getUiSettings().setScrollGesturesEnabled(true);
                    map.getUiSettings().setRotateGesturesEnabled(true);
                    map.setMinZoomLevel(1);
                    map.setMaxZoomLevel(40);
                }else{
                    VersionUtils.stopAnimation(radarLayout);
                    radarLayout.setVisibility(View.GONE);
                }
            }
        }, 4300);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_find:
                finish();
                break;
            case R.id.iv_info_find:
                // The info dialog is not cancelable, so only the fl_ok_got_it button registered
                // below can dismiss it.
                final Dialog dialog = new Dialog(this, R.style.BottomDialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_findearbud_content, null);
                dialog.setContentView(contentView);
                // The layout params are read after setContentView has attached the view. The width
                // is then set to the full screen width in pixels.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                layoutParams.width = dm.widthPixels;
                contentView.setLayoutParams(layoutParams);
                dialog.setCancelable(false);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                dialog.show();

                dialog.findViewById(R.id.fl_ok_got_it).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                break;
            case  R.id.bt_return:
                // Recenters only when a position was already converted in initMap. The same
                // strings are converted again rather than reusing currentLatLng.
                if (!"".equals(latitude) && !"".equals(longitude) && currentLatLng != null) { // 当有设备的定位信息时
                    CoordinateConverter converter  = new CoordinateConverter(this);
                    // CoordType.GPS 待转换坐标类型
                    converter.from(CoordinateConverter.CoordType.GPS);
                    // sourceLatLng待转换坐标点 LatLng类型
                    converter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                    // 执行转换操作
                    currentLatLng = converter.convert();

                    //设置地图视角
                    map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
                }
                break;
            default:
                break;
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_findearbudamap);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initViews must run first because initMap can start animations on the views it binds.
        initViews();
        initMap(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

}
