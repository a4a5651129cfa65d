/*
 * Creates the visit database at version 1 under a file name the caller chooses. Its one table is
 * keyed by doctor_id, so each doctor_id holds at most one case_id and start time.
 */
package com.qualezo.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VisitDbHelper extends SQLiteOpenHelper {

    public VisitDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table tab_visit (doctor_id text primary key,case_id text,start_time text);";
        db.execSQL(sql);
    }

    /**
     * Version 1 is the only version, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
