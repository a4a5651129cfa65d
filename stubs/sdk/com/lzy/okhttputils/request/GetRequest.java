// Stand-in for com.lzy.okhttputils.request.GetRequest (okhttputils by jeasonlzy): the library is
// not served by Maven Central. Text params go in the query string.
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** GET request; params are appended to the url's query. */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return newRequestBuilder(query.build().toString()).get().build();
    }
}
