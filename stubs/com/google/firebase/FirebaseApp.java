package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (com.google.firebase:firebase-common): a plain one per
 * process. The other Firebase stand-ins need no set-up, no keys and no project.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
