/*
 * Drives the app through two over-the-air jobs on simulated earphones and checks each end state
 * both on screen and on the returned Earphones object. The link drops before the first transfer so
 * the error screen shows, and it is then restored so the retry switches the audio mode on both
 * earbuds. The firmware update follows and must leave both sides on the server's version. Last, a
 * mock server answers the version query and then cuts the download off. Each step starts from the
 * screen the one before left, so the order cannot change.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static com.galvafen.melomania.jobs.Steps.text;
import static org.junit.Assert.assertEquals;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import gaia.Earphones;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Settings: the audio mode and the firmware update, each flashed to one earbud, then the other. */
@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class FirmwareFlashTest {

    @Test
    public void audioModeAndFirmwareAreFlashedToBothEarbuds() throws Exception {
        Earphones earphones = Phone.setUp("touch");
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no").click("ll_bt_setting").row("rv_settings_list", 1)
                .waitFor(500).click("bt_low_power").click("bt_update").click("fl_switch_long_play_mode");
        Phone.link.disconnect(); // before the transfer starts
        app.waitFor(2000);
        // The title carries a code in brackets, and the assertion pins the exact text shown when
        // the link is lost.
        assertEquals("Update failed (0x0001)", text(app, "tv_error_title"));

        Phone.link.reconnect();
        // The 40 s wait covers both earbuds in turn, and the right bar at 1000 shows the second
        // one finished too.
        app.waitFor(1000).click("fl_try_again").waitFor(40000);
        assertEquals("Audio mode switched", text(app, "tv_update_state"));
        assertEquals(1000, progress(app, "progressBar_right"));
        assertEquals(0, earphones.leftMode);
        assertEquals(0, earphones.rightMode);

        app.click("fl_back_to_searching").waitFor(8000).click("tv_dialog_no").click("ll_bt_setting")
                .row("rv_settings_list", 5).waitFor(3000).click("fl_update_now").waitFor(3000).click("fl_yes_update")
                .waitFor(40000);
        assertEquals("Update complete", text(app, "tv_update_state"));
        assertEquals(Phone.SERVER_TOUCH_FIRMWARE, earphones.leftVersion);
        assertEquals(Phone.SERVER_TOUCH_FIRMWARE, earphones.rightVersion);
        app.click("fl_back_to_searching").waitFor(8000).click("ll_bt_setting");
        // Only the first line of the version text is compared, so later lines may change without
        // breaking this check.
        assertEquals("Firmware version L 2.2.0  R 2.2.0", text(app, "tv_version").split("\n")[0]);

        // The next firmware file's download breaks off: the error shows, not a download that never ends.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A path starting with the model query gets the version metadata, and any other
                // path gets a body that opens with the version line before the server drops the
                // connection part way through the long padding.
                return request.getPath().startsWith("/?model=") ? new MockResponse().setBody("{\"Firmware_2_0\":\"2.3.0\","
                        + "\"URL_2_0\":\"https://updates.vendor.example/mtouch.bin\",\"ReleaseNotes_URL_2_0\":\"\"}")
                        : new MockResponse().setBody("version=2.3.0\n" + "#".repeat(100000))
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }
        });
        server.start();
        // Points the server base at the mock server's root before the update screen is opened, so
        // the next check and download go to it.
        System.setProperty("melomania.server", server.url("/").toString());
        app.row("rv_settings_list", 5).waitFor(3000).click("fl_update_now").waitFor(3000);
        assertEquals("Update failed", text(app, "tv_error_title"));
        // Stopped only after the error title is seen, so the cut-off download has finished
        // failing.
        server.shutdown();
    }
}
