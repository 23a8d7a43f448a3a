// Stand-in for the zhy okhttputils HTTP helper library (called members only, own code): a GET or a
// form POST through OkHttp 3, answered on the main looper (see request.RequestCall).
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

public class OkHttpUtils {

    public static OkHttpRequestBuilder get() {
        return new OkHttpRequestBuilder(false);
    }

    public static OkHttpRequestBuilder post() {
        return new OkHttpRequestBuilder(true);
    }
}
