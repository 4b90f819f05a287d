/*
 * Drives the whole app through AppDriver on a simulated phone and checks the values written under
 * the signed-in user's path through Steps.stored. The steps run in order: editing details,
 * toggling notifications, signing out and back in, then advancing the clock so that deletion first
 * requires signing in again.
 */
package com.galvafen.melomania.jobs;

import static com.galvafen.melomania.jobs.Steps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.galvafen.melomania.activities.SignInActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class AccountJobTest {

    /** Job 10: my account, its details and notification settings saved, sign out, delete. */
    @Test
    public void accountIsSavedSignedOutAndDeletedAfterSigningInAgain() throws Exception {
        Phone.setUp("touch");
        // Starts signed in on the main screen and dismisses its dialog with the "no" button.
        AppDriver app = Steps.signedInToMainScreen().click("tv_dialog_no");
        // The user's path is built from the current uid, and the stored fields are read beneath
        // it.
        String user = "users/" + FirebaseAuth.getInstance().getUid();
        // The first settings row opens My account, which shows the simulated phone's Google
        // account.
        app.click("ll_bt_setting").row("rv_settings_list", 0);
        assertEquals(Phone.GOOGLE_ACCOUNT, app.<TextView>view("tv_mail").getText().toString());

        app.click("ll_account_details").type("ed_first_name", "Ann").type("ed_surname", "Lee");
        app.click("bt_update_account_detail").click("iv_back_my_device");
        // A single click on the email switch leaves email notifications off, while push
        // notifications stay on.
        app.click("ll_notification_settings").click("sw_email_notifications").click("bt_update_notify_state");
        assertEquals("Ann", stored(user + "/first_name"));
        assertEquals("Lee", stored(user + "/surname"));
        assertEquals("true", stored(user + "/push_notification_is_enabled"));
        assertEquals("false", stored(user + "/email_notification_is_enabled"));

        // Signed out, My account asks to sign in; signing in again comes back to Settings.
        app.click("iv_back_my_device").click("bt_sign_out");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // While signed out, the My account row leads to SignInActivity.
        app.row("rv_settings_list", 0);
        assertEquals(SignInActivity.class, app.current().getClass());
        app.click("cv_google_sign_in").row("", 0).waitFor(500);

        // Long after signing in, deleting asks to sign in again first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // After six minutes on the looper clock, the first delete attempt goes to sign-in instead
        // of deleting.
        app.settle().row("rv_settings_list", 0).click("bt_delete_account");
        assertEquals(SignInActivity.class, app.current().getClass());
        // After signing in again, delete removes the account, signs out and shows a toast.
        app.click("cv_google_sign_in").row("", 0).waitFor(500).click("bt_delete_account");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Your account was deleted", app.toast());
        // The flow ends back on a screen that holds the settings list.
        app.view("rv_settings_list");
    }
}
