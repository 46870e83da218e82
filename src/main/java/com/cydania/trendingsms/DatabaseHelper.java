/*
 * Holds one SQLite connection, opened read-write on a given path, and runs the queries the screens
 * need: all jokes, the favourites, inserting and flagging. getJokes and getMessages return open
 * Cursors, which the caller must close, while isFavorite closes its own. The connection stays open
 * until close is called.
 */
package com.cydania.trendingsms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The jokes database: the table "jokes" with the columns "id", "sms" (unique) and "favorite"
 * (0 or 1), in the file that MainActivity copies from the asset jokesms.sqlite.
 */
public class DatabaseHelper {

    SQLiteDatabase database;

    public DatabaseHelper(String path) {
        // Without the create flag the file must already exist, or openDatabase throws an
        // SQLiteException.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public Cursor getJokes() {
        return database.rawQuery("SELECT id, sms FROM jokes ORDER BY id", null);
    }

    public Cursor getMessages() {
        return database.rawQuery("SELECT id, sms FROM jokes WHERE favorite = 1 ORDER BY id", null);
    }

    /**
     * The daily sync hands over every joke of the server each day, so a text already stored is
     * ignored.
     */
    public void addJoke(String sms) {
        ContentValues values = new ContentValues();
        values.put("sms", sms);
        // With CONFLICT_IGNORE, a text that breaks the unique sms column makes the insert do
        // nothing and return -1 instead of throwing.
        database.insertWithOnConflict("jokes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void setFavorite(int id, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", isFavorite ? 1 : 0);
        // An id that matches no row updates nothing and raises no error.
        database.update("jokes", values, "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean isFavorite(int id) {
        Cursor cursor = database.rawQuery("SELECT favorite FROM jokes WHERE id = ?", new String[]{String.valueOf(id)});
        // A missing id gives false, because moveToFirst fails before getInt is reached.
        boolean favorite = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return favorite;
    }

    public void close() {
        database.close();
    }
}
