package com.google.android.gms.maps;

/** Stand-in for Google Maps' ready callback (com.google.android.gms:play-services-maps). */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
