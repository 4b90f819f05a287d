package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's start-up (com.facebook.android:facebook-core): a plain
 * stand-in. The app only initialises the SDK and uses none of it, so this notes the call.
 */
public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("FacebookSdk", "initialized");
        }
    }
}
