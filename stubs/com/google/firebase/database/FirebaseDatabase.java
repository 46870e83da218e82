// Stand-in for the Firebase Realtime Database server, which is not served here: one tree held in
// memory for the process, holding what was written to it and nothing else.
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    final TreeMap<String, Object> root = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Paths are not checked, unlike Firebase, which rejects '.', '#', '$', '[' and ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
