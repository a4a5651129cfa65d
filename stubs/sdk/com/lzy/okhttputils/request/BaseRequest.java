// Stand-in for com.lzy.okhttputils.request.BaseRequest (okhttputils by jeasonlzy): the library is
// not served by Maven Central, so requests are built and enqueued with OkHttp 3.
package com.lzy.okhttputils.request;

import android.os.Handler;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request being built: headers, text params and a tag, each setter returning the request
 * itself so that chains keep their type.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Builds the OkHttp request (url, method and body) from what was set. */
    protected abstract Request generateRequest();

    /** Builder with the url, headers and tag already on it. */
    protected Request.Builder newRequestBuilder(String requestUrl) {
        Request.Builder builder = new Request.Builder().url(requestUrl).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Enqueues the call on the shared client. onBefore runs at once on the calling thread; the
     * body is read on OkHttp's thread, then onResponse (2xx) or onError (failure or other status)
     * and onAfter are posted to the main thread.
     */
    public void execute(final StringCallback callback) {
        callback.onBefore(this);
        final Request request = generateRequest();
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(false, call, null, e);
                        callback.onAfter(false, null, call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                String body = null;
                Exception error = null;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    error = e;
                }
                if (error == null && !response.isSuccessful()) {
                    error = new IllegalStateException("HTTP " + response.code() + " " + response.message());
                }
                final String s = body;
                final Exception e = error;
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request.body() != null) {
                            long size = -1;
                            try {
                                size = request.body().contentLength();
                            } catch (IOException ignored) {
                            }
                            callback.upProgress(size, size, 1.0f, 0);
                        }
                        if (e == null) {
                            callback.onResponse(false, s, response.request(), response);
                            callback.onAfter(false, s, call, response, null);
                        } else {
                            callback.onError(false, call, response, e);
                            callback.onAfter(false, s, call, response, e);
                        }
                    }
                });
            }
        });
    }
}
