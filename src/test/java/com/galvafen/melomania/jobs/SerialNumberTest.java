/*
 * Checks the serial-number screen that a signed-in search opens for earphones whose record lacks a
 * serial number. Before each test the database is emptied; serialScreen then signs in, starts the
 * app and asserts that this screen is reached. The tests cover saving a valid entry, leaving by
 * back or skip, the field's formatting, and the validity rule.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.AddSerialActivity;
import com.galvafen.melomania.activities.SearchingActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import gaia.Earphones;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 4: the serial number of the earphones. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class SerialNumberTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noRecords() {
        // Writing null at the root empties the whole database, so no device record left by an
        // earlier test already holds a serial number.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** A signed-in user's search finds earphones whose record has no serial number. */
    private static AppDriver serialScreen() throws Exception {
        Phone.setUp("touch");
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential("google-id-token:" + Phone.GOOGLE_ACCOUNT, null));
        // Runs what is queued on the main thread, so whatever the sign-in queued there has run
        // before the app starts.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver app = new AppDriver().start().waitFor(6000);
        assertEquals(AddSerialActivity.class, app.current().getClass());
        return app;
    }

    @Test
    public void aValidSerialNumberIsSavedInTheDeviceRecord() throws Exception {
        // Fifteen characters, with no letter before the five digits, so continue shows the
        // invalid-serial toast and the screen stays.
        AppDriver app = serialScreen().type("ed_device_details_sn", "ab1234512345678").click("bt_continue");
        assertEquals(context.getString(R.string.toast_device_info_invalid_serial_number), app.toast());
        assertEquals(AddSerialActivity.class, app.current().getClass());

        app.type("ed_device_details_sn", "abc1234512345678").click("bt_continue");
        assertEquals(SearchingActivity.class, app.current().getClass());
        // Records are keyed by the left earbud's address without colons, in lower case:
        // AA:BB:CC:DD:EE:FF gives aabbccddeeff.
        String device = Earphones.paired.leftAddress.replace(":", "").toLowerCase();
        // The lower-case entry is stored upper-cased and grouped 2, 6, 4, 4 with spaces.
        assertEquals("AB C12345 1234 5678", stored("devices/" + device + "/serial_number"));
    }

    @Test
    public void backAndSkipAreRememberedAsSkipping() throws Exception {
        SharedPreferences save = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        for (String leave : new String[] {"iv_back", "tv_skip"}) {
            // Cleared on each pass, so the tv_skip pass must set the flag itself rather than keep
            // it from the iv_back pass.
            save.edit().clear().commit();
            AppDriver app = serialScreen().click(leave);
            assertEquals(SearchingActivity.class, app.current().getClass());
            assertTrue(save.getBoolean("skipSignIn", false));
        }
        // The next search does not ask again.
        assertEquals(SearchingActivity.class, new AppDriver().start().waitFor(6000).current().getClass());
    }

    @Test
    public void typingFormatsTheSerialNumber() {
        // Built on its own, with no sign-in or search, since only the field's formatting is under
        // test.
        EditText field = Robolectric.buildActivity(AddSerialActivity.class).setup().get()
                .findViewById(R.id.ed_device_details_sn);
        // Each pair is what is typed and what is then shown: spaces are dropped and put back after
        // the 2nd, 8th and 12th characters, and anything past sixteen characters, such as a
        // trailing 99, is cut.
        String[][] typedShown = {
                {"AB1234", "AB 1234"},
                {"A B C1 2345 1234 5678", "AB C12345 1234 5678"},
                {"AB C12345 1234 5678 99", "AB C12345 1234 5678"},
                {"AB C12345 1234 5678", "AB C12345 1234 5678"},
        };
        for (String[] c : typedShown) {
            field.setText(c[0]);
            assertEquals(c[0], c[1], field.getText().toString());
        }
    }

    @Test
    public void serialNumbersAreTwoLettersOrLetterDigitThenLetterFiveDigitsAndTwoFours() {
        assertTrue(EarphoneUtils.isValidSerialNumber("AB C12345 1234 5678"));
        assertTrue(EarphoneUtils.isValidSerialNumber("A1 C12345 1234 5678"));
        // Rejected in turn: a leading digit, a digit where the letter before the five digits goes,
        // a short last group, no space between the fours, and lower case.
        for (String wrong : new String[] {"1B C12345 1234 5678", "AB 123456 1234 5678", "AB C12345 1234 567",
                "AB C12345 12345678", "ab c12345 1234 5678"}) {
            assertFalse(wrong, EarphoneUtils.isValidSerialNumber(wrong));
        }
    }
}
