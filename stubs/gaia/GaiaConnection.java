// Stand-in for the GAIA library's link service (Bluetooth link to the earphones plus the firmware
// upgrade). The far end is gaia.Earphones.paired (stand-in); a link comes up when the address is
// one of its earbuds. The bound activity's handlers get:
//   0 link state (obj Integer: 0 disconnected, 1 connecting, 2 connected);
//   2 GaiaPayload when a link comes up or meets a device without GAIA;
//   3 a packet from the earphones (obj byte[]);
//   7 upgrade events (arg1): 2 step (obj Integer, 0: data transfer started), 4 progress (obj
//     Double, 0-100), 1 confirmation request (obj Integer type; 1: transfer done, install?),
//     0 finished (the earbud runs the image), 3 error (obj UpdateError).
// An image is the text format described in gaia.Earphones.
package gaia;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import upgrade.UpdateError;

public class GaiaConnection extends Service {

    public static final int ERROR_NOT_CONNECTED = 0x0001;
    public static final int ERROR_INVALID_IMAGE = 0x0021;
    /** Time a link takes to come up, and each tenth of an upgrade's transfer. */
    static final long LINK_DELAY = 300;
    static final long STEP_DELAY = 200;

    public class LocalBinder extends Binder {
        public GaiaConnection getService() {
            return GaiaConnection.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final List<Handler> handlers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = 0;
    private String address;
    /** Kept as asked; the stand-in runs in the app's process either way. */
    private boolean active;
    private Properties image;
    private double progress;
    private int confirmation;

    private final Runnable linkUp = new Runnable() {
        @Override
        public void run() {
            Earphones earphones = Earphones.paired;
            if (earphones != null && earphones.has(address)) {
                setState(2);
                send(2, 0, new GaiaPayload(true));
            } else {
                setState(0);
                if (earphones != null) send(2, 0, new GaiaPayload(false));
            }
        }
    };

    private final Runnable transfer = new Runnable() {
        @Override
        public void run() {
            progress += 10;
            send(7, 4, progress);
            if (progress < 100) {
                handler.postDelayed(this, STEP_DELAY);
            } else {
                confirmation = 1;
                send(7, 1, 1);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public int getConnectionState() {
        return state;
    }

    /** The bonded device at the link's address, or null before any connect. */
    public BluetoothDevice getDevice() {
        if (address == null) return null;
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equalsIgnoreCase(address)) return device;
        }
        return adapter.getRemoteDevice(address);
    }

    /** Does nothing for a malformed address. */
    public void connect(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return;
        disconnect();
        this.address = address;
        setState(1);
        handler.postDelayed(linkUp, LINK_DELAY);
    }

    public void reconnect() {
        if (address != null) connect(address);
    }

    public void disconnect() {
        handler.removeCallbacks(linkUp);
        abortUpgrade();
        if (state != 0) setState(0);
    }

    /** False when no link is up; the earphones' answer comes as message 3. */
    public boolean sendPacket(byte[] data) {
        Earphones earphones = Earphones.paired;
        if (state != 2 || earphones == null) return false;
        final byte[] answer = earphones.answer(address, data);
        if (answer != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    send(3, 0, answer);
                }
            });
        }
        return true;
    }

    public void startUpgrade(File file) {
        abortUpgrade();
        Properties read = Earphones.readImage(file);
        if (state != 2 || read == null) {
            send(7, 3, new UpdateError(state != 2 ? ERROR_NOT_CONNECTED : ERROR_INVALID_IMAGE));
            return;
        }
        image = read;
        progress = 0;
        send(7, 2, 0);
        handler.postDelayed(transfer, STEP_DELAY);
    }

    public void abortUpgrade() {
        handler.removeCallbacks(transfer);
        image = null;
        confirmation = 0;
    }

    /** Answers the confirmation request of this type; a refusal ends the upgrade. */
    public void sendConfirmation(int type, boolean confirmed) {
        if (confirmation == 0 || type != confirmation) return;
        if (confirmed && Earphones.paired != null) {
            Earphones.paired.install(address, image);
            abortUpgrade();
            send(7, 0, null);
        } else {
            abortUpgrade();
        }
    }

    /** (Service's own setForeground is final.) */
    public void setActive(boolean active) {
        this.active = active;
    }

    private void setState(int state) {
        this.state = state;
        send(0, 0, state);
    }

    private void send(int what, int arg1, Object obj) {
        for (Handler target : new ArrayList<>(handlers)) {
            target.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }
}
