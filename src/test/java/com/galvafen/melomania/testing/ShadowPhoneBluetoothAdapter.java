package com.galvafen.melomania.testing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** The adapter reports "connected" while one of its bonded devices is connected, as a phone's does. */
@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected int getConnectionState() {
        // This returns connected if any bonded device is connected. Phone.setUp connects the left
        // earbud, so a pair starts out connected.
        for (BluetoothDevice device : getBondedDevices()) {
            if (device.isConnected()) {
                return BluetoothAdapter.STATE_CONNECTED;
            }
        }
        return BluetoothAdapter.STATE_DISCONNECTED;
    }
}
