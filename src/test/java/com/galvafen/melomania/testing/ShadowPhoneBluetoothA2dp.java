package com.galvafen.melomania.testing;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

/** The phone's audio (A2DP) link: an app may connect or drop a paired earbud's audio (see Phone.setAudio). */
@Implements(BluetoothA2dp.class)
public class ShadowPhoneBluetoothA2dp extends ShadowBluetoothA2dp {

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        // Connecting an earbud that is already connected sends no broadcast. The result is always
        // true.
        return Phone.setAudio(device, true);
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        return Phone.setAudio(device, false);
    }
}
