package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication's user (com.google.firebase:firebase-auth): the user that
 * the FirebaseAuth stand-in signed in. The uid follows from the email, so the same person gets
 * the same uid at each sign-in.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final String providerId;
    /** A sensitive change (delete) needs a sign-in this recent, as in Firebase. */
    private static final long RECENT_SIGN_IN_MILLIS = 5 * 60 * 1000;
    private final long signInTime = SystemClock.elapsedRealtime();

    FirebaseUser(String email, String displayName, String providerId) {
        this.uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        this.email = email;
        // Always null here; Firebase fills in a Google user's name.
        this.displayName = displayName;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No sign-in here takes a phone number. */
    public String getPhoneNumber() {
        return null;
    }

    /** One entry: "google.com" for a Google user, "password" for an email-link user. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList((UserInfo) () -> providerId);
    }

    /** Fails when the sign-in is not recent: the user must sign in again first. */
    public Task<Void> delete() {
        if (SystemClock.elapsedRealtime() - signInTime > RECENT_SIGN_IN_MILLIS) {
            // Firebase gives FirebaseAuthRecentLoginRequiredException here.
            return Tasks.forException(new IllegalStateException(
                    "This operation is sensitive and requires recent authentication. Log in again before retrying this request."));
        }
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
