package com.google.firebase.auth;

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

    FirebaseUser(String email, String displayName, String providerId) {
        this.uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        this.email = email;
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

    public Task<Void> delete() {
        FirebaseAuth.getInstance().delete(this);
        return Tasks.forResult(null);
    }
}
