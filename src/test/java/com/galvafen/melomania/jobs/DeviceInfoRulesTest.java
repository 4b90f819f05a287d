/*
 * Builds a fresh MelomaniaMainActivity for each case, with the chosen model in preferences, and
 * feeds it hand-built reports through onDeviceInfoReceived. The dialog that results is identified
 * by the button it contains. The same activity is reused where a rule depends on a count of
 * reports. The file also checks how EarphoneUtils.compareVersions orders versions, and that a
 * location received before the earphones drop is still saved when no link service is bound.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;

import com.galvafen.melomania.AppState;
import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.EqualizerState;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.BaseActivity;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.testing.AppTestRunner;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's device-info dialogs: which report brings which one. */
@RunWith(AppTestRunner.class)
public class DeviceInfoRulesTest {

    /** A fresh main screen for the model ("Select Device": 1 the 1+, 2 the Touch). */
    private static MelomaniaMainActivity mainScreen(int model) {
        // Clears the latest dialog so that one left over from an earlier case is not mistaken for
        // a new one.
        ShadowDialog.reset();
        System.setProperty("melomania.server", "http://localhost:1"); // no firmware server here
        // commit() writes synchronously, so the activity reads this model when it is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("GaiaControlPreferences", 0).edit()
                .putInt("Select Device", model).commit();
        return Robolectric.buildActivity(MelomaniaMainActivity.class).setup().get();
    }

    private static EqualizerState report(String left, String right, int leftMode, int rightMode) {
        EqualizerState state = new EqualizerState();
        state.setLeftFirmwareVersion(left);
        state.setRightFirmwareVersion(right);
        state.setLeftAudioMode(leftMode);
        state.setRightAudioMode(rightMode);
        // Battery is fixed at 80 on both sides so that only firmware and audio modes vary between
        // reports.
        state.setLeftBatteryLevel(80);
        state.setRightBatteryLevel(80);
        return state;
    }

    /** The button that tells the open dialog apart, or 0 for none. */
    private static int dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The first matching button wins; the result is 0 if there is no dialog, if it is hidden,
        // or if it holds none of these buttons.
        for (int button : new int[] {R.id.tv_bt_go_to_update, R.id.tv_bt_on, R.id.tv_bt_ok, R.id.tv_dialog_yes}) {
            if (d != null && d.isShowing() && d.findViewById(button) != null) return button;
        }
        return 0;
    }

    @Test
    public void forcedUpdateBelowTheModelsMinimumFirmware() {
        // The Touch (2) passes at 2.0.0 but not at 1.9.9, and the 1+ (1) passes at 8.0.0 but not
        // at 7.10.0; a left version of 0.0.0 brings no dialog even though the right side is at
        // 7.0.0.
        Object[][] cases = {{2, "1.9.9", "2.1.0", R.id.tv_bt_go_to_update}, {2, "2.0.0", "2.0.0", 0},
                {1, "8.1.0", "7.10.0", R.id.tv_bt_go_to_update}, {1, "8.0.0", "8.0.0", 0}, {1, "0.0.0", "7.0.0", 0}};
        for (Object[] c : cases) {
            // Both audio modes are 1, so only firmware can bring a dialog.
            mainScreen((int) c[0]).onDeviceInfoReceived(report((String) c[1], (String) c[2], 1, 1));
            // The message names the case, so a failure shows which row broke.
            assertEquals(c[0] + " " + c[1] + " " + c[2], (int) c[3], dialog());
        }
    }

    @Test
    public void leftAndRightFirmwareDiffer() {
        // Both sides are above the Touch minimum but differ, which brings the dialog with the OK
        // button.
        mainScreen(2).onDeviceInfoReceived(report("2.1.0", "2.0.9", 1, 1));
        assertEquals(R.id.tv_bt_ok, dialog());
    }

    @Test
    public void audioModesDifferOnTheFourthReport() {
        MelomaniaMainActivity main = mainScreen(2);
        // The same activity gets three reports with modes 0 and 1 and shows nothing; only the
        // fourth shows the dialog with tv_bt_on.
        for (int i = 1; i <= 3; i++) {
            main.onDeviceInfoReceived(report("2.1.0", "2.1.0", 0, 1));
            assertEquals(0, dialog());
        }
        main.onDeviceInfoReceived(report("2.1.0", "2.1.0", 0, 1));
        assertEquals(R.id.tv_bt_on, dialog());
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // The result is -1, 0 or 1.
        assertEquals(1, EarphoneUtils.compareVersions("2.2.0", "2.1.9"));
        // Parts compare as numbers, so 9 < 10 even though "9" sorts after "10" as text.
        assertEquals(-1, EarphoneUtils.compareVersions("2.1.9", "2.1.10"));
        assertEquals(0, EarphoneUtils.compareVersions("8.0.0", "8.0.0"));
        // A missing part counts as zero.
        assertEquals(0, EarphoneUtils.compareVersions("8.0", "8.0.0"));
        assertEquals(1, EarphoneUtils.compareVersions("8.0.0.1", "8.0.0"));
        assertEquals(-1, EarphoneUtils.compareVersions("7.99.99", "8.0.0"));
        // A suffix on the last part makes this version greater than the plain one.
        assertEquals(1, EarphoneUtils.compareVersions("8.0.0_rc", "8.0.0"));
    }

    /** The earphones drop before the link service is bound: the last location is still kept. */
    @Test
    public void earphonesDropBeforeTheLinkIsBound() {
        MelomaniaMainActivity main = mainScreen(2);
        // The static service is cleared to stand for an unbound link, and the static auth and
        // database references are set before the calls.
        BaseActivity.service = null;
        AppState.auth = FirebaseAuth.getInstance();
        AppState.database = FirebaseDatabase.getInstance().getReference();
        Location here = new Location("gps");
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        main.onLocationChanged(here);
        main.onDeviceDisconnected(null);
        // The latitude is kept as the string "51.5" under "lat" in the "SAVE" preferences.
        assertEquals("51.5", main.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getString("lat", ""));
    }
}
