/*
 * Starts the whole app through AppDriver on a simulated phone whose earphones are chosen by name
 * ("touch", "none" or "p100"), marked as used before, and follows where the device search leads.
 * Each test starts signed out. How far the search has gone depends on the waitFor durations,
 * counted from the 6000 ms that search() already waits. Outcomes include finding and storing the
 * earphones, pairing help after a search that finds nothing, and a one-time dialog offering the
 * other app for an incompatible model.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.FindDevicesActivity;
import com.galvafen.melomania.activities.GuideActivity;
import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.activities.NoEarphonesDetectedActivity;
import com.galvafen.melomania.activities.SignInActivity;
import com.galvafen.melomania.activities.TechSupportActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;

import app.settings.NotCompatibleFragment;
import gaia.Earphones;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 3: the device search. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class DeviceSearchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // Runs before each test, so a sign-in from another test does not change which screens the
        // search leads to.
        FirebaseAuth.getInstance().signOut();
    }

    private SharedPreferences gaia() {
        return context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
    }

    /** The app started by a user who chose M1 earphones before and skipped sign-in, at its first poll. */
    private static AppDriver search(String earphones, String... guidesRead) throws Exception {
        Phone.setUp(earphones);
        Phone.usedBefore(1, guidesRead);
        // The 6000 ms wait is added to every wait a test makes afterwards.
        return new AppDriver().start().waitFor(6000);
    }

    @Test
    public void connectedEarphonesAreFoundStoredAndLeadToTheGuide() throws Exception {
        AppDriver app = search("touch");
        assertEquals(View.VISIBLE, app.view("ll_connected").getVisibility());
        // The found Touch replaces the stored model 1 with 2 and stores transport type 1.
        assertEquals(2, gaia().getInt("Select Device", 0));
        assertEquals(1, gaia().getInt("Transport type", 0));
        // The address stored is the left earbud's address of the paired earphones.
        assertEquals(Earphones.paired.leftAddress, gaia().getString("Device Bluetooth address", null));

        app.click("ll_bt_get_started");
        // The Touch guide has not been read, so getting started opens it.
        assertEquals(GuideActivity.class, app.current().getClass());
    }

    @Test
    public void earphonesWhoseGuideWasReadOpenTheMainScreen() throws Exception {
        // With isReadTouchGuide marked read, the search goes straight to the main screen.
        assertEquals(MelomaniaMainActivity.class, search("touch", "isReadTouchGuide").current().getClass());
    }

    @Test
    public void withoutEarphonesTheFirstSearchEndsInPairingHelp() throws Exception {
        // After 17000 ms in all with no earphones, the app is on NoEarphonesDetectedActivity.
        assertEquals(NoEarphonesDetectedActivity.class, search("none").waitFor(11000).current().getClass());
    }

    @Test
    public void leavingTheSearchEndsIt() throws Exception {
        AppDriver app = search("none");
        Activity searching = app.current();
        app.back().waitFor(11000);
        // No start is recorded on the left search screen even after the full wait, so leaving
        // cancels the pending pairing help.
        assertNull(shadowOf(searching).getNextStartedActivityForResult()); // no pairing help later
    }

    @Test
    public void theNoDeviceScreenSearchesAgainAndHelps() throws Exception {
        // With the pairing guide marked read, the search that finds nothing shows the no-device
        // layout.
        AppDriver app = search("none", "isReadPairGuide").waitFor(11000);
        assertEquals(View.VISIBLE, app.view("ll_no_device").getVisibility());
        app.click("ll_bt_tryagain");
        assertEquals(View.VISIBLE, app.view("ll_searching").getVisibility());
        app.waitFor(11000).click("tv_bt_ok"); // searched in vain again: the Bluetooth hint
        assertEquals(View.VISIBLE, app.view("ll_no_device").getVisibility());

        app.click("ll_bt_trouble");
        assertEquals(TechSupportActivity.class, app.current().getClass());
        app.back().click("ll_bt_find_earbuds").click("tv_dialog_ok");
        assertEquals(SignInActivity.class, app.current().getClass());
        // The flag is read with a default of true, so it must be present and set to false.
        assertFalse(context.getSharedPreferences("SAVE", Context.MODE_PRIVATE).getBoolean("skipSignIn", true));

        // Once signed in, finding earbuds goes straight to FindDevicesActivity.
        app.click("cv_google_sign_in").row("", 0).waitFor(14000).click("ll_bt_find_earbuds");
        assertEquals(FindDevicesActivity.class, app.current().getClass());
    }

    @Test
    public void anIncompatibleModelIsOfferedTheOtherAppOnce() throws Exception {
        AppDriver app = search("p100").waitFor(10000);
        // Exactly one NotCompatibleFragment is attached, titled to get the other app because it is
        // not installed.
        assertEquals(1, dialogs(app.current()));
        assertEquals(context.getString(R.string.not_compatible_get_app_title),
                app.<TextView>view("not_compatible_touch_button").getText().toString());

        app.click("not_compatible_touch_button");
        // app.outside records intents that leave the app; the first is the store page for the
        // other package.
        assertEquals("market://details?id=com.galvafen.melomaniaplus", app.outside.get(0).getDataString());
    }

    @Test
    public void anInstalledOtherAppIsOpened() throws Exception {
        ComponentName plus = new ComponentName("com.galvafen.melomaniaplus", "com.galvafen.melomaniaplus.Start");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(plus);
        // Registers a launcher activity for the other package with the shadow package manager, so
        // the app treats it as installed.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(plus, launcher);

        AppDriver app = search("p100").waitFor(5000);
        assertEquals(context.getString(R.string.not_compatible_open_app_title),
                app.<TextView>view("not_compatible_touch_button").getText().toString());
        app.click("not_compatible_touch_button");
        // With the other app installed, the button's title changes and it launches that component
        // instead of the store.
        assertEquals(plus, app.outside.get(0).getComponent());
    }

    /**
     * Counts the NotCompatibleFragment instances attached to the search screen; the cast assumes
     * that screen is a FragmentActivity.
     */
    private static long dialogs(Activity search) {
        return ((FragmentActivity) search).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotCompatibleFragment).count();
    }
}
