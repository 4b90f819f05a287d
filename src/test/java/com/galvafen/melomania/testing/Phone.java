package com.galvafen.melomania.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import gaia.Earphones;
import gaia.GaiaConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * What a phone has around the app: the stand-in earphones paired and connected over Bluetooth,
 * the GAIA link service, a Google account, the permissions the user allows when asked, and the
 * local server that stands in for the firmware and feedback servers.
 */
public final class Phone {
    /**
     * This account is added on each setUp under the type "com.google", with no password and no
     * extras.
     */
    public static final String GOOGLE_ACCOUNT = "listener@gmail.com";
    /** The firmware the stand-in server offers, one step above the stand-in earphones'. */
    public static final String SERVER_TOUCH_FIRMWARE = "2.2.0";
    public static final String SERVER_M1_FIRMWARE = "8.2.0";

    /** Where the phone is. */
    public static final double LATITUDE = 51.5007, LONGITUDE = -0.1246;

    public static GaiaConnection link;
    private static HttpServer http;

    private Phone() {
    }

    /** earphones: touch, m1, p100 (a model the app sends to its other app) or none. */
    public static Earphones setUp(String earphones) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Normal permissions come with the install; the others the user allowed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        AccountManager.get(app).addAccountExplicitly(new Account(GOOGLE_ACCOUNT, "com.google"), null, null);
        // An installed app is signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};

        // Any other value, "none" included, gives no model and so nothing paired. A null argument
        // throws.
        String model = earphones.equals("touch") ? "Melomania Touch" : earphones.equals("m1") ? "Melomania 1+"
                : earphones.equals("p100") ? "Melomania P100" : null;
        // This static is the phone's one pair of earphones. Each setUp replaces it, and setting it
        // to null clears the earlier pair.
        Earphones.paired = model == null ? null : new Earphones(model);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (Earphones.paired != null) {
            for (String address : new String[] {Earphones.paired.leftAddress, Earphones.paired.rightAddress}) {
                BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
                shadowOf(device).setName(Earphones.paired.name(address));
                // Only the left earbud starts connected. The right one is bonded but not
                // connected.
                shadowOf(device).setConnected(address.equals(Earphones.paired.leftAddress));
                bonded.add(device);
            }
        }
        // This is set even when the set is empty. With nothing paired, ShadowPhoneBluetoothAdapter
        // then reports disconnected.
        shadowOf(adapter).setBondedDevices(bonded);
        // An app asking for the A2DP proxy gets this object, whose connect and disconnect go
        // through ShadowPhoneBluetoothA2dp to setAudio.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));

        link = Robolectric.buildService(GaiaConnection.class).create().get();
        // Binding GaiaConnection hands out this instance's binder, so `link` is the service the
        // app talks to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GaiaConnection.class),
                link.onBind(null));
        // As on a phone, unbinding does not call onServiceDisconnected. That call comes only from
        // link.disconnect and the like.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        // The phone's store app and browser.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        for (ComponentName outside : new ComponentName[] {store, browser}) {
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            // The store takes market: links and the browser takes https: links, so such VIEW
            // intents resolve outside the app.
            view.addDataScheme(outside == store ? "market" : "https");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(outside);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(outside, view);
        }

        // This has to run before the app starts, since it sets the melomania.server property.
        startServer();
        startGps((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        return Earphones.paired;
    }

    /**
     * What an earlier run of the app left: earphones chosen (Select Device 1 or 2), sign-in skipped,
     * and the given guides read, so that a start goes through the sign-in screen to the search.
     */
    public static void usedBefore(int device, String... guidesRead) {
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the values are on disk before the app reads them.
        app.getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("skipSignIn", true).commit();
        SharedPreferences.Editor gaia = app.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE).edit();
        for (String guide : guidesRead) {
            gaia.putBoolean(guide, true);
        }
        // device is 1 or 2, stored as the "Select Device" choice.
        gaia.putInt("Select Device", device).commit();
    }

    /**
     * The phone connects or drops an earbud's audio (with ShadowPhoneBluetoothA2dp) and tells the
     * apps, as its A2DP service does.
     */
    static boolean setAudio(BluetoothDevice device, boolean connected) {
        // A broadcast goes out only on a real change, so a repeated connect or disconnect is
        // silent.
        if (device.isConnected() != connected) {
            shadowOf(device).setConnected(connected);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE,
                            connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED));
        }
        // This is always true, so connect and disconnect always report the request as taken.
        return true;
    }

    /** The phone's GPS: a fix every 10 s where the phone is, for whoever listens. */
    private static void startGps(LocationManager locations) {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fixes run on the main looper, so they arrive only as that looper's clock advances. The
        // first fix comes on the first idle.
        Handler gps = new Handler(Looper.getMainLooper());
        gps.post(new Runnable() {
            @Override
            public void run() {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(LATITUDE);
                fix.setLongitude(LONGITUDE);
                // The fix time is wall-clock time. The elapsed time follows SystemClock, which
                // moves with the looper's clock.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // After locationOff no fix is sent, but the loop keeps rescheduling itself every
                // 10 s.
                if (locations.isLocationEnabled()) {
                    shadowOf(locations).simulateLocation(fix);
                }
                gps.postDelayed(this, 10000);
            }
        });
    }

    /** The user turns the earphones off: the phone's Bluetooth loses them and the link drops. */
    public static void earphonesOff() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            // Audio drops before the link does, so the app sees both broadcasts before the
            // disconnect.
            setAudio(device, false);
        }
        link.disconnect();
    }

    /** The user turns the phone's location off: no provider is on and no fix comes. */
    public static void locationOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
    }

    /** A push message arrives: the phone's messaging service hands it to the app's messaging service. */
    public static void push(String title, String body) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The extras use the keys the messaging library reads for a notification's title and body.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        // If the manifest declares no service for this action, resolveService returns null and the
        // next line throws.
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        Class<? extends android.app.Service> type =
                Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class);
        // The service is created, handed this one message with start id 1, and then destroyed.
        Robolectric.buildService(type, message).create().startCommand(0, 1).destroy();
    }

    private static void startServer() throws IOException {
        // A repeated setUp in the same run stops the earlier server at once, with no delay.
        if (http != null) {
            http.stop(0);
        }
        // Each setUp writes into a new temporary folder.
        Path folder = Files.createTempDirectory("phone-server");
        writeServerFiles(folder, "mtouch", SERVER_TOUCH_FIRMWARE);
        writeServerFiles(folder, "mplus", SERVER_M1_FIRMWARE);
        http = server.LocalServer.start(0, folder);
        // The port is read back from the running server, and the app finds the server through this
        // property.
        System.setProperty("melomania.server", "http://localhost:" + http.getAddress().getPort());
    }

    private static void writeServerFiles(Path folder, String model, String version) throws IOException {
        Files.writeString(folder.resolve(model + ".json"), "{\"Firmware_2_0\":\"" + version + "\","
                + "\"URL_2_0\":\"https:\\/\\/updates.vendor.example\\/" + model + ".bin\","
                + "\"ReleaseNotes_URL_2_0\":\"https:\\/\\/updates.vendor.example\\/" + model + ".html\"}");
        Files.writeString(folder.resolve(model + ".bin"), "version=" + version + "\n");
        Files.writeString(folder.resolve(model + ".html"), "<html><body>Release notes " + version + "</body></html>");
    }
}
