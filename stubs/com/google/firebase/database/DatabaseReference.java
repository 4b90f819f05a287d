package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Realtime Database's reference (com.google.firebase:firebase-database): a path
 * in the FirebaseDatabase stand-in's tree. Writes apply at once; a null value or an empty map
 * removes the node, as in Firebase.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<DataSnapshot> get() {
        synchronized (database) {
            return Tasks.forResult(new DataSnapshot(DataSnapshot.at(database.root, path)));
        }
    }

    public Task<Void> setValue(Object value) {
        synchronized (database) {
            // Stores any object as given; Firebase converts beans and lists and rejects keys with
            // . # $ [ ].
            database.root = put(database.root, keys(path), 0, value);
        }
        return Tasks.forResult(null);
    }

    /** Each key may itself be a path below this one. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                database.root = put(database.root, keys(path + "/" + entry.getKey()), 0, entry.getValue());
            }
        }
        return Tasks.forResult(null);
    }

    static String[] keys(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    /** The node with value set at keys[i..], as a new node; null when it ends up empty. */
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length || keys[i].isEmpty()) {
            return copy(value);
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A deep copy, with maps sorted by key as Firebase orders them, and empty children left out. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
