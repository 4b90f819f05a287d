package com.galvafen.melomania.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() for the README's start command: runs LaunchApp under Robolectric. */
public class RunApp {
    public static void main(String[] args) {
        // Failures print their stack traces, and the exit code is 1 on any failure so the start
        // command can see it.
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
