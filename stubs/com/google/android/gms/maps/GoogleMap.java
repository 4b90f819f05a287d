/*
 * Unlike Google Maps, the map is drawn as one line of text that lists the camera target and
 * markers.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map (com.google.android.gms:play-services-maps): keeps its markers,
 * camera target, style and UI settings, and writes the camera target and markers into the
 * fragment's view.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private MapStyleOptions style;
    private TextView view;

    GoogleMap() {
    }

    void showIn(TextView view) {
        this.view = view;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        render();
    }

    /**
     * Always returns true, and the style is never parsed or drawn, unlike Google Maps, which
     * returns false when the style JSON fails to parse.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    private void render() {
        if (view != null) {
            view.setText("Map centred on " + cameraTarget + ", markers " + markers);
        }
    }
}
