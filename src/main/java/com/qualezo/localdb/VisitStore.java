/*
 * Reads and writes tab_visit through the VisitDbHelper it is given. Because doctor_id is the
 * primary key, saveVisit overwrites any earlier row for that id. hasVisit and getStartTime
 * therefore see only the last case_id and start time saved for it. getStartTime takes its argument
 * as the doctor_id key.
 */
package com.qualezo.localdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

/**
 * 操作"tab_visit"访问表
 * 包括：1.保存会诊就诊关系
 *      2.根据会诊id获取就诊表中的开始就诊时间
 */



public class VisitStore {
    private VisitDbHelper dbHelper;

    public VisitStore(VisitDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns null when no row has this doctor_id.
     */
    public String getStartTime(String consultationId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from tab_visit where doctor_id=?", new String[]{consultationId});
        String startTime = null;
        if(cursor.moveToNext()){
            startTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
        }

        cursor.close();
        database.close();
        return startTime;
    }

    //保存就诊信息
    public void saveVisit(String doctor_id, String case_id, String startTime) {
        // Saving ("d1", "c2", "t2") after ("d1", "c1", "t1") leaves only the second row, because
        // the primary key conflict replaces the first.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("doctor_id", doctor_id);
        values.put("case_id", case_id);
        values.put("start_time", startTime);

        db.replace("tab_visit", null, values);// 如果有相同的,则替换掉,如没有则直接插入;
    }
    //查询是否有该条就诊
    public boolean hasVisit(String doctor_id, String case_id) {
        // A null or empty id returns false without opening the database.
        if (TextUtils.isEmpty(doctor_id) || TextUtils.isEmpty(case_id)){
            return false;
        }
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        String sql ="select * from tab_visit where doctor_id=? and case_id=?";
        Log.e("zwc","sql----"+sql);
        Cursor cursor = database.rawQuery(sql, new String[]{doctor_id,case_id});
        boolean has =false;
        if(cursor.moveToNext()){
            has = true;
        }
        cursor.close();
        database.close();
        return has;
    }


}
