/*
 * Single callback that DeviceDataLoader runs as device data arrives.
 */
package app.equalizer.preset;

public interface DataChangeListener {
    void onDataChanged();
}
