package com.qualezo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.qualezo.localdb.VisitDbHelper;
import com.qualezo.localdb.VisitStore;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static Context appContext;
    private List<Activity> activities = new ArrayList<>();
    public VisitStore database;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        database = new VisitStore(new VisitDbHelper(this, "visit.db"));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every screen that addActivity registered; LoginActivity calls it on back.
     */
    @Override
    public void onTerminate() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
        super.onTerminate();
    }
}
