package com.google.android.gms.maps;

/** Stand-in for Google Maps' UI settings (com.google.android.gms:play-services-maps): kept, not drawn. */
public final class UiSettings {

    /**
     * Setters only store these flags and nothing reads them, whereas Google Maps applies them to
     * its gestures and toolbar.
     */
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
