/*
 * Inserts rows into and clears the personMessage table of PersonMessageDbHelper's database. Each
 * call opens the database, runs one statement and closes it, so the db field only holds the most
 * recent handle.
 */
package com.qualezo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PersonMessageStore {
    PersonMessageDbHelper dbHelper;
    SQLiteDatabase db;

    public PersonMessageStore(Context context) {
        dbHelper = new PersonMessageDbHelper(context);
    }

    public void clearMessages() {
        db = dbHelper.getWritableDatabase();
        db.execSQL("delete from personMessage");
        db.close();
    }

    public void saveMessage(String message) {
        db = dbHelper.getReadableDatabase();
        ContentValues cvs = new ContentValues();
        cvs.put("message", message);
        db.insert("personMessage", null, cvs);
        db.close();
    }
}
