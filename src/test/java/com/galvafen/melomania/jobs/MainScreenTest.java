package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static com.galvafen.melomania.jobs.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class MainScreenTest {

    private static Object value(DatabaseReference node) {
        return node.get().getResult().getValue();
    }

    @Test
    public void signedInUserSeesTheEarphonesAndTheirRecordIsSaved() throws Exception {
        Phone.setUp("touch");
        AppDriver app = new AppDriver().start().waitFor(4000).click("bt_get_started").click("cv_google_sign_in")
                .row("", 0).waitFor(4000).type("ed_device_details_sn", "AB C12345 1234 5678").click("bt_continue")
                .click("ll_bt_get_started").click("tv_skip").waitFor(12000)
                .click("tv_dialog_no"); // the server's newer firmware was offered

        assertEquals(80, progress(app, "mpb_battery_left"));
        assertEquals(75, progress(app, "mpb_battery_right"));
        assertEquals("aptX", text(app, "tv_codec"));
        app.click("ll_bt_equalizer").waitFor(500);
        app.view("eq_rock");

        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        String mac = "001a7dda7113";
        assertEquals("true", value(db.child("users/" + FirebaseAuth.getInstance().getUid() + "/devices/" + mac)));
        assertEquals("Melomania Touch L", value(db.child("devices/" + mac + "/model")));
        assertEquals("2.1.0", value(db.child("devices/" + mac + "/firmware_version")));
        assertEquals(Phone.LATITUDE + "," + Phone.LONGITUDE, value(db.child("devices/" + mac + "/location")));
        String controls = app.current().getSharedPreferences("SAVE", Context.MODE_PRIVATE)
                .getString("earphone_control_array_mtouch", "");
        assertArrayEquals(new byte[] {3, (byte) 0xFF}, Base64.decode(controls, Base64.DEFAULT));
    }
}
