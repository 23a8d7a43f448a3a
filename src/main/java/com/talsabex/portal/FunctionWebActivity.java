/*
 * Shows a release note as HTML in a WebView. The "about" extra picks the title between feature
 * introduction and update record, and acquirePort fetches the note for the "version" extra or,
 * when that is absent, for the installed app version. A successful response's body.remark is
 * rendered; other codes show the server's msg, and parse errors show a generic toast.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.portal.utils.Constant;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionWebActivity extends BaseOneActivity {

    private WebView web;
    private String version;
    private String appVersion;
    private String recordVersion;
    private final String mPageName = "FunctionWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        TextView web_title = (TextView) findViewById(R.id.web_title);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionWebActivity.this.finish();
            }
        });

        web = (WebView) findViewById(R.id.web);

        Intent intent = getIntent();
        version = intent.getStringExtra("version");
        String about = intent.getStringExtra("about");
        // Only the presence of "about" matters; any non-null value, even an empty one, selects the
        // feature-introduction title.
        if (about != null) {
            web_title.setText("功能介绍");
        } else {
            web_title.setText("更新记录");
        }

        //获取app版本号
        appVersion = Constant.getV(this);
        acquirePort();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void acquirePort(){

        // Example: with a "version" extra of 2.1, the request asks for 2.1; without it, it asks
        // for whatever Constant.getV returned.
        if (version != null) {
            recordVersion = version;
        } else {
            recordVersion = appVersion;
        }

        //接口URL
        String urlPort = "http://open.portal.example/global/api/im.app.function.info?id=10012&version="+recordVersion+"&platform=android";
        OkHttpUtils
                .post()
                .url(urlPort)
                .build()
                .execute(new StringCallback() {

                    // A transport failure is ignored, so the WebView stays empty and no message
                    // appears.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // optJSONObject gives null rather than throwing when "body" is
                            // missing, whereas getString on "code" or "msg" throws and lands in
                            // the catch below.
                            JSONObject body = jsonObj.optJSONObject("body");
                            //获取相应的code和msg
                            String code = jsonObj.getString("code");
                            String msg = jsonObj.getString("msg");
                            
                            if (code.equals("1")) {
                                String remark = body.getString("remark"); 
                                // The remark is loaded as UTF-8 HTML with about:blank as its base
                                // URL, so relative links in it have no server to resolve against.
                                web.loadDataWithBaseURL("about:blank", remark, "text/html", "utf-8", null);
                            } else {
                                Toast.makeText(FunctionWebActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FunctionWebActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


}
