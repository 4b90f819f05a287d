package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), a server
 * that can't be had: one tree of values held in memory for the process. DatabaseReference reads
 * and writes it; completion comes through the real play-services Tasks, on the main thread.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /** The root node: null, or a map of child keys to values and maps. Nodes are never changed in place. */
    Object root;

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp here, unlike Firebase, which throws without one.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
