package app.equalizer.preset;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorLogger {

    // Log the error with a provided tag and message
    public static void logError(String TAG, String message) {
        // recordMessage always returns 0 here, so only the Crashlytics call has any effect.
        recordMessage(TAG, message);

        // Add crash report
        FirebaseCrashlytics.getInstance().log(TAG + ": " + message);

    }

    public static int recordMessage(String TAG, String message) {
        return 0;
    }
}
