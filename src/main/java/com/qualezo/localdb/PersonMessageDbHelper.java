/*
 * Opens the local personMessage.db at schema version 1, creating one table that stores message
 * text under an auto-increment id.
 */
package com.qualezo.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PersonMessageDbHelper extends SQLiteOpenHelper {

    public PersonMessageDbHelper(Context context) {
        super(context, "personMessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table personMessage (id integer primary key autoincrement, message text);");
    }

    /**
     * Does nothing on upgrade, so a raised version leaves the old table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
