package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's email-link settings (com.google.firebase:firebase-auth).
 * Only the URL counts here: the sign-in link is built from it. The link is always handled in the
 * app, so the Android package settings change nothing.
 */
public class ActionCodeSettings {

    private final String url;

    private ActionCodeSettings(String url) {
        this.url = url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {

        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(url);
        }
    }
}
