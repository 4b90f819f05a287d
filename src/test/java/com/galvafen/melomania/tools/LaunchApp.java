package com.galvafen.melomania.tools;

import com.galvafen.melomania.testing.AppDriver;
import com.galvafen.melomania.testing.AppTestRunner;
import com.galvafen.melomania.testing.Phone;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothA2dp;
import com.galvafen.melomania.testing.ShadowPhoneBluetoothAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import gaia.Earphones;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as a phone would and runs the steps it is given (not a test: the name is
 * outside surefire's includes). Run through the README's start command, or directly:
 * mvn -q test -Dtest=LaunchApp -Dlaunch.args="wait:4000;click:tv_skip_sign_in"
 *
 * Steps, separated by ';': click:ID, row:LIST_ID:N (no LIST_ID: the first list shown), type:ID:TEXT,
 * back, wait:MILLIS, open:URI (open:mail opens the link of the last sign-in mail), link:ID or
 * link:ID:N (tap the first or the Nth link in a view's text), page:ID:N (swipe a pager to page N),
 * drag:ID:PROGRESS (a seek bar), unlink (the earphones' link drops; the app may connect again),
 * launch (start the app again from the launcher, e.g. after backing out of it); the phone's side:
 * earphones:off (the user turns the earphones off), location:off (the user turns the phone's
 * location off), push:TITLE:BODY (a push message arrives).
 * Options: -Dlaunch.earphones=touch|m1|p100|none (what the phone has paired and connected),
 * -Dlaunch.firmware=LEFT,RIGHT and -Dlaunch.modes=L,R (the earphones' firmware versions and audio
 * modes, 0 low power, 1 high performance), -Dlaunch.out=folder for the screenshots (target/screens).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-mdpi", shadows = {ShadowPhoneBluetoothAdapter.class, ShadowPhoneBluetoothA2dp.class})
public class LaunchApp {

    @Test
    public void run() throws Exception {
        String args = System.getProperty("launch.args", "");
        File out = new File(System.getProperty("launch.out", "target/screens"));
        // With no option given, the phone has the touch earphones.
        Earphones earphones = Phone.setUp(System.getProperty("launch.earphones", "touch"));
        // An empty property splits to one empty value, so the versions change only when exactly
        // two values are given. One value or three leave the defaults.
        String[] firmware = System.getProperty("launch.firmware", "").split(",");
        String[] modes = System.getProperty("launch.modes", "").split(",");
        if (earphones != null && firmware.length == 2) {
            earphones.leftVersion = firmware[0];
            earphones.rightVersion = firmware[1];
        }
        if (earphones != null && modes.length == 2) {
            // A mode that is not a number throws here, before the app starts.
            earphones.leftMode = Integer.parseInt(modes[0]);
            earphones.rightMode = Integer.parseInt(modes[1]);
        }

        AppDriver.realMillisPer100 = 100;
        // Each step's header comes first, so what the app does in the step is printed under it.
        System.out.println("> start");
        // screen-0.png shows the app as it first starts.
        AppDriver app = new AppDriver().start();
        int n = 0;
        show(app, out, n++);
        for (String step : args.split(";")) {
            step = step.trim();
            // An empty step, such as after a trailing ';', is skipped, and so is any step starting
            // with "$".
            if (step.isEmpty() || step.startsWith("$")) {
                continue;
            }
            // The limit of 3 keeps the colons in a TEXT or BODY. For example, "type:note:a:b"
            // types "a:b".
            String[] p = step.split(":", 3);
            System.out.println("> " + step);
            switch (p[0]) {
                case "click": app.click(p[1]); break;
                // "row::2" passes an empty LIST_ID. A missing N throws here.
                case "row": app.row(p[1], Integer.parseInt(p[2])); break;
                case "type": app.type(p[1], p.length > 2 ? p[2] : ""); break;
                case "link": if (p.length > 2) app.link(p[1], Integer.parseInt(p[2])); else app.link(p[1]); break;
                case "page": app.page(p[1], Integer.parseInt(p[2])); break;
                case "back": app.back(); break;
                case "launch": app.start(); break;
                case "wait": app.waitFor(Long.parseLong(p[1])); break;
                case "drag": app.drag(p[1], Integer.parseInt(p[2])); break;
                case "unlink": Phone.link.disconnect(); break;
                case "open": app.open(p[1].equals("mail") ? lastMailedLink() : step.substring("open:".length())); break;
                // Whatever follows "earphones:" or "location:", the step turns that thing off.
                case "earphones": Phone.earphonesOff(); app.settle(); break;
                case "location": Phone.locationOff(); break;
                case "push": Phone.push(p[1], p.length > 2 ? p[2] : ""); app.settle(); break;
                // A step that needs an ID but has none throws ArrayIndexOutOfBoundsException
                // instead of this.
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            // After every step comes a 500 ms wait and a numbered screenshot, so screen-N.png
            // follows the Nth step.
            app.waitFor(500);
            show(app, out, n++);
        }
    }

    /** The link in the last sign-in mail (the stand-in auth service mails it to Logcat). */
    public static String lastMailedLink() {
        String mail = "";
        // The last logged mail wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            mail = item.msg;
        }
        // This returns the text after the first ": ". If no mail was logged, substring(1) of ""
        // throws.
        return mail.substring(mail.indexOf(": ") + 2);
    }

    // This counter is static, so each analytics line is printed once, under the first screen taken
    // after it.
    private static int analyticsShown;

    private static void show(AppDriver app, File out, int n) throws Exception {
        System.out.print(app.describe());
        Earphones e = Earphones.paired;
        if (e != null) {
            System.out.println("earphones: firmware " + e.leftVersion + " " + e.rightVersion + ", audio mode " + e.leftMode
                    + " " + e.rightMode + ", codec " + e.codec + " (enabled " + e.codecs + "), language " + e.language
                    + ", transparency " + e.transparency + " " + e.transparencyLevel + ", controls "
                    + Arrays.toString(e.controls) + ", preset " + e.preset + ", bands " + Arrays.toString(e.bands));
        }
        // What the app handed the analytics stand-in since the last screen.
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("FirebaseAnalytics");
        for (; analyticsShown < analytics.size(); analyticsShown++) {
            System.out.println("analytics " + analytics.get(analyticsShown).msg);
        }
        File png = new File(out, "screen-" + n + ".png");
        app.screenshot(png);
        System.out.println("screenshot: " + png);
    }
}
