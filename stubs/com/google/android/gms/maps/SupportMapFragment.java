package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' map fragment (com.google.android.gms:play-services-maps), a renderer:
 * a plain stand-in. It works in a layout's fragment tag, shows a plain view that states the
 * camera position and markers in words, and hands the app its GoogleMap, which keeps markers,
 * camera, style and settings.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DC);
        map.showIn(view);
        return view;
    }

    /** The map is handed over on the main thread, as Google Maps does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
