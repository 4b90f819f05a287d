/*
 * Drives the codec, language, touch-controls and about screens, each opened from a row of
 * rv_settings_list and left with iv_back_setting. Each change is checked twice: in the fields of
 * the earphones object that Phone.setUp returns, and on the screen opened again afterwards. A
 * recreate of the main screen checks that a settings screen opened after it draws in the new
 * activity.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import gaia.Earphones;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a tap finds a link in text laid out as on a phone
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class SettingsTest {

    // Returns the view with the given id inside row n, without tapping it. Measuring within 1080
    // by 4000 and laying out first makes the list bind its rows; a row outside that area has no
    // holder, and the call then throws.
    private static View row(AppDriver app, String list, int n, int id) {
        RecyclerView rows = app.view(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());
        return rows.findViewHolderForAdapterPosition(n).itemView.findViewById(id);
    }

    @Test
    public void codecVoiceTouchControlsAndAbout() throws Exception {
        Earphones earphones = Phone.setUp("touch");
        // 0x05 in the second byte sets bits 0 and 2, controls 0 and 2, and 0x02 in the first byte
        // gives control 9, as the switches read below confirm.
        earphones.controls = new byte[] {0x02, 0x05}; // controls 0, 2 and 9 on
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no").click("ll_bt_setting");

        app.row("rv_settings_list", 3).waitFor(500).click("sw_aptx").click("bt_codec_apply").waitFor(6000);
        assertEquals(1, earphones.codecs);
        app.click("iv_back_setting").waitFor(500).row("rv_settings_list", 3).waitFor(500);
        assertEquals("AAC", text(app, "tv_current_codec"));
        // The toast due 5 s after apply does not come once the user has left with the back key. A TWS+
        // link locks the switches; the screen opened after it has ended has them free.
        app.click("sw_aptx").click("bt_codec_apply").back().waitFor(6000);
        // With codec 3 reported, the codec screen opened next has its aptX switch locked; once it
        // is back at 0, the switch is free and the TWS note is hidden.
        earphones.codec = 3;
        app.waitFor(6000).row("rv_settings_list", 3).waitFor(500);
        assertFalse(app.view("sw_aptx").isEnabled());
        earphones.codec = 0;
        app.click("iv_back_setting").waitFor(6000).row("rv_settings_list", 3).waitFor(500);
        assertTrue(app.view("sw_aptx").isEnabled());
        assertEquals(View.GONE, app.view("tv_tws_note").getVisibility());

        app.click("iv_back_setting").waitFor(500).row("rv_settings_list", 4).waitFor(500).row("rv_language_list", 2)
                .click("bt_language_apply").waitFor(6000).click("iv_back_setting").waitFor(500)
                .row("rv_settings_list", 4).waitFor(500);
        assertEquals(2, earphones.language);
        // After reopening, the tick sits on row 2, the language the earphones now hold.
        assertEquals(View.VISIBLE, row(app, "rv_language_list", 2, R.id.iv_done).getVisibility());

        app.click("iv_back_setting").waitFor(500).row("rv_settings_list", 2).waitFor(500);
        boolean[] shown = new boolean[10];
        for (int i = 0; i < 10; i++) shown[i] = ((Switch) row(app, "rv_controls_list", i, R.id.sw_bt)).isChecked();
        // Matches the bytes set above: switches 0, 2 and 9 are checked and the rest are not.
        assertArrayEquals(new boolean[] {true, false, true, false, false, false, false, false, false, true}, shown);
        app.click("sw_bt").waitFor(500);
        // The tap turned control 0 off: bit 0 of the second byte clears, so 0x05 becomes 0x04, and
        // the first byte is unchanged.
        assertArrayEquals(new byte[] {0x02, 0x04}, earphones.controls);
        // Opened after the app's screen is made again, the screen is drawn in the new one.
        Steps.remade(app).click("ll_bt_setting").row("rv_settings_list", 2).waitFor(500);
        // The list's context, unwrapped to its activity, must be the recreated top activity, not
        // the one the recreate replaced.
        assertSame(app.current(), AppDriver.screenOf(app.view("rv_controls_list").getContext()));

        app.click("iv_back_setting").waitFor(500).row("rv_settings_list", 6).waitFor(500);
        assertEquals("App version 1.0 (1)", text(app, "tv_version"));
        // Taps the second clickable span at its laid-out position in the text, which opens the
        // privacy page.
        app.link("tv_privacy", 1);
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://www.vendor.example/row/en/legal/privacy-policy", app.current().getIntent().getStringExtra("url"));
    }
}
