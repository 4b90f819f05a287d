package com.google.firebase.database;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Stand-in for the Realtime Database's snapshot (com.google.firebase:firebase-database): the
 * value of a node when it was read.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(at(value, path));
    }

    /** A String or other leaf value, a Map of the children, or null when there is no value. */
    @Nullable
    public Object getValue() {
        // Numbers stay as stored; Firebase returns Long or Double.
        return DatabaseReference.copy(value);
    }

    static Object at(Object node, String path) {
        for (String key : DatabaseReference.keys(path)) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }
}
