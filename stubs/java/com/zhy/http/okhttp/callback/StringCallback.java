// Stand-in for the zhy okhttputils StringCallback (called members only, own code): receives the answer
// body as a string, or the failure, on the main looper.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
