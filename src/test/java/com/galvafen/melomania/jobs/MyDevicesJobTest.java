/*
 * Covers the user's saved devices in the database and the screens built on them. The UI test lists
 * the paired earbud, saves a nickname and serial number, and opens the map with the location
 * prompt declined. It rebuilds the screen twice, shows that a malformed stored location keeps the
 * details open, and removes the device. The second test writes a device map straight into the
 * database and runs the loaders. It checks the models and addresses left in AppState, both across
 * repeated loads and after every device is marked removed.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.UseYourLoactionActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.Map;

import app.equalizer.preset.DeviceDataLoader;
import app.equalizer.preset.UserProfileLoader;
import app.settings.DeviceDetailsFragment;
import gaia.Earphones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class MyDevicesJobTest {

    /**
     * Job 10, my devices: listed, nickname and serial number saved, found on the map, removed; the
     * map and the details outlive their screen being made again.
     */
    @Test
    public void devicesAreListedEditedFoundAndRemoved() throws Exception {
        Phone.setUp("touch");
        AppDriver app = Steps.signedInToMainScreen().click("tv_dialog_no");
        // The main screen's refresh of the user properties reports the user as signed in.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .noneMatch(item -> item.msg.equals("user property Signed_in=Off")));
        // The database key is the left earbud's address with colons removed and letters in lower
        // case.
        String key = Earphones.paired.leftAddress.replace(":", "").toLowerCase();
        app.click("ll_bt_setting").row("rv_settings_list", 0).click("ll_my_devices");
        assertEquals("Melomania Touch L", app.<TextView>view("tv_device_name").getText().toString());

        app.row("rv_my_devices_list", 0).type("ed_device_details_nickname", "Blue");
        app.type("ed_device_details_sn", "cd e12345 6789 0123").click("bt_update_serial_number");
        assertEquals("Blue", stored("devices/" + key + "/product_nickname"));
        // Letters are stored upper-cased and spaces kept, so the typed cd e12345 becomes CD
        // E12345.
        assertEquals("CD E12345 6789 0123", stored("devices/" + key + "/serial_number"));

        // Background location was never allowed: the app explains why it asks; "no thanks" is kept.
        String map = "Map centred on lat/lng: (" + Phone.LATITUDE + "," + Phone.LONGITUDE + ")";
        app.click("bt_find_my_earphones");
        assertEquals(UseYourLoactionActivity.class, app.current().getClass());
        app.click("tv_no_thanks");
        // The map stub shows its centre as text, and it must start at the phone's location.
        assertTrue(app.<TextView>view("googlemap").getText().toString().startsWith(map));
        app.click("iv_back_find").click("bt_find_my_earphones");
        // Leaving by the back arrow and opening again shows the same centre.
        assertTrue(app.<TextView>view("googlemap").getText().toString().startsWith(map));
        app.waitFor(5000); // the radar gives way to the marker
        assertEquals(View.GONE, app.view("fl_radar").getVisibility());

        // The map, then the details, outlive the app's screen being made again.
        Steps.remade(app).click("ll_bt_setting").row("rv_settings_list", 0).click("ll_my_devices").row("rv_my_devices_list", 0);
        // The second rebuild happens with the details open, and the same path must still reach
        // them.
        Steps.remade(app).click("ll_bt_setting").row("rv_settings_list", 0).click("ll_my_devices").row("rv_my_devices_list", 0);
        // A stored location without both parts is no record.
        for (String location : new String[] {"", "51.5007"}) {
            // Neither value has a comma with a second part; the empty string has no part at all.
            FirebaseDatabase.getInstance().getReference().child("devices/" + key + "/location").setValue(location);
            app.click("bt_find_my_earphones").click("tv_bt_ok");
            // After the notice is dismissed the details stay shown, so no map opened for the bad
            // location.
            assertEquals(DeviceDetailsFragment.class, shown(app).getClass());
        }
        app.click("bt_remove_this_device").click("tv_dialog_yes");
        // Removing keeps the user's entry for the device and sets it to "false" rather than
        // deleting it.
        assertEquals("false", stored("users/" + FirebaseAuth.getInstance().getUid() + "/devices/" + key));
        assertEquals(0, app.<RecyclerView>view("rv_my_devices_list").getAdapter().getItemCount());
    }

    /**
     * Returns whatever fragment fills the main container, or null if none does.
     */
    private static Fragment shown(AppDriver app) {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The user's device map is read into keys; removed ones ("false") are left out, in key order. */
    @Test
    public void onlyTheDevicesNotRemovedAreLoaded() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithCredential(GoogleAuthProvider.getCredential("google-id-token:ann@mail.example", null));
        // Runs the queued main-thread work so the sign-in has completed before its uid is used
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("users/" + auth.getUid() + "/devices").setValue(Map.of(
                "0a0000000001", "true", "0b0000000002", "false", "0c0000000003", "true"));
        for (String name : new String[] {"0a0000000001", "0b0000000002", "0c0000000003"}) {
            // The model is M plus the key's second character, so 0a0000000001 gets Ma and
            // 0c0000000003 gets Mc.
            db.child("devices/" + name).updateChildren(Map.of("model", "M" + name.charAt(1), "mac_address", name));
        }

        // The profile is loaded and the main thread idled before any device load runs.
        UserProfileLoader.loadUserProfile(context);
        shadowOf(Looper.getMainLooper()).idle();
        DeviceDataLoader loader = new DeviceDataLoader();
        // Five loads on one loader must give the same two entries, with none added twice.
        for (int i = 0; i < 5; i++) {
            loader.load(context);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the two devices still set to "true" remain, in key order.
        assertEquals(Arrays.asList("Ma", "Mc"), AppState.deviceModels);
        assertEquals(Arrays.asList("0a0000000001", "0c0000000003"), AppState.deviceMacAddresses);

        // With every device removed, none is left, on the same loader's sixth load too.
        db.child("users/" + auth.getUid() + "/devices/0a0000000001").setValue("false");
        db.child("users/" + auth.getUid() + "/devices/0c0000000003").setValue("false");
        loader.load(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppState.deviceModels.size());
        // Leaves no signed-in user behind.
        auth.signOut();
    }
}
