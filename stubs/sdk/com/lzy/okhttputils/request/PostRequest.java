// Stand-in for com.lzy.okhttputils.request.PostRequest (okhttputils by jeasonlzy): the library is
// not served by Maven Central. Text params go as a form, or as multipart when files are added.
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POST request; files are sent as multipart parts named by their key. */
public class PostRequest extends BaseRequest<PostRequest> {

    protected final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        return addFileParams(key, files);
    }

    public PostRequest addFileParams(String key, List<File> files) {
        List<File> list = fileParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParams.put(key, list);
        }
        list.addAll(files);
        return this;
    }

    @Override
    protected Request generateRequest() {
        RequestBody body;
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                    multipart.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse(type), file));
                }
            }
            // Unlike okhttputils, which wraps the request body so that upProgress reports the
            // upload as it is written, the body goes out unwrapped here, and upProgress comes only
            // once, at 1.0, after the server has answered.
            body = multipart.build();
        }
        return newRequestBuilder(url).post(body).build();
    }
}
