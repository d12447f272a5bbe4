package com.leau.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.leau.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for com.leau.utils.okhttp.OkHttpUtils (a repackaged okhttputils): only the POST
 * builder the app uses, handed on to okhttp3. The call runs on okhttp's threads; the callback
 * runs on the main thread. When the system property xiche.api (e.g. http://127.0.0.1:8710) is
 * set, every request goes to its scheme, host and port, keeping path and query.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String fileKey, fileName;
        private File file;

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Keeps only one file, so a later call replaces the earlier one. The library's builder
         * collects every file that is added.
         */
        public PostFormBuilder addFile(String name, String filename, File file) {
            this.fileKey = name;
            this.fileName = filename;
            this.file = file;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final PostFormBuilder b;
        private final Handler main = new Handler(Looper.getMainLooper());

        RequestCall(PostFormBuilder b) {
            this.b = b;
        }

        public void execute(final StringCallback callback) {
            HttpUrl target = target(b.url);
            if (target == null) {
                deliver(callback, () -> callback.onError(null, new IllegalArgumentException("bad url: " + b.url)));
                return;
            }
            Request request = new Request.Builder().url(target).post(body()).build();
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliver(callback, () -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code " + response.code());
                        }
                        String text = body.string();
                        deliver(callback, () -> callback.onResponse(text));
                    } catch (IOException e) {
                        deliver(callback, () -> callback.onError(call, e));
                    }
                }
            });
        }

        private RequestBody body() {
            if (b.file == null) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : b.params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                return form.build();
            }
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : b.params.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            multi.addFormDataPart(b.fileKey, b.fileName,
                    RequestBody.create(MediaType.parse("application/octet-stream"), b.file));
            return multi.build();
        }

        private void deliver(final StringCallback callback, final Runnable r) {
            main.post(() -> {
                r.run();
                callback.onAfter();
            });
        }
    }

    /** The URL as written, or redirected to xiche.api; null when it cannot be parsed. */
    static HttpUrl target(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        String api = System.getProperty("xiche.api");
        HttpUrl base = api == null || api.isEmpty() ? null : HttpUrl.parse(api);
        if (parsed == null || base == null) {
            return parsed;
        }
        return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
