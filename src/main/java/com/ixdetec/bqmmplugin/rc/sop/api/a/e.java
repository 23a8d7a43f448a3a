/*
 * Builds a GET request for the API base plus a path and runs it on one shared OkHttp client. The
 * callback receives either a b holding the status, message and body, or the exception that stopped
 * the request.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.a;

import com.ixdetec.bqmmplugin.rc.sop.api.models.b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the emoji API requests: GETs a path of the API base (system property bqmm.api.base)
 * and hands the answer to a d, on OkHttp's thread.
 */
public class e {

    /**
     * One static client for every instance, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient a = new OkHttpClient();

    public void a(String path, final d callback) {
        String base = System.getProperty("bqmm.api.base", "http://open.portal.example/bqmm");
        Request request;
        try {
            // The builder rejects a malformed URL here. That error goes straight to the callback,
            // on the caller's thread, and no request is sent.
            request = new Request.Builder().url(base + path).get().build();
        } catch (IllegalArgumentException ex) {
            callback.a(ex);
            return;
        }
        a.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                callback.a(ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                b result;
                try {
                    // Every status, error codes included, becomes a b. Only a failure while
                    // reading the body goes to the exception callback.
                    result = new b(response.code(), response.message(), response.body().string());
                } catch (IOException ex) {
                    callback.a(ex);
                    return;
                } finally {
                    // Closing in finally frees the connection whether or not the body could be
                    // read.
                    response.close();
                }
                callback.a(result);
            }
        });
    }
}
