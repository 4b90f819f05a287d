package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's credential (com.google.firebase:firebase-auth): the
 * provider and the ID token that FirebaseAuth.signInWithCredential checks.
 */
public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
