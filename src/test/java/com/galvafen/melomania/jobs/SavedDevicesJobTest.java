package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.activities.FindDevicesActivity;
import com.galvafen.melomania.activities.GoogleMapsActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class SavedDevicesJobTest {

    /** Job 12: with the earphones off, a saved device opens its last location, or says there is none. */
    @Test
    public void savedDevicesShowTheLastLocationOrNoRecord() throws Exception {
        Phone.setUp("touch");
        // Signing in with Google puts the device records below under this user's uid. The
        // newer-firmware dialog is closed first.
        AppDriver app = Steps.signedInToMainScreen().click("tv_dialog_no");
        // An older pair, saved before, whose location was never recorded.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // The key is the device's address without colons, in lower case, as the app keys its own
        // records.
        db.child("users/" + FirebaseAuth.getInstance().getUid() + "/devices/f0e1d2c3b4a5").setValue("true");
        db.child("devices/f0e1d2c3b4a5").updateChildren(Map.of("model", "Melomania 1+", "mac_address", "f0e1d2c3b4a5"));
        // A record with no model, listed first, is not shown and moves no row onto another device.
        db.child("users/" + FirebaseAuth.getInstance().getUid() + "/devices/000000000000").setValue("true");
        db.child("devices/000000000000/location").setValue("1.0,2.0");

        app.waitFor(10000); // a GPS fix comes while the earphones are on
        Phone.earphonesOff();
        app.settle().waitFor(15000).click("ll_bt_find_earbuds");
        assertEquals(FindDevicesActivity.class, app.current().getClass());
        // There are two rows: the paired earphones and the older pair. The record with no model is
        // left out.
        assertEquals(2, app.<RecyclerView>view("rv_find_device_list").getAdapter().getItemCount());

        // Row 0 is the paired earphones, and its map opens at the phone's own coordinates.
        app.row("rv_find_device_list", 0);
        assertEquals(GoogleMapsActivity.class, app.current().getClass());
        assertEquals(String.valueOf(Phone.LATITUDE), app.current().getIntent().getStringExtra("_lat"));
        assertEquals(String.valueOf(Phone.LONGITUDE), app.current().getIntent().getStringExtra("_long"));
        // Row 1 has no location, so it shows the no-record dialog (tv_bt_ok) and the list stays on
        // top.
        app.back().row("rv_find_device_list", 1);
        app.view("tv_bt_ok");
        assertEquals(FindDevicesActivity.class, app.current().getClass());
        // A stored location without both parts is no record either.
        db.child("devices/f0e1d2c3b4a5/location").setValue("");
        // The dialog is closed before the row is tapped again.
        app.click("tv_bt_ok").row("rv_find_device_list", 1);
        app.view("tv_bt_ok");
    }

    /** "Updated ..." on the map: how long ago, or the date and time once a day has passed. */
    @Test
    public void lastSeenText() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long minute = 60000;
        // -1 means no time is known and gives an empty text.
        assertEquals("", EarphoneUtils.formatLastSeenText(context, -1));
        // Each offset sits inside its range, away from the edges. 20 s is under a minute, 65 s
        // gives 1 minute, 305 s gives 5 minutes, 70 min gives 1 hour and 190 min gives 3 hours.
        assertEquals("Updated Just now", EarphoneUtils.formatLastSeenText(context, now - 20000));
        assertEquals("Updated 1 minute ago", EarphoneUtils.formatLastSeenText(context, now - minute - 5000));
        assertEquals("Updated 5 minutes ago", EarphoneUtils.formatLastSeenText(context, now - 5 * minute - 5000));
        assertEquals("Updated 1 hour ago", EarphoneUtils.formatLastSeenText(context, now - 70 * minute));
        assertEquals("Updated 3 hours ago", EarphoneUtils.formatLastSeenText(context, now - 190 * minute));
        // Three days back is past one day, so the date and time in this pattern are expected. Both
        // sides use the default time zone.
        long earlier = now - 3 * 24 * 60 * minute;
        assertEquals("Updated " + new SimpleDateFormat("HH:mm - dd/MM/yyyy").format(new Date(earlier)),
                EarphoneUtils.formatLastSeenText(context, earlier));
    }
}
