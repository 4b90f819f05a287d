/*
 * Covers the pairing guides offered after a search finds nothing, and the onboarding guide offered
 * on a first start. Each test builds a fresh phone with Phone.setUp and Phone.usedBefore, starts
 * the app, and waits long enough for the screen under test to appear. Page counts come straight
 * from the pager adapter, so adding or removing a guide page breaks the matching assertion. The
 * guides must end on the search screen, the support web page or the main screen, by button, skip
 * or swipe.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.activities.NoEarphonesDetectedActivity;
import com.galvafen.melomania.activities.SearchingActivity;
import com.galvafen.melomania.activities.WebViewActivity;
import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Job 5: the pairing guides after a search in vain, and the onboarding guide. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class GuidesTest {

    /**
     * Sets up no earphones, then waits 17 s for the search to give up; the assertion makes every
     * caller fail at once if a different screen is shown.
     */
    private static AppDriver pairingHelp() throws Exception {
        Phone.setUp("none");
        Phone.usedBefore(2);
        AppDriver app = new AppDriver().start().waitFor(17000);
        assertEquals(NoEarphonesDetectedActivity.class, app.current().getClass());
        return app;
    }

    /**
     * Page indexes run from 0 to this count minus one, so the last page of a count of 6 is index
     * 5.
     */
    private static int pages(AppDriver app) {
        return app.<ViewPager>view("container").getAdapter().getCount();
    }

    @Test
    public void theM1GuideLeadsBackToTheSearch() throws Exception {
        AppDriver app = pairingHelp().click("fl_melomania_m1");
        assertEquals(6, pages(app));
        app.page("container", 5).click("ll_bt_done");
        assertEquals(SearchingActivity.class, app.current().getClass());
    }

    @Test
    public void theTouchGuideLinksToSupportAndLeadsBackToTheSearch() throws Exception {
        AppDriver app = pairingHelp().click("fl_melomania_touch");
        assertEquals(7, pages(app));
        // Page 1 holds the support link, and following it must open the web screen with the
        // address in its url extra.
        app.page("container", 1).link("tv_url");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://support.vendor.example", app.current().getIntent().getStringExtra("url"));

        // Back returns to the guide, and index 6 is the last of its seven pages.
        app.back().page("container", 6).click("ll_bt_done");
        assertEquals(SearchingActivity.class, app.current().getClass());
    }

    @Test
    public void theOnboardingGuideEndsOnTheMainScreenBySkipOrByItsLastPage() throws Exception {
        Phone.setUp("m1");
        Phone.usedBefore(1);
        AppDriver app = new AppDriver().start().waitFor(6000).click("ll_bt_get_started");
        assertEquals(8, pages(app));
        app.click("tv_skip");
        assertEquals(MelomaniaMainActivity.class, app.current().getClass());
        // Closed so the second run starts a new app with the touch earphones instead of reusing
        // the first one's screens.
        app.close();

        Phone.setUp("touch");
        Phone.usedBefore(2);
        app = new AppDriver().start().waitFor(6000).click("ll_bt_get_started");
        assertEquals(9, pages(app));
        app.page("container", 8).click("ll_bt_ok_got");
        assertEquals(MelomaniaMainActivity.class, app.current().getClass());
    }

    @Test
    public void aSwipeForwardOnTheOnboardingGuidesLastPageEndsIt() throws Exception {
        Phone.setUp("m1");
        Phone.usedBefore(1);
        // Index 7 is the last of the eight pages counted in the test above.
        AppDriver app = new AppDriver().start().waitFor(6000).click("ll_bt_get_started").page("container", 7);
        ViewPager pager = app.view("container");
        // The finger goes down at x 300 and moves to 200, then 100, a leftward drag that asks the
        // pager for the page after the last one.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}}) {
            // Low on the page, below its button.
            MotionEvent event = MotionEvent.obtain(0, 0, touch[0], touch[1], pager.getHeight() - 20, 0);
            // Dispatched straight to the pager, so the drag is handled by the pager itself rather
            // than by its child views.
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        // The half second lets the new screen come up before the class is checked.
        assertEquals(MelomaniaMainActivity.class, app.waitFor(500).current().getClass());
    }
}
