/*
 * Shows where the earbuds were last seen on a Google map. Coordinates come from the two-argument
 * constructor or, failing that, from the "SAVE" preferences in onAttach. onCreateView binds the
 * views and asks for the map; onMapReady then parses the coordinates, centers the camera, fills
 * the last-seen text and starts a radar animation. After 4300 ms a posted runnable swaps the radar
 * for a map marker and turns on map gestures, unless onStop has removed it first. Taps on the
 * back, info and return views pop the back stack, open a bottom dialog, or recenter the map.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.ui.fragments.FixMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class FindEarbudFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback , View.OnClickListener {


    /**
     * Null until onMapReady runs; the delayed runnable and the return button both depend on it
     * being set.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private FixMapFragment mapFragment;

    private LocationManager locationManager;
    private ImageView backButton, infoButton, bottomMarker;
    private FrameLayout radarLayout;
    private TextView dateTimeView;
    private ImageView returnButton,markerView;
    /**
     * Coordinates are kept as text, and an empty string means unknown. onMapReady and the return
     * button turn them into numbers with Double.parseDouble, so a non-numeric value throws
     * NumberFormatException there.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Set only in onMapReady, and only when both coordinate strings are non-empty; it stays null
     * otherwise.
     */
    private LatLng location;

    private View rootView;

    /**
     * Coordinates passed here win over the saved ones, because onAttach reads the preferences only
     * while latitude is still empty.
     */
    public FindEarbudFragment(String lat, String lng) {
        latitude = lat;
        longitude = lng;
    }

    /** Also the system's, when it makes the screen again: onAttach reads the saved coordinates. */
    public FindEarbudFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fallback when no coordinates were given: reads the saved ones from the "SAVE"
        // preferences, once there is a context; missing keys give empty strings.
        if (latitude.isEmpty()) {
            latitude = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getString("lat", "");
            longitude = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getString("long", "");
        }
    }

    /**
     * Needs the layout to hold a FixMapFragment with id googlemap. getMapAsync returns at once,
     * and onMapReady runs later, so no map call can be made from here.
     */
    private void bindViews(View v) {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mapFragment = (FixMapFragment) getChildFragmentManager().findFragmentById(com.galvafen.melomania.R.id.googlemap);
        mapFragment.getMapAsync(this);
        dateTimeView = v.findViewById(R.id.tv_datatime);
        backButton = v.findViewById(R.id.iv_back_find);
        backButton.setOnClickListener(this);
        infoButton = v.findViewById(R.id.iv_info_find);
        infoButton.setOnClickListener(this);
        bottomMarker = v.findViewById(R.id.iv_markerbottom);
        radarLayout = v.findViewById(R.id.fl_radar);
        markerView = v.findViewById(R.id.iv_marker);
        returnButton = v.findViewById(R.id.bt_return);
        returnButton.setOnClickListener(this);
    }

    /**
     * The "timemillis" key gives -1 when it is missing, and that value is passed to the formatter
     * as is.
     */
    private void updateTimestamp() {
        dateTimeView.setText(EarphoneUtils.formatLastSeenText(getActivity(), getActivity().getSharedPreferences("SAVE", Context.MODE_PRIVATE).getLong("timemillis", -1)));
    }

    private void showMarkerAndRadar() {
        EarphoneUtils.startSpinAnimation(bottomMarker);
        EarphoneUtils.showViewZoomIn(radarLayout);
        // Swaps the radar for the marker after 4300 ms; onStop removes this callback so it cannot run
        // after that point.
        handler.postDelayed(showMarkerRunnable, 4300);
    }

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * fragment; the runnable then touches views on that thread.
     */
    Handler handler = new Handler();

    Runnable showMarkerRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the latitude is tested here; the path through onMapReady() has already checked both
            // before the post.
            if (latitude.length() > 0) {
                EarphoneUtils.hideViewZoomOut(bottomMarker);
                bottomMarker.setVisibility(View.GONE);
                markerView.setVisibility(View.GONE);
                // The marker sits at the parsed location. Map gestures are switched on only in
                // this branch, after the marker is placed.
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(location)
                        .icon(BitmapDescriptorFactory.fromBitmap(EarphoneUtils.loadScaledDrawable(getActivity(), "marker", 48, 128))));
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(false);
            }
            // The radar goes in either case: with a location the marker takes its place.
            EarphoneUtils.hideViewZoomOut(radarLayout);
            radarLayout.setVisibility(View.GONE);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.galvafen.melomania.R.layout.fragment_findearbud, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        // Stored so the delayed runnable and the return button can reach the map after this
        // callback returns.
        FindEarbudFragment.this.googleMap = googleMap;
        (this.googleMap).setMapStyle(com.google.android.gms.maps.model.MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle));

        // Without both coordinates the camera is not moved and no radar is started, so the map
        // keeps its default view.
        if (!latitude.isEmpty() && !longitude.isEmpty()) {
            // For example, "52.5" and "13.4" give LatLng(52.5, 13.4), and the camera centers there
            // without animation.
            location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            FindEarbudFragment.this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location));
            updateTimestamp();
            showMarkerAndRadar();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(showMarkerRunnable);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back_find:
                try{
                   // Any exception from popping is dropped, so the tap then simply has no effect.
                   getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
                catch (Exception ex)
                {}

                break;
            case R.id.iv_info_find:

                // A new dialog is built on each tap. Because it is not cancelable, the back key
                // and outside taps are ignored, and only the fl_ok_got_it view closes it.
                final Dialog modalDialog = new Dialog(getActivity(), R.style.BottomDialog);
                View modalContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_findearbud_content, null);
                modalDialog.setContentView(modalContentView);
                // The content view gets its layout params from setContentView above. Its width is
                // set to the screen width in pixels, so the sheet spans the display.
                ViewGroup.LayoutParams layoutParams = modalContentView.getLayoutParams();
                layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                modalContentView.setLayoutParams(layoutParams);
                modalDialog.setCancelable(false);
                modalDialog.getWindow().setGravity(Gravity.BOTTOM);
                modalDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

                modalDialog.show();

                // The lookup goes through the dialog, which finds the view inside the content set
                // above.
                modalDialog.findViewById(R.id.fl_ok_got_it).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modalDialog.dismiss();
                    }
                });
                break;

            case R.id.bt_return:
                // location is non-null only after onMapReady() parsed valid coordinates, so this recenters
                // on the same point.
                if (!latitude.isEmpty() && !longitude.isEmpty() && location!=null) {
                    // location is rebuilt from the same strings that onMapReady parsed, so the
                    // camera returns to the original point even if the user has scrolled away.
                    location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location));
                }
                break;
            default:
                break;
        }
    }
}
