/*
 * Checks that the app logs the expected analytics when sign-in is skipped, and that a push message
 * becomes a notification. The analytics messages are read from the FirebaseAnalytics log tag. The
 * notification is fetched by its id from the shadowed notification manager, then its title, text
 * and channel are compared with what was pushed.
 */
package com.galvafen.melomania.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPhoneBluetoothAdapter.class)
public class PushNotificationsJobTest {

    /** Job 13: a push message shows a notification; the app's analytics reach the log. */
    @Test
    public void pushMessageIsShownAndAnalyticsAreLogged() throws Exception {
        Phone.setUp("touch");
        // Skipping sign-in is what produces both analytics entries checked below.
        new AppDriver().start().waitFor(4000).click("bt_get_started").click("tv_skip_sign_in");
        List<String> analytics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            analytics.add(item.msg);
        }
        // The whole log list is the failure message, so a miss shows every entry that was logged.
        assertTrue(analytics.toString(), analytics.contains("event Skipped_sign_in"));
        assertTrue(analytics.toString(), analytics.contains("user property Signed_in=Off"));

        Phone.push("Firmware 2.2.0", "An update is ready");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetched by the id 66 under which the app must post it; another id gives null and fails
        // on the next line.
        Notification shown = shadowOf(manager).getNotification(66);
        assertEquals("Firmware 2.2.0", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("An update is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must be posted on this named channel.
        assertEquals("melomania_channel_01", shown.getChannelId());
    }
}
