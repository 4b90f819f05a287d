package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (com.google.android.gms:play-services-auth): the account
 * picked in the chooser. Its ID token, "google-id-token:EMAIL", is what the FirebaseAuth stand-in
 * accepts.
 */
public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getIdToken() {
        // A plain string, not a signed JWT.
        return "google-id-token:" + email;
    }
}
