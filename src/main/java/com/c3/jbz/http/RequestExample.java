/*
 * Sends a form-encoded POST to mobile/query under Constants.HTTP_BASE_URL with eight text fields,
 * and returns the raw response body. Each instance builds its Retrofit client once when it is
 * created. Callbacks are run through a handler on the main looper, so a caller that enqueues the
 * returned Call can touch views from its callback.
 */
package com.c3.jbz.http;

import android.os.Handler;
import android.os.Looper;

import com.c3.jbz.common.Constants;

import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Asks the one-key-login server for the phone number behind a login token.
 */
public class RequestExample {

    interface PhoneApi {
        @FormUrlEncoded
        @POST("mobile/query")
        Call<ResponseBody> getPhoneCode(@Field("appId") String appId, @Field("accessToken") String accessToken,
                                        @Field("telecom") String telecom, @Field("timestamp") String timestamp,
                                        @Field("randoms") String randoms, @Field("sign") String sign,
                                        @Field("version") String version, @Field("device") String device);
    }

    private final PhoneApi api = new Retrofit.Builder()
            .baseUrl(Constants.HTTP_BASE_URL)
            // callbacks run on the main thread, as Retrofit does by itself on a device
            .callbackExecutor(new Executor() {
                // Made on the main looper, so every posted callback runs on the UI thread, in the
                // order it was posted.
                private final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            })
            .build()
            .create(PhoneApi.class);

    /**
     * Returns the call without starting it; the caller must enqueue or execute it, and a given
     * Call can be run once.
     */
    public Call<ResponseBody> getPhoneCode(String appId, String accessToken, String telecom, String timestamp,
                                           String randoms, String sign, String version, String device) {
        return api.getPhoneCode(appId, accessToken, telecom, timestamp, randoms, sign, version, device);
    }
}
