package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), a sign-in service:
 * a plain stand-in that keeps the signed-in user in this process. An email link that it sent, or
 * an ID token from the Google Sign-In stand-in, signs a user in. No accounts, keys or servers.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /** Each link sent, with the email it signs in. */
    private final Map<String, String> emailLinks = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * Makes a link from the settings' URL and "sends" it: Logcat, tag "FirebaseAuth", line
     * "Sign-in link for EMAIL: LINK". Opening LINK in the app signs EMAIL in.
     */
    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        String link = Uri.parse(settings.getUrl()).buildUpon()
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", UUID.randomUUID().toString())
                .build().toString();
        emailLinks.put(link, email);
        Log.i("FirebaseAuth", "Sign-in link for " + email + ": " + link);
        return Tasks.forResult(null);
    }

    public synchronized boolean isSignInWithEmailLink(String link) {
        // Only links sent in this process count; Firebase checks only the link's form.
        return emailLinks.containsKey(link);
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        // An unknown link fails here too, and links stay usable after sign-in, unlike Firebase's
        // one-time codes.
        if (!email.equalsIgnoreCase(emailLinks.get(link))) {
            return Tasks.forException(new IllegalArgumentException("This sign-in link is not for " + email));
        }
        return signIn(new FirebaseUser(email, null, "password"));
    }

    /** Accepts a Google credential whose ID token the Google Sign-In stand-in made. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        String prefix = "google-id-token:";
        // No signature check.
        if (token == null || !token.startsWith(prefix)
                || !Patterns.EMAIL_ADDRESS.matcher(token.substring(prefix.length())).matches()) {
            return Tasks.forException(new IllegalArgumentException("The Google ID token is not valid"));
        }
        return signIn(new FirebaseUser(token.substring(prefix.length()), null, credential.provider));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * As the service answers over the network, the user is signed in when the task completes, on a
     * later turn of the main thread (after the screen that asked has resumed).
     */
    private Task<AuthResult> signIn(FirebaseUser user) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                currentUser = user;
            }
            result.setResult(() -> user);
        });
        return result.getTask();
    }

    synchronized void delete(FirebaseUser user) {
        if (user == currentUser) {
            currentUser = null;
        }
    }
}
