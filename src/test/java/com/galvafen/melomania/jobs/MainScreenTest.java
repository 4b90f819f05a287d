package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static com.galvafen.melomania.jobs.Steps.stored;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class MainScreenTest {

    @Test
    public void signedInUserSeesTheEarphonesAndTheirRecordIsSaved() throws Exception {
        Phone.setUp("touch");
        AppDriver app = Steps.signedInToMainScreen().click("tv_dialog_no"); // the server's newer firmware was offered

        assertEquals(80, progress(app, "mpb_battery_left"));
        assertEquals(75, progress(app, "mpb_battery_right"));
        assertEquals("aptX", text(app, "tv_codec"));
        app.click("ll_bt_equalizer").waitFor(500);
        app.view("eq_rock");

        String mac = "001a7dda7113";
        assertEquals("true", stored("users/" + FirebaseAuth.getInstance().getUid() + "/devices/" + mac));
        assertEquals("Melomania Touch L", stored("devices/" + mac + "/model"));
        assertEquals("2.1.0", stored("devices/" + mac + "/firmware_version"));
        assertEquals(Phone.LATITUDE + "," + Phone.LONGITUDE, stored("devices/" + mac + "/location"));
        String controls = app.current().getSharedPreferences("SAVE", Context.MODE_PRIVATE)
                .getString("earphone_control_array_mtouch", "");
        assertArrayEquals(new byte[] {3, (byte) 0xFF}, Base64.decode(controls, Base64.DEFAULT));
    }
}
