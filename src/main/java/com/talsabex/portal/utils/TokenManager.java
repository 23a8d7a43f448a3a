/*
 * Returns an access token for an app id, read from shared preferences under the key region + "_" +
 * sid and fetched over HTTP only when that entry is empty or a refresh is forced. The fetch blocks
 * on a synchronous OkHttp call, so callers must run it off the main thread. Each parsed response
 * also advances a "tid" counter in preferences that goes into the next request URL. An error code
 * is reported as a toast on the main thread, and any failure yields an empty string.
 */
package com.talsabex.portal.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.talsabex.portal.Myapp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token
 */

public class TokenManager {
    /**
     * @param sid    应用id
     * @param region 缓存键前缀
     * @return token
     */
    public static String getToken(String sid, String region) {
        return getToken(sid, region, false);
    }

    /**
     * @param sid     应用id
     * @param region  缓存键前缀
     * @param refresh 是否强制刷新
     * @return token
     */
    public static String getToken(String sid, String region, boolean refresh) {
        // Example: region "hr" and sid "42" read the key "hr_42"; the fetch below writes its token
        // back under the same key.
        String appToken = SpUtils.getString(region + "_" + sid, "");
        // With refresh set, the cached value is discarded, so a failed fetch returns "" even when
        // a token was cached.
        if (TextUtils.isEmpty(appToken) || refresh) {
            appToken = getServiceToken(sid, region);
        }
        return appToken;
    }

    private static String getServiceToken(String sid, String region) {
        String token = "";

        String service = "token.get";    //接口名称
        String parameters = "&appid=" + sid;
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid",0)), "99999", service, "") + parameters).get().build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            String json = response.body().string();
            JSONObject parseObject = new JSONObject(json);
            // The counter moves only after the body parsed as JSON, whatever the code: 0 becomes
            // 1, 5 becomes 6. An IOException or malformed JSON skips it.
            if(SpUtils.getInt("tid",0) == 0){
                SpUtils.setInt("tid",1);
            }else {
                SpUtils.setInt("tid",SpUtils.getInt("tid",0)+1);
            }
            final int code = parseObject.getInt("code");
            // Only code 1 yields a token and caches it; any other code leaves token as "" and the
            // cache untouched.
            if (code == 1) {
                JSONObject body = parseObject.getJSONObject("body");
                token = body.getString("token");
                SpUtils.setString(region + "_" + sid, token);
            } else {
                // A toast needs a looper: it is shown on the main thread, whichever thread fetches.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Myapp.getApplication(), "请求异常(" + code + ")", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (IOException e) {
            // Network and parse failures are only logged; the caller receives "".
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }
}
