package com.qualezo.testing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Model;

import com.google.gson.Gson;
import com.qualezo.activity.HomeActivity;
import com.qualezo.bean.CaseFile;

import org.robolectric.Robolectric;

/**
 * Case files of a signed-in user for the issue-10 tests: put in the server's store as the upload
 * screen would leave them, and handed to the screens as their callers do.
 */
public final class MyCases {

    private MyCases() {
    }

    /**
     * A new account, signed in, that has been through the home screen (which stores the screen
     * size the case pages scale their images to); returns its phone.
     */
    public static String signIn() {
        String phone = Users.registerAndLogin();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Backend.settle();
        return phone;
    }

    /** A new case of the user with this phone; complete (a name and an image) or not. */
    public static Model.Record add(String phone, String name, boolean complete) {
        Model.Record rec = new Model.Record();
        synchronized (Backend.server().store()) {
            rec.id = Backend.server().store().newId();
            rec.userId = Backend.server().store().userByPhone(phone).id;
            rec.uploadTime = System.currentTimeMillis();
            rec.name = name;
            if (complete) {
                rec.recordDescp_list.add(Backend.server().baseUrl() + "/files/seed-rec-1-1.png");
                rec.recordDescp = "[" + rec.recordDescp_list.get(0) + "]";
            }
            Backend.server().store().records.put(rec.id, rec);
        }
        return rec;
    }

    /** The record as the app parses it from findRecordById. */
    public static CaseFile.DetailBean bean(Model.Record rec) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(rec), CaseFile.DetailBean.class);
    }

    /** All texts shown under a view, one a line, to look for what a screen shows. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The editor's intent, as CaseFileActivity builds it. */
    public static Intent editor(Model.Record rec) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("caseFile", bean(rec));
        return new Intent().putExtras(bundle);
    }
}
