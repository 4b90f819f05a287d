/*
 * Checks where the splash sends users and each way through sign-in: the email link, a Google
 * account, skipping, and the why-sign-in page. Every test starts signed out. signInScreen sets up
 * the phone with the named earphones, starts the app from the launcher and taps get started.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvafen.melomania.activities.CheckMailActivity;
import com.galvafen.melomania.activities.SearchingActivity;
import com.galvafen.melomania.activities.SignInActivity;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.activities.WelcomeActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;
import com.galvafen.melomania.tools.LaunchApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 1 and 2: the splash's routes, and sign-in by email link, by Google, skipped, explained. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class StartAndSignInTest {

    @Before
    public void signedOut() {
        // Signing out first means the splash sees no user unless the test signs one in.
        FirebaseAuth.getInstance().signOut();
    }

    private static AppDriver signInScreen(String earphones) throws Exception {
        Phone.setUp(earphones);
        // 4000 ms lets the splash pass before bt_get_started is tapped.
        return new AppDriver().start().waitFor(4000).click("bt_get_started");
    }

    @Test
    public void splashRoutesFirstRunsChosenDevicesAndSignedInUsers() throws Exception {
        AppDriver first = signInScreen("none");
        assertEquals(SignInActivity.class, first.current().getClass());

        // With a device stored as chosen after the first run, a second start still lands on
        // sign-in, now without the get-started tap.
        RuntimeEnvironment.getApplication().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE)
                .edit().putInt("Select Device", 2).commit();
        assertEquals(SignInActivity.class, new AppDriver().start().waitFor(4000).current().getClass());

        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential("google-id-token:" + Phone.GOOGLE_ACCOUNT, null));
        // Lets the sign-in finish on the main thread; with a user signed in, the next start
        // reaches the search.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchingActivity.class, new AppDriver().start().waitFor(4000).current().getClass());
    }

    @Test
    public void theEmailLinkSignsInAndGoesToTheSearch() throws Exception {
        // An address with no dot after the @ leaves continue disabled.
        AppDriver app = signInScreen("none").type("sign_in_email", "me@mail");
        assertFalse(app.view("sign_in_continue_button").isEnabled());

        app.type("sign_in_email", "me@mail.example").click("sign_in_continue_button");
        assertEquals(CheckMailActivity.class, app.current().getClass());
        assertEquals("me@mail.example", app.<TextView>view("tv_user_email").getText().toString());
        app.click("tv_open_email_app");
        // The mail app lies outside the app, so its intent is recorded in outside rather than
        // started.
        assertTrue(app.outside.get(0).hasCategory(Intent.CATEGORY_APP_EMAIL));

        // Opens the app with the link that the sign-in mailed, as a tap in the mail app would, and
        // that link signs in this address.
        app.open(LaunchApp.lastMailedLink()).waitFor(3000);
        assertEquals(SearchingActivity.class, app.current().getClass());
        assertEquals("me@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void pickingAGoogleAccountSignsIn() throws Exception {
        // An empty list id taps row 0 of the first list in the top window, which is the account
        // picker, a list with no id.
        AppDriver app = signInScreen("none").click("cv_google_sign_in").row("", 0);
        assertEquals(SearchingActivity.class, app.current().getClass());
        assertEquals(Phone.GOOGLE_ACCOUNT, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void skippingGoesToTheSearchAndIsRemembered() throws Exception {
        AppDriver app = signInScreen("touch").click("tv_skip_sign_in");
        assertEquals(SearchingActivity.class, app.current().getClass());

        app.waitFor(3000); // the earphones are found and chosen: the next start passes sign-in
        assertEquals(SearchingActivity.class, new AppDriver().start().waitFor(4000).current().getClass());
    }

    @Test
    public void whySignInLinksToThePrivacyPage() throws Exception {
        // This form of link runs the first clickable span's onClick directly, with no touch, so it
        // needs no laid-out text.
        AppDriver app = signInScreen("none").click("tv_why_do_i_need_to_sign_in").link("tv_sign_in_content_link");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://www.vendor.example/row/en/legal/privacy-policy",
                app.current().getIntent().getStringExtra("url"));
    }
}
