package com.c3.jbz.util;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Asynchronous HTTP: the callback runs on OkHttp's thread.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    private HttpUtils() {
    }

    /**
     * Posts the parameters as a form.
     */
    public static void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
    }

    /**
     * Fetches a file; the callback reads the body as it arrives.
     */
    public static void downProgressFile(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
