/*
 * Covers the More menu: the user guides, feedback sent to a mock server, the web pages, and the
 * rules for when feedback may be sent and which addresses are accepted. The UI tests point the
 * server base at a MockWebServer and check the request it records. They also use shown to make
 * sure exactly one fragment fills the main container after each back step. The error test holds
 * its second answer on a latch, so the user can leave before the reply arrives. The last two tests
 * call the static checks directly, without starting the app.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvafen.melomania.EarphoneUtils;
import com.galvafen.melomania.R;
import com.galvafen.melomania.activities.TechSupportActivity;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.settings.FeedbackSubmitFragment;
import app.settings.MoreFragment;
import app.settings.UserGuideFragment;
import app.settings.UserGuideSelectFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class MoreJobTest {

    /** The one screen in the main screen's container. */
    private static Class<? extends Fragment> shown(AppDriver app) {
        // The container must hold exactly one view, so a screen left behind under the new one
        // fails here before the class is read.
        assertEquals(1, app.<ViewGroup>view("fragment_content").getChildCount());
        return ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getClass();
    }

    /** Job 11: a guide and back, feedback sent to the server, the web pages. */
    @Test
    public void guidesFeedbackAndWebPages() throws Exception {
        Phone.setUp("touch");
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no");
        MockWebServer server = new MockWebServer();
        // Only one 201 answer is queued, so a second request would find no response waiting.
        server.enqueue(new MockResponse().setResponseCode(201));
        server.start();
        // Set after the main screen is reached, before any feedback is sent.
        System.setProperty("melomania.server", server.url("/").toString());

        // A guide page's back arrow, then the phone's back: one screen back each time.
        app.click("ll_bt_more").row("rv_more_list", 0).row("rv_userguide_list", 3).row("rv_userguide_list", 1);
        app.click("iv_back_userguide");
        assertEquals(UserGuideFragment.class, shown(app));
        // Each phone back removes exactly one screen: first the guide list, then the guide menu.
        assertEquals(UserGuideSelectFragment.class, shown(app.back()));
        assertEquals(MoreFragment.class, shown(app.back()));

        app.row("rv_more_list", 1).click("iv_star_2").click("bt_star_continue").click("fl_bad_continue");
        // The first address has no dot after the @, which isEmailValid rejects (see
        // feedbackEmailCheck), so this submit sends nothing.
        app.type("ed_email", "me@mail").type("ed_review", "Too quiet").click("fl_submit_review");
        app.type("ed_email", "me@mail.example").click("fl_submit_review"); // the corrected address is sent
        // The first and only recorded request must carry the corrected address.
        RecordedRequest form = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/api/applications/YOUR_APP_ID/submit?key=YOUR_API_KEY", form.getPath());
        String body = form.getBody().readUtf8();
        // The body is form-encoded, with @ as %40 and the space as %20.
        assertTrue(body, body.contains("email=me%40mail.example&message=Too%20quiet&tags=2.1.0&sentiment=negative"));
        // Waits until the confirmation screen's back button exists, since the answer arrives off
        // the main thread.
        Steps.until(app, () -> app.top().findViewById(R.id.fl_back_to_menu) != null);
        app.click("fl_back_to_menu");
        assertEquals(MoreFragment.class, shown(app));
        server.shutdown();

        String[] pages = {"https://www.vendor.example/gbr/en/register", "https://supportarchive.vendor.example",
            "https://www.vendor.example/legal/EULA-Melo", "https://www.vendor.example/row/en/legal/privacy-policy"};
        // Rows 2 to 5 map to pages[row - 2]; for example row 3 checks pages[1] and opens the tech
        // support screen, while the other rows open the plain web screen.
        for (int row = 2; row <= 5; row++) {
            app.row("rv_more_list", row);
            assertEquals(row == 3 ? TechSupportActivity.class : WebViewActivity.class, app.current().getClass());
            assertEquals(pages[row - 2], app.<WebView>view("web_view").getUrl());
            app.back();
        }
        app.close();
    }

    /** The guide menu and its four lists show views of the screen they are on, also after a new start. */
    @Test
    public void guideListsAfterTheAppStartsAgain() throws Exception {
        Phone.setUp("touch");
        for (int run = 0; run < 2; run++) {
            // The first run reaches the main screen through Steps, and the second starts a new app
            // and waits 16 s for the same screen.
            AppDriver app = run == 0 ? Steps.toMainScreen() : new AppDriver().start().waitFor(16000);
            app.click("tv_dialog_no").click("ll_bt_more").row("rv_more_list", 0);
            // The list's context must resolve to the screen now shown, not to one kept from the
            // first run.
            assertSame(app.current(), AppDriver.screenOf(app.view("rv_userguide_list").getContext()));
            for (int row = 0; row < 4; row++) {
                app.row("rv_userguide_list", row);
                // Each of the four guide rows is opened and left by its back arrow, and the list
                // must still belong to the current screen.
                assertSame("row " + row, app.current(), AppDriver.screenOf(app.view("rv_userguide_list").getContext()));
                app.click("iv_back_setting");
            }
            app.close();
        }
    }

    /** A server's error fails the sending, which may be tried again; an answer after the user left shows nothing. */
    @Test
    public void feedbackServerErrorAndLateAnswer() throws Exception {
        Phone.setUp("touch");
        AppDriver app = Steps.toMainScreen().click("tv_dialog_no");
        // Counted down only after the user has left, and it is what releases the second answer.
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger answers = new AtomicInteger();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The first request fails with 500, and every later one waits for the latch, up to
                // 10 s, then succeeds with 201.
                if (answers.incrementAndGet() == 1) {
                    return new MockResponse().setResponseCode(500);
                }
                left.await(10, TimeUnit.SECONDS);
                return new MockResponse().setResponseCode(201);
            }
        });
        server.start();
        System.setProperty("melomania.server", server.url("/").toString());
        SharedPreferences prefs = app.current().getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        // Removes any stored last-submit time, so the interval rule cannot block the first send.
        prefs.edit().remove("feedbackSubmitTime").commit();

        app.click("ll_bt_more").row("rv_more_list", 1).click("iv_star_2").click("bt_star_continue");
        app.click("fl_bad_continue").type("ed_email", "me@mail.example").click("fl_submit_review");
        // Waits for the request, so the toast check below runs after the server has answered.
        server.takeRequest(10, TimeUnit.SECONDS);
        Steps.until(app, () -> "Your feedback could not be sent".equals(app.toast()));
        assertEquals("Your feedback could not be sent", app.toast());
        // No confirmation screen and no stored time: a failed send records nothing and leaves the
        // form open for a retry.
        assertNull(app.top().findViewById(R.id.fl_back_to_menu));
        assertFalse(prefs.contains("feedbackSubmitTime"));

        // Sent again; the user leaves before the answer comes.
        app.click("fl_submit_review");
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        // Leaves the form while the server still holds the answer on the latch.
        app.back().waitFor(1000);
        left.countDown();
        // The answer has reached the app once no call's thread is running.
        Steps.until(app, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("OkHttp http")));
        app.settle();
        // The late 201 must not record a submit time once the screen is gone.
        assertFalse(prefs.contains("feedbackSubmitTime"));
        server.shutdown();
        app.close();
    }

    /** Feedback may be sent again unless the stored time of the last one is ahead of the clock. */
    @Test
    public void feedbackIntervalRule() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("GaiaControlPreferences", Context.MODE_PRIVATE);
        // With no stored time, sending is allowed.
        assertTrue(EarphoneUtils.canSubmitFeedback(context));
        prefs.edit().putLong("feedbackSubmitTime", System.currentTimeMillis()).commit();
        // A time equal to now is not ahead of the clock, so sending is still allowed.
        assertTrue(EarphoneUtils.canSubmitFeedback(context));
        prefs.edit().putLong("feedbackSubmitTime", System.currentTimeMillis() + 60000).commit();
        // One minute ahead of the clock blocks the next send.
        assertFalse(EarphoneUtils.canSubmitFeedback(context));
    }

    @Test
    public void feedbackEmailCheck() {
        // Accepted forms include dots in the local part and hyphens and subdomains after the @.
        for (String good : new String[] {"me@mail.example", "ann.lee@mail.example", "a-b@sub.mail.example",
            "anonymous@feedback.example"}) {
            assertTrue(good, FeedbackSubmitFragment.isValidEmail(good));
        }
        // Rejected forms include an empty string, a missing @ or domain dot, a doubled @, a
        // one-letter ending, a space, and a dot just before the @.
        for (String bad : new String[] {"", "me@mail", "me.mail.example", "me@@mail.example", "me@mail.e",
            "me @mail.example", "me.@mail.example"}) {
            assertFalse(bad, FeedbackSubmitFragment.isValidEmail(bad));
        }
    }
}
