// Stand-in for the zhy okhttputils request builders (called members only, own code): collects the URL
// and builds the OkHttp request; a POST sends an empty form body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.Request;

public class OkHttpRequestBuilder {

    private final boolean post;
    private String url;

    public OkHttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url);
        if (post) {
            builder.post(new FormBody.Builder().build());
        } else {
            builder.get();
        }
        return new RequestCall(builder.build());
    }
}
