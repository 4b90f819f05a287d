package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's sign-in result (com.google.firebase:firebase-auth). */
public interface AuthResult {

    FirebaseUser getUser();
}
