// Stand-in for the zhy okhttputils RequestCall (called members only, own code): enqueues the request on
// OkHttp's dispatcher and hands the body (2xx) or the failure to the callback on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Both callbacks always get id 0 in this stub, while okhttputils hands them the id that was
     * set on the request builder.
     */
    public void execute(final StringCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(callback, call, new IOException("HTTP " + response.code() + " for " + request.url()));
                        return;
                    }
                    final String body = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                        }
                    });
                } catch (IOException e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(final StringCallback callback, final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
