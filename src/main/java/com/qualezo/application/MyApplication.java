package com.qualezo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.karumi.dexter.Dexter;
import com.lzy.okhttputils.OkHttpUtils;
import com.qualezo.localdb.VisitDbHelper;
import com.qualezo.localdb.VisitStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the open screens, the re-exam visit store and the application context, and sets up the
 * SDKs that the screens use without setting them up themselves.
 */
public class MyApplication extends Application {
    private static Context appContext;
    private List<Activity> activities = new ArrayList<>();
    public VisitStore database;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        database = new VisitStore(new VisitDbHelper(this, "visit.db"));
        OkHttpUtils.init(this);
        OkHttpUtils.getInstance().setOkHttpClient(createHttpClient());
        EaseUI.getInstance().init(this, new EMOptions());
        JPushInterface.init(this);
        ShareSDK.initSDK(this);
        Dexter.initialize(this);
    }

    /**
     * With the qualezo.server setting (for example http://127.0.0.1:8080) every request keeps its
     * path and query and goes to that address; without it URLs stay as written.
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty("qualezo.server");
                HttpUrl target = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
                if (target == null) {
                    return chain.proceed(request);
                }
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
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
