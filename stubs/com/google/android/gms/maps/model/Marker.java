package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker (com.google.android.gms:play-services-maps): its point and icon. */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    @Override
    public String toString() {
        return String.valueOf(position);
    }
}
