// Stand-in for the one-key-login SDK's HTTP helper: a form POST to one address, on the calling thread.
package com.chuanglan.shanyan_sdk.b;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public a(String url) {
        this.url = url;
    }

    public void a(Map<String, String> params, b handler) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful()) {
                handler.a(response.body().bytes());
            } else {
                handler.a("HTTP " + response.code());
            }
        } catch (IOException e) {
            handler.a(e.toString());
        }
    }
}
