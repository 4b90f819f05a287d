/*
 * Remembers the device from the latest A2DP connection broadcast in lastDevice and forwards
 * connected and disconnected states to the listener. Other A2DP states are not forwarded, but they
 * still replace lastDevice. An adapter-off broadcast reports lastDevice as disconnected.
 */
package bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the A2DP connection-state and the adapter-state broadcasts into connect and disconnect
 * calls. Turning Bluetooth off disconnects the last A2DP device seen.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    public interface ReceiverListener {
        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);
    }

    private final ReceiverListener listener;
    private BluetoothDevice lastDevice;

    public BluetoothReceiver(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // The device is stored before the state check, so a later adapter-off event names the
            // device from any A2DP state, not only a connected one.
            lastDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // If the extra is missing, -1 matches neither branch, so nothing is forwarded.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                listener.onDeviceConnected(lastDevice);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                listener.onDeviceDisconnected(lastDevice);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            // If no A2DP broadcast reached this instance before Bluetooth went off, lastDevice is
            // still null and the listener receives null.
            listener.onDeviceDisconnected(lastDevice);
        }
    }
}
