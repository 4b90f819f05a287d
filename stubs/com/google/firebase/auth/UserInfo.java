package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's provider entry (com.google.firebase:firebase-auth). */
public interface UserInfo {

    String getProviderId();
}
