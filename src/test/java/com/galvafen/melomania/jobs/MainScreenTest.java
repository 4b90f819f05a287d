/*
 * Checks the main screen for a signed-in user, and how often the app polls the earphones. The
 * first test reads batteries, codec and the equalizer from the screen. It then reads the records
 * the app saved in the database and the control bytes in shared preferences. The second test swaps
 * in an Earphones subclass that counts every answer. It then checks the count over 20 s windows
 * after the main screen first shows, after returning from another page, and after the app is left
 * and opened again.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static com.galvafen.melomania.jobs.Steps.stored;
import static com.galvafen.melomania.jobs.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;

import gaia.Earphones;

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

        // The left and right bars must show 80 and 75.
        assertEquals(80, progress(app, "mpb_battery_left"));
        assertEquals(75, progress(app, "mpb_battery_right"));
        assertEquals("aptX", text(app, "tv_codec"));
        app.click("ll_bt_equalizer").waitFor(500);
        // Looking up the rock preset view is this step's check that the equalizer opened.
        app.view("eq_rock");

        // The key is an address written without colons in lower case, the same form
        // MyDevicesJobTest derives from the left earbud's address.
        String mac = "001a7dda7113";
        assertEquals("true", stored("users/" + FirebaseAuth.getInstance().getUid() + "/devices/" + mac));
        assertEquals("Melomania Touch L", stored("devices/" + mac + "/model"));
        assertEquals("2.1.0", stored("devices/" + mac + "/firmware_version"));
        // The location is stored as one string, latitude and longitude joined by a comma.
        assertEquals(Phone.LATITUDE + "," + Phone.LONGITUDE, stored("devices/" + mac + "/location"));
        String controls = app.current().getSharedPreferences("SAVE", Context.MODE_PRIVATE)
                .getString("earphone_control_array_mtouch", "");
        // Preferences hold the control bytes as Base64 text, decoded here to compare with the
        // bytes set on the earphones.
        assertArrayEquals(new byte[] {3, (byte) 0xFF}, Base64.decode(controls, Base64.DEFAULT));
    }

    /**
     * The earphones are asked for their state at one pace (status every 5 s, batteries and level every
     * 2 s: 24 questions in 20 s) however often the main screen comes back or is opened again.
     */
    @Test
    public void theEarphonesAreAskedAtOnePace() throws Exception {
        Phone.setUp("touch");
        // A one-element array, so the anonymous subclass below can change the count from inside
        // its method.
        int[] asked = {0};
        // Set before the app starts, so every packet of this run goes through the counting answer.
        Earphones.paired = new Earphones("Melomania Touch") {
            @Override
            public byte[] answer(String link, byte[] packet) {
                asked[0]++;
                return super.answer(link, packet);
            }
        };
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no");
        assertAskedAtOnePace(app, asked, "at first");
        app.click("ll_bt_more").row("rv_more_list", 3).back(); // the tech support page and back
        assertAskedAtOnePace(app, asked, "after coming back");
        app.back().start().waitFor(10000); // left and opened again
        assertAskedAtOnePace(app, asked, "opened again");
        app.click("tv_dialog_no").back(); // the newer firmware was offered again; the app is left
    }

    private static void assertAskedAtOnePace(AppDriver app, int[] asked, String when) {
        // The count is reset first, so only the answers inside the 20 s window are measured.
        asked[0] = 0;
        app.waitFor(20000);
        // At 24 expected answers, the band of 22 to 26 allows two either way for polls landing
        // just inside or outside the window; a doubled poller would reach about 48 and fail.
        assertTrue(when + ": " + asked[0], asked[0] >= 22 && asked[0] <= 26);
    }
}
