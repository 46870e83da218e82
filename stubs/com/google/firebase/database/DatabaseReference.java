// Stand-in for a Firebase Realtime Database location, in the in-memory tree of FirebaseDatabase.
// A node with children is a TreeMap (children in key order); a null value removes the node.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private static int pushCount;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** A child under a new unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        // Keys are timestamp and counter digits, not Firebase's 20-character push IDs.
        return child(String.format("-%013d%06d", System.currentTimeMillis(), pushCount++));
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        String[] names = path.split("/");
        Map<String, Object> parent = database.root;
        for (int i = 0; i < names.length - 1; i++) {
            if (!(parent.get(names[i]) instanceof Map)) {
                parent.put(names[i], new TreeMap<String, Object>());
            }
            parent = (Map<String, Object>) parent.get(names[i]);
        }
        if (value == null) {
            parent.remove(names[names.length - 1]);
        } else {
            parent.put(names[names.length - 1], value);
        }
    }

    /** Calls onDataChange once with the node as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object node = database.root;
        for (String name : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node));
    }
}
