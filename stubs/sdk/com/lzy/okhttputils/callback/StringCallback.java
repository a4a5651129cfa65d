// Stand-in for com.lzy.okhttputils.callback.StringCallback (okhttputils by jeasonlzy): the library
// is not served by Maven Central. Every caller overrides onResponse and onError; one calls
// super.onError, so only onResponse is abstract.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** Callback for a request whose body is read as text; all but onBefore run on the main thread. */
public abstract class StringCallback {

    /** Before the call is enqueued, on the calling thread. */
    public void onBefore(BaseRequest request) {
    }

    /** For a 2xx status, with the body read as text. */
    public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

    /** For a failed call (response null) or a status other than 2xx. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /** After onResponse or onError. */
    public void onAfter(boolean isFromCache, String s, Call call, Response response, Exception e) {
    }

    /** Once the server has answered a request that had a body (progress 1.0). */
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
