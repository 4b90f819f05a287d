package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): a
 * message's Bundle, with its notification part under "gcm.notification.title" and
 * "gcm.notification.body".
 */
public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    /** Null for a data-only message. */
    @Nullable
    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }
    }
}
