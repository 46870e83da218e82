// Stand-in for a Firebase Realtime Database error; the in-memory tree never cancels a read.
package com.google.firebase.database;

public abstract class DatabaseError {

    public abstract String getMessage();
}
