package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/**
 * Stand-in for Google Sign-In's client (com.google.android.gms:play-services-auth): its sign-in
 * intent opens the stand-in account chooser.
 */
public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }
}
