package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's Google provider (com.google.firebase:firebase-auth). */
public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
