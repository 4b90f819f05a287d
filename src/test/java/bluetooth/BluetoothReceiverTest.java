/*
 * Calls BluetoothReceiver.onReceive directly with a null context and hand-built intents, and
 * records the listener callbacks as text that includes the device address. Three A2DP
 * connection-state intents for one device are followed by an adapter turning on and then off. The
 * assertion fixes that these five intents produce exactly three callbacks, in the order connected,
 * disconnected, disconnected.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    @Test
    public void a2dpAndAdapterStatesBecomeConnectAndDisconnect() {
        List<String> calls = new ArrayList<>();
        BluetoothReceiver receiver = new BluetoothReceiver(new BluetoothReceiver.ReceiverListener() {
            @Override public void onDeviceConnected(BluetoothDevice device) {
                calls.add("connected " + device.getAddress());
            }
            @Override public void onDeviceDisconnected(BluetoothDevice device) {
                calls.add("disconnected " + device.getAddress());
            }
        });
        // Robolectric's shadow creates a device with this address, and the address is echoed in
        // every recorded call.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");

        for (int state : new int[] {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTING,
                BluetoothProfile.STATE_DISCONNECTED}) {
            // The receiver is not registered, so no broadcast delivery is involved, only the
            // intent's action and extras.
            receiver.onReceive(null, new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state));
        }
        receiver.onReceive(null, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        receiver.onReceive(null, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

        // Five intents but three expected calls, so some of the intents must produce no callback
        // at all.
        assertEquals(List.of("connected 00:1A:7D:DA:71:13", "disconnected 00:1A:7D:DA:71:13",
                "disconnected 00:1A:7D:DA:71:13"), calls);
    }
}
