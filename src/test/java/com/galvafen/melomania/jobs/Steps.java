package com.galvafen.melomania.jobs;

import android.widget.ProgressBar;

import java.util.function.BooleanSupplier;
import android.widget.TextView;

import com.galvafen.melomania.testing.AppDriver;
import com.google.firebase.database.FirebaseDatabase;

/** The users' ways through the app that the job tests share. */
final class Steps {

    private Steps() {
    }

    /**
     * From the launcher to the main screen as a first-time user who skips sign-in and the guide;
     * the earphones have reported and the server's newer firmware is offered.
     */
    static AppDriver toMainScreen() {
        // Each wait lets the step before it finish: the splash, the search, then the earphones'
        // report and the firmware check.
        return new AppDriver().start().waitFor(4000).click("bt_get_started").click("tv_skip_sign_in").waitFor(4000)
                .click("ll_bt_get_started").click("tv_skip").waitFor(10000);
    }

    /**
     * From the launcher to the main screen as a first-time user who signs in with Google, gives the serial
     * number and skips the guide; the server's newer firmware is offered.
     */
    static AppDriver signedInToMainScreen() {
        AppDriver app = new AppDriver().start().waitFor(4000).click("bt_get_started").click("cv_google_sign_in")
                .row("", 0).waitFor(4000);
        // After a Google sign-in the app asks for the serial number. A valid one moves on.
        app.type("ed_device_details_sn", "AB C12345 1234 5678").click("bt_continue").waitFor(500);
        return app.click("ll_bt_get_started").click("tv_skip").waitFor(10000);
    }

    /**
     * The app's screen is made again, as on a change of the phone's settings; the newer-firmware
     * dialog that the new screen shows again is closed.
     */
    static AppDriver remade(AppDriver app) {
        app.current().recreate();
        app.settle().waitFor(10000);
        // The dialog is closed only if the new screen showed it, since click fails on a view that
        // is not there.
        return app.top().findViewById(app.id("tv_dialog_no")) != null ? app.click("tv_dialog_no") : app;
    }

    /** Lets time pass until done (at most 10 s): the app's background work runs in real time. */
    static void until(AppDriver app, BooleanSupplier done) throws InterruptedException {
        // This runs at most 100 rounds, each 50 ms of real sleep plus 100 ms of app time. done is
        // checked before each round, so it may already hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            app.waitFor(100);
        }
    }

    static String text(AppDriver app, String id) {
        return app.<TextView>view(id).getText().toString();
    }

    /** The value stored at path in the database stand-in. */
    static Object stored(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path).get().getResult().getValue();
    }

    static int progress(AppDriver app, String id) {
        return app.<ProgressBar>view(id).getProgress();
    }
}
