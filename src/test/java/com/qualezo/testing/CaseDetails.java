package com.qualezo.testing;

import android.content.Intent;

import backend.Model;
import backend.Store;

import com.google.gson.Gson;
import com.qualezo.activity.CaseFileInfoActivity;
import com.qualezo.activity.HomeActivity;
import com.qualezo.bean.CaseFile;
import com.qualezo.util.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Case files for the tests of a case file's detail: put in the server's store as an
 * author's upload would leave them, read back as the app's bean, and opened as the lists open them.
 */
public final class CaseDetails {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private CaseDetails() {
    }

    public static Store store() {
        return Backend.server().store();
    }

    /**
     * A shared case file of the author: the first visit and one return visit, each with a photo,
     * and a treatment description with a video and a voice note.
     */
    public static Model.Record record(long authorId) {
        String files = Backend.server().baseUrl() + "/files/";
        Model.Record r = new Model.Record();
        r.userId = authorId;
        r.name = "哮喘";
        r.treatmentTime = "2024-01-05";
        r.recordDescp_list.add("夜间咳嗽喘息");
        r.recordDescp_list.add(files + "seed-rec-7-1.png");
        Model.Visit visit = new Model.Visit();
        visit.rank = 2;
        visit.treatmentTime = "2024-02-05";
        visit.descp_list.add("复诊肺功能好转");
        visit.descp_list.add(files + "seed-rec-7-2.png");
        r.returnVisit_list.add(visit);
        r.treatmentProcess_list.add("规律使用吸入剂");
        r.processMultfile_list.add(media("video", files + "inhaler.mp4"));
        r.processMultfile_list.add(media("audio", files + "note.mp3"));
        r.verified = true;
        synchronized (store()) {
            r.id = store().newId();
            r.uploadTime = System.currentTimeMillis();
            visit.recordId = r.id;
            store().records.put(r.id, r);
        }
        return r;
    }

    private static Model.Media media(String type, String url) {
        Model.Media m = new Model.Media();
        m.type = type;
        m.fileUrl = url;
        m.multfileTime = "00:05";
        return m;
    }

    /** The record as findRecordById gives it to the app. */
    public static CaseFile.DetailBean bean(long id) {
        try {
            String detail = new JSONObject(post("/app/record/findRecordById.do", "id", "" + id)).getString("detail");
            return new Gson().fromJson(detail, CaseFile.DetailBean.class);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Home first (it stores the screen size the detail pages size images by), then the case file. */
    public static CaseFileInfoActivity open(long id) {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Backend.settle();
        Intent intent = new Intent().putExtra("CaseFile", bean(id));
        CaseFileInfoActivity activity = Robolectric.buildActivity(CaseFileInfoActivity.class, intent).setup().get();
        Backend.settle();
        return activity;
    }

    /** Calls the server with the signed-in user's token; returns the answer's text. */
    public static String post(String path, String... keysAndValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(Backend.server().baseUrl() + path)
                .header("token", UserPreferences.getInstance().getString("token")).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
