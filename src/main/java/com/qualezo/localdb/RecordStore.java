/*
 * Keeps a set of distinct name strings in the records table. addRecord inserts only when hasRecord
 * finds no equal name. getRecords returns every name in query order, and clearRecords empties the
 * table. Each method opens the database and closes it before returning.
 */
package com.qualezo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecordStore {
    RecordDbHelper dbHelper;
    SQLiteDatabase db;

    public RecordStore(Context context){
        dbHelper = new RecordDbHelper(context);
    }

    public List<String> getRecords() {
        List<String> records = new ArrayList<>();
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("records", null, null, null, null, null, null);
        while(cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the table has no name column.
            records.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        cursor.close();
        db.close();
        return records;
    }

    public void addRecord(String record) {
        // hasRecord opens and closes the database itself before this method opens it again to
        // insert.
        if(!this.hasRecord(record)) {
            db = dbHelper.getReadableDatabase();
            ContentValues cvs = new ContentValues();
            cvs.put("name", record);
            db.insert("records", null, cvs);
            db.close();
        }
    }

    public void clearRecords() {
        db = dbHelper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * Scans every row and compares in Java with a case-sensitive equals, continuing after a match;
     * a null record throws NullPointerException.
     */
    public boolean hasRecord(String record) {
        boolean result = false;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("records", null, null, null, null, null, null);
        while(cursor.moveToNext()) {
            if(record.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                result =  true;
            }
        }
        cursor.close();
        db.close();
        return result;
    }
}
