package com.galvafen.melomania.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import gaia.GaiaConnection;

/**
 * Binds the earphone link service, keeps it in the static service while bound, connects it to
 * the stored earphones and hands its messages to onGaiaMessage.
 */
public abstract class ServiceActivity extends BaseActivity {

    /** Screens bound to the service now; the last one to let go clears the static service. */
    private static int boundCount = 0;
    /**
     * Set only when bindService succeeds. It stops a second bind and stops onDestroy from
     * unbinding a connection that never bound.
     */
    private boolean bound = false;

    /**
     * Main looper, so onGaiaMessage always runs on the UI thread.
     */
    private final Handler gaiaHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onGaiaMessage(msg);
        }
    };

    /**
     * On binding, a link that is down is opened to GaiaControlPreferences' "Device Bluetooth
     * address" (stored by the device search) before onGaiaConnected runs.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // This cast holds only for the binder of GaiaConnection running in this process.
            service = ((GaiaConnection.LocalBinder) binder).getService();
            service.addHandler(gaiaHandler);
            // Only state 0 triggers connect; any other state keeps the current link.
            if (service.getConnectionState() == 0) {
                service.connect(getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
                        .getString("Device Bluetooth address", ""));
            }
            onGaiaConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process dies, not on unbind. Screens then see
            // a null service.
            service = null;
            onGaiaDisconnected();
        }
    };

    protected void bindToService() {
        if (!bound) {
            bound = bindService(new Intent(this, GaiaConnection.class), connection, Context.BIND_AUTO_CREATE);
            // A failed bind leaves the count alone, so onDestroy never decrements for it.
            if (bound) boundCount++;
        }
    }

    /**
     * GaiaControlPreferences' "Transport type": 1 RFCOMM, 0 BLE.
     */
    protected int getTransportType() {
        // Defaults to 1 (RFCOMM) when no transport type was stored.
        return getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).getInt("Transport type", 1);
    }

    /**
     * Releases the service, so that the next screen binds it again and gets its messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            // Decrementing first lets the last screen reach zero and clear the shared service.
            boundCount--;
            if (service != null) {
                service.removeHandler(gaiaHandler);
                if (boundCount == 0) service = null;
            }
            // The handler is removed before unbinding, so the service stops posting to this screen
            // first.
            unbindService(connection);
            bound = false;
        }
    }

    protected abstract void onGaiaMessage(Message msg);

    protected abstract void onGaiaConnected();

    protected abstract void onGaiaDisconnected();
}
