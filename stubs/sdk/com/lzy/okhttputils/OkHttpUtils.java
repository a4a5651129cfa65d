// Stand-in for com.lzy.okhttputils.OkHttpUtils (okhttputils by jeasonlzy): the library is not
// served by Maven Central, so this hands the app's requests on to OkHttp 3.
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point: one OkHttpClient for every request, and a handler that delivers the callbacks
 * on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private static Application context;

    private OkHttpClient okHttpClient;
    private final Handler delivery;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient();
        delivery = new Handler(Looper.getMainLooper());
    }

    /** Keeps the application; called once from the Application's onCreate. */
    public static void init(Application app) {
        context = app;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Replaces the client all later requests go through (e.g. one with an interceptor). */
    public OkHttpUtils setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** Handler on the main looper that the callbacks are posted to. */
    public Handler getDelivery() {
        return delivery;
    }

    /** Cancels the queued and running calls whose requests were given this tag. */
    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
