package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 替代品（stand-in）：仓库服务的 HTTP 调用工具，只实现界面用到的 get()、post() 与 postString()。
 * 交给 okhttp3 执行，回调在主线程；非 2xx 状态或 IO 异常走 onError。
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /** GET：参数拼到查询串（编码） */
    public static class GetBuilder {
        String url;
        final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addParams(String key, String val) {
            params.put(key, val);
            return this;
        }

        public RequestCall build() {
            HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue());
            }
            return new RequestCall(new Request.Builder().url(b.build()).get().build());
        }
    }

    /** POST：参数放进表单请求体，不进 URL */
    public static class PostFormBuilder extends GetBuilder {
        @Override
        public RequestCall build() {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    /** POST：请求体为给定文本 */
    public static class PostStringBuilder {
        private String url;
        private String content = "";

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * The library's string builder also lets a media type be set; here it is always plain text
         * in UTF-8.
         */
        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).post(RequestBody.create(TEXT, content)).build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /**
         * The library also calls the callback's onBefore and onAfter around each request and lets
         * the builder set an id; this stub calls only onError or onResponse, and always with id 0.
         */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    String body = null;
                    IOException error = null;
                    try {
                        if (response.isSuccessful()) {
                            body = response.body().string();
                        } else {
                            error = new IOException("HTTP " + response.code());
                        }
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        response.close();
                    }
                    final String text = body;
                    final IOException failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure != null) {
                                callback.onError(call, failure, 0);
                            } else {
                                callback.onResponse(text, 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
