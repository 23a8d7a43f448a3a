/*
 * Consent screen that lets a signed-in portal user grant a client app, named by the "clientappid"
 * and "packagename" extras, access to its scopes. Setup runs in onStart: for a signed-in user (the
 * "isLogin" preference), it shows the avatar and name, and requestOauthScopeList fills oauthList
 * for OauthAdaper and joins the mandatory scope numbers into scope; otherwise LoginActivity gets
 * the same extras and this screen closes. btn_login then sends scope to "oauth.userauth" and hands
 * the returned authorization code to the caller's LoginActivity. Cancel and back both finish with
 * RESULT_CANCELED and an "update" extra.
 */
package com.talsabex.portal;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.OauthListData;
import com.talsabex.portal.model.UserauthData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AuthorizationActivity extends BaseOneActivity {

    private AutoLinearLayout linLogin;
    private TextView re_notlog;
    private ImageView login_logo;
    private TextView login_name;
    private String userId;
    private String userName;
    /**
     * Token from TokenManager for the stored sidTopUid and region, set in onStart; both request
     * URLs are built with it.
     */
    private String tokenTopUid;
    private ListView oauthListview;
    /**
     * Shared with OauthAdaper, which takes its row count and row contents from it; only the
     * scope-list response changes it.
     */
    List<OauthListData.BodyBean.ScopeBean> oauthList = new ArrayList<>();
    private OauthAdaper oauthAdaper;
    /**
     * Comma-joined numbers of the mandatory scopes, each followed by a comma; null until a scope
     * list has been parsed.
     */
    private String scope;
    private String clientappid;
    private String packagename;
    private ImageView app_logo;
    private TextView app_name;
    private TextView te_appname;
    private final String mPageName = "AuthorizationActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initView runs on every onStart, so each return to this screen looks up the views again,
        // installs a new adapter and listener, and repeats the scope-list request.
        initView();
        boolean isLogin = SpUtils.getBoolean("isLogin", false);

        Intent intent = getIntent();
        clientappid = intent.getStringExtra("clientappid");
        packagename = intent.getStringExtra("packagename");
        if (isLogin) {
            //显示登录页面 需要联网查询appName,appLogo
            linLogin.setVisibility(View.VISIBLE);
            String avatar = SpUtils.getString("avatar", "");
            String userName = SpUtils.getString("userName", "");
            String user_id = SpUtils.getString("id", "");

            // An empty stored avatar, or one that is not an http or https URL, is replaced by a
            // default generated from the name and id; for example, a stored "avatar.png" falls
            // back to the generated one.
            if (TextUtils.isEmpty(avatar) || (!avatar.startsWith("http://") && !avatar.startsWith("https://"))) {
                avatar = RongGenerate.generateDefaultAvatar(this, userName, user_id);
            }
            Glide.with(this).load(avatar).into(login_logo);
            login_name.setText(userName);

            String region = SpUtils.getString("region", "");
            tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid", ""),region);
            userId = SpUtils.getString("personId", "");
            // The "userId" preference goes into the userName field, which requestOauthUserauth
            // sends as the userid parameter and the userName extra.
            this.userName = SpUtils.getString("userId", "");

            requestOauthScopeList();

        } else {
            // Not signed in: the extras go on to LoginActivity with FLAG_ACTIVITY_FORWARD_RESULT,
            // so any result LoginActivity sets reaches the app that started this screen, which
            // then closes.
            linLogin.setVisibility(View.VISIBLE);
            Intent data = new Intent(AuthorizationActivity.this, LoginActivity.class);
            SpUtils.setString("autho", "autho");
            SpUtils.setBoolean("isLogin", false);
            data.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            data.putExtra("clientappid", clientappid);
            data.putExtra("packagename", packagename);
            startActivity(data);
            finish();
        }
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void initView() {
        linLogin = (AutoLinearLayout) findViewById(R.id.lin_login);
        re_notlog = (TextView) findViewById(R.id.re_notlog);
        login_logo = (ImageView) findViewById(R.id.login_logo);
        login_name = (TextView) findViewById(R.id.login_name);
        oauthListview = (ListView) findViewById(R.id.oauthlistview);
        app_logo = (ImageView) findViewById(R.id.app_logo);
        app_name = (TextView) findViewById(R.id.app_name);
        te_appname = (TextView) findViewById(R.id.te_appname);

        oauthAdaper = new OauthAdaper();
        oauthListview.setAdapter(oauthAdaper);

        // Lets the user sign in as someone else; it is the same hand-off to LoginActivity that
        // onStart does when nobody is signed in.
        re_notlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizationActivity.this, LoginActivity.class);
                SpUtils.setString("autho", "autho");
                SpUtils.setBoolean("isLogin", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("clientappid", clientappid);
                intent.putExtra("packagename", packagename);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void requestOauthScopeList() {
        // The "tid" preference defaults to 0, so the URL carries "0" when none is stored; resappid
        // is always 10000.
        String tid = String.valueOf(SpUtils.getInt("tid", 0));
        String sysid = "99999";
        String cmd = "oauth.scope.list";
        String params = "&clientappid=" + clientappid + "&resappid=" + 10000;

        OkHttpUtils.post().url(Constant.createUrl(tid, sysid, cmd, tokenTopUid) + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AuthorizationActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                OauthListData oauthListData = GsonUtils.parseJSON(response, OauthListData.class);
                // Any code other than "1" leaves the list, the scope and the app header unchanged,
                // and nothing is shown to the user.
                if (oauthListData.getCode().equals("1")) {
                    // Both are reset first so that the request repeated by each onStart does not
                    // duplicate rows or append to an old scope string.
                    oauthList.clear();
                    scope = null;
                    //获取listview数据
                    List<OauthListData.BodyBean.ScopeBean> scopeList = oauthListData.getBody().getScope();
                    //获取专属appName
                    OauthListData.BodyBean.ClientappBean clientapp = oauthListData.getBody().getClientapp();
                    String appname = clientapp.getAppname();
                    app_name.setText(appname);
                    te_appname.setText(appname);

                    Glide.with(getApplicationContext()).load(clientapp.getIcon()).into(app_logo);

                    oauthList.addAll(scopeList);

                    // Only mandatory scopes are joined: mandatory scopes 3 and 7 with an optional
                    // 5 give "3,7,". With no mandatory scope, scope stays null.
                    for (int i = 0; i < oauthList.size(); i++) {
                        OauthListData.BodyBean.ScopeBean scopeBean = oauthList.get(i);
                        boolean mandotary = scopeBean.isMandotary();
                        if (mandotary) {
                            if (TextUtils.isEmpty(scope)) {
                                scope = scopeBean.getScopeno() + ",";
                            } else {
                                scope = scope + scopeBean.getScopeno() + ",";
                            }
                        }
                    }
                    oauthAdaper.notifyDataSetChanged();
                }
            }
        });

    }

    public void btn_login(View view) {

        requestOauthUserauth();
    }

    public void btn_cancel(View view) {

        Intent data = new Intent();
        data.putExtra("update", "update");
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super: it finishes with RESULT_CANCELED and returns
        // false. Every other key goes to the default handling.
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("update", "update");
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    private void requestOauthUserauth() {

        // The raw sidTopUid preference, passed through as an extra, while tokenTopUid only goes
        // into the URL.
        String sid = SpUtils.getString("sidTopUid", "");

        String tid = String.valueOf(SpUtils.getInt("tid", 0));
        String sysid = "99999";
        String cmd = "oauth.userauth";
        // scope comes from requestOauthScopeList; string concatenation writes a null value as the
        // text null.
        String params = "&clientappid=" + clientappid + "&resappid=" + 10000 + "&userid=" + userName + "&scope=" + scope;

        OkHttpUtils.post().url(Constant.createUrl(tid, sysid, cmd, tokenTopUid) + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(AuthorizationActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                UserauthData userauthData = GsonUtils.parseJSON(response, UserauthData.class);
                UserauthData.BodyBean body = userauthData.getBody();
                // On a failure code, the server message is shown and the screen stays open so the
                // user can try again.
                if (!"1".equals(userauthData.getCode())) {
                    Toast.makeText(AuthorizationActivity.this, userauthData.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code goes only to the app that started this screen for a result (the caller
                // Android reports, handed on through LoginActivity), never to a package it names.
                if (!TextUtils.equals(packagename, getCallingPackage())) {
                    return;
                }

                try {
                    //这里传递body
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName(packagename, packagename + ".LoginActivity");
                    intent.setComponent(cn);
                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                    // FLAG_ACTIVITY_NEW_TASK; together they start the target in a fresh task and
                    // remove whatever that task held.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    String portalUrl = SpUtils.getString("serviceUrl","");
                    intent.putExtra("portalUrl",portalUrl);
                    intent.putExtra("clientappid", body.getClientappid());
                    intent.putExtra("resappid", body.getResappid());
                    intent.putExtra("userid", body.getUserid());
                    intent.putExtra("authcode", body.getAuthcode());
                    intent.putExtra("userName", userName);
                    intent.putExtra("sidTopUid",sid);
                    intent.putExtra("cityCode", SpUtils.getString("cityCode",""));

                    // The screen finishes only after a successful start; if the target activity
                    // cannot be found, the toast shows and this screen stays.
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AuthorizationActivity.this, "应用未安装", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


    /**
     * Rows come straight from oauthList by position; getItem returns null and getItemId returns 0
     * for every row.
     */
    class OauthAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return oauthList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on each call instead of reusing convertView, which is why
            // the ViewHolder lint check is suppressed and why a non-mandatory row needs no
            // checkbox reset.
            View inflate = getLayoutInflater().inflate(R.layout.oauth_item, null);

            OauthListData.BodyBean.ScopeBean scopeBean = oauthList.get(position);
            boolean mandotary = scopeBean.isMandotary();

            CheckBox checkbox_button = (CheckBox) inflate.findViewById(R.id.check_button);
            TextView te_scopename = (TextView) inflate.findViewById(R.id.te_scopename);
            te_scopename.setText(scopeBean.getScopename());


            // Mandatory scopes appear ticked and locked, the same ones requestOauthScopeList put
            // into scope.
            if (mandotary) {
                checkbox_button.setChecked(true);
                checkbox_button.setEnabled(false);
            }
            return inflate;
        }
    }
}
