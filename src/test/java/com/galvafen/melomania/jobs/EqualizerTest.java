/*
 * Drives the app's equaliser screen and checks what the simulated earphones hold: a preset value
 * and five band values, which are ten times the gain in dB. Steps.until polls until the earphones
 * reach a value before each assertion. The steps build on one another: a preset that survives
 * leaving the screen, a drag saved into slot 2, a reset of slot 2, a second drag made quickly
 * after the first, and a refusal once the link drops.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.progress;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import java.util.Arrays;

import app.equalizer.preset.EqualizerPreset;
import gaia.Earphones;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class EqualizerTest {

    // Reads the five band sliders, whose progress is the gain plus 6.
    private static int[] chart(AppDriver app) {
        int[] chart = new int[5];
        for (int i = 0; i < 5; i++) chart[i] = progress(app, "eq_band_" + (i + 1));
        return chart;
    }

    @Test
    public void presetsCustomSlotsAndTheChartReachTheEarphones() throws Exception {
        Earphones earphones = Phone.setUp("touch");
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no").click("ll_bt_equalizer").waitFor(1000);

        app.click("eq_rock");
        Steps.until(app, () -> earphones.preset == EqualizerPreset.Rock.getValue());
        app.click("ll_bt_hub").waitFor(500).click("ll_bt_equalizer").waitFor(1000);
        // After leaving the screen and coming back, Rock is still shown as selected.
        assertTrue(app.view("eq_rock").isSelected());

        // Dragging band 1 of Rock's curve up 4 dB: the earphones take the unsaved curve.
        app.drag("eq_band_1", 10);
        // Rock's gains are 0, 3, 0, 1, 0 dB, sent as 0, 30, 0, 10, 0; dragging band 1 from 6 to 10
        // adds 4 dB, which makes its value 40.
        Steps.until(app, () -> earphones.bands[0] == 40);
        assertEquals(EqualizerPreset.CustomNotSaved.getValue(), earphones.preset);
        assertArrayEquals(new int[] {40, 30, 0, 10, 0}, earphones.bands);

        // Saves the unsaved curve into slot 2 through the save dialog.
        app.click("eq_save").click("eq_slot_2").click("eq_save_confirm");
        select(app, earphones, "eq_custom_3", EqualizerPreset.Custom3);
        // Switching to slot 3 and back makes the earphones receive slot 2 again from what was
        // stored.
        select(app, earphones, "eq_custom_2", EqualizerPreset.Custom2);
        Steps.until(app, () -> earphones.bands[0] == 40);
        assertArrayEquals(new int[] {40, 30, 0, 10, 0}, earphones.bands);
        // The chart shows slot 2's gains plus 6: 4, 3, 0, 1, 0 become 10, 9, 6, 7, 6.
        assertArrayEquals(new int[] {10, 9, 6, 7, 6}, chart(app));

        // Reset: slot 2 holds the default again (Immersive's curve, no bands of its own).
        app.click("eq_apply").click("eq_reset").click("eq_reset_confirm");
        select(app, earphones, "eq_custom_3", EqualizerPreset.Custom3);
        select(app, earphones, "eq_custom_2", EqualizerPreset.Custom2);
        // Immersive's gains are 0, -2, 0, 1, 0 dB, sent as tenths.
        int[] immersive = {0, -20, 0, 10, 0};
        Steps.until(app, () -> Arrays.equals(immersive, earphones.bands));
        assertArrayEquals(immersive, earphones.bands);

        // Band 2 is dragged as soon as band 1 has reached the earphones, within the 250 ms the app
        // waits after applying a batch: it reaches them too.
        select(app, earphones, "eq_rock", EqualizerPreset.Rock);
        app.click("ll_bt_hub").waitFor(500).click("ll_bt_equalizer").waitFor(1000);
        app.drag("eq_band_1", 10);
        Steps.until(app, () -> earphones.bands[0] == 40);
        // Band 2 at 2 is a gain of -4 dB, which is -40 on the earphones.
        app.drag("eq_band_2", 2);
        Steps.until(app, () -> earphones.bands[1] == -40);
        assertArrayEquals(new int[] {40, -40, 0, 10, 0}, earphones.bands);

        // Once the link is dropped, choosing a preset shows the refusal toast instead.
        Phone.link.disconnect();
        String refused = "The equaliser could not be updated: the earphones are not connected";
        app.click("eq_rock");
        Steps.until(app, () -> refused.equals(app.toast()));
        assertEquals(refused, app.toast());
    }

    private static void select(AppDriver app, Earphones earphones, String button, EqualizerPreset preset)
            throws InterruptedException {
        // Waits 500 ms before each click, then polls until the earphones report the expected
        // preset.
        app.waitFor(500).click(button);
        Steps.until(app, () -> earphones.preset == preset.getValue());
    }
}
