/*
 * Checks that the Hub's touch-control switch and transparency screen change the simulated
 * earphones' state, read back from the Earphones object. Touch control is switched twice, and the
 * control bytes must first be cleared and then restored. Transparency is turned on, set to 30 by
 * dragging the seek bar, and turned off, with the screen's switch and label checked along the way.
 * The test ends by going back to the Hub and reading a battery bar.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static com.galvafen.melomania.jobs.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import gaia.Earphones;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class HubTest {

    @Test
    public void touchControlsAndTransparencyChangeTheEarphones() throws Exception {
        Earphones earphones = Phone.setUp("touch");
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no");

        app.click("sw_touch_control").waitFor(500);
        // After the first toggle both control bytes are 0.
        assertArrayEquals(new byte[] {0, 0}, earphones.controls);
        app.click("sw_touch_control").waitFor(500);
        // The second toggle restores the same pair that MainScreenTest finds stored for this
        // model.
        assertArrayEquals(new byte[] {3, (byte) 0xFF}, earphones.controls);

        // The 8 s wait lets the earphones take the change before both they and the switch are
        // checked.
        app.click("ll_bt_transparency_mode").waitFor(500).click("switch_button").waitFor(8000);
        assertTrue(earphones.transparency);
        assertTrue(app.<Switch>view("switch_button").isChecked());
        // Dragging to 30 must reach the earphones as level 30 and show as 30% in the label.
        app.drag("transparency_seekbar", 30).waitFor(500);
        assertEquals(30, earphones.transparencyLevel);
        assertEquals("30%", text(app, "tv_tran_value"));
        app.click("switch_button").waitFor(1000);
        assertFalse(earphones.transparency);

        // The back arrow, then the phone's back key, come back to the Hub.
        app.click("iv_back_hub").waitFor(500).back().waitFor(500);
        // The left battery bar at 80 is only on the Hub, so reading it proves both back steps
        // landed there.
        assertEquals(80, progress(app, "mpb_battery_left"));
    }
}
