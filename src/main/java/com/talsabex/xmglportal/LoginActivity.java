/*
 * Shows a login screen that either jumps straight to the main tabs when a saved session is still
 * valid, or loads a list of server regions, lets the user pick one and signs in. getRegionList
 * fills environmentList with region display names and regionList with the parsed entries, and
 * setCurrentRegion writes the chosen region's sid, URLs and city code into SpUtils preferences.
 * btn_login and doLogin read those preferences back to get a token and build the authenticate
 * request. On success the user goes to FragmentTabs, or, when a stored "autho" value is non-empty,
 * initData fetches the person profile and forwards to AuthorizationActivity. The "tid" preference
 * is a counter passed to Constant.createUrl and bumped after each region fetch and each parsed
 * authenticate response.
 */
package com.talsabex.xmglportal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.portal.AuthorizationActivity;
import com.talsabex.portal.BaseOneActivity;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.model.PersonGetData;
import com.talsabex.portal.model.acquirePortData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.MD5;
import com.talsabex.portal.utils.MyUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.portal.widget.CusProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 登录界面
 */
public class LoginActivity extends BaseOneActivity {

    private String action = "";
    private String userId;
    private EditText edLoginUser;
    private ImageView imgPassword;
    private EditText edLoginpassword;
    private TextView te_location;
    /**
     * Index of the region picked in the server dialog; listdialog seeds it from te_location's tag,
     * and each radio click updates it before the confirm button reads it.
     */
    private int whichchoose;
    private CusProgressDialog cusProgressDialog;
    private ImageView imgUser;
    private Button bLogin;
    /**
     * Region names in server order, used as the dialog labels; they are filled from the raw JSON
     * before the response code is checked, so this list can hold names even when regionList was
     * not set.
     */
    List<String> environmentList = new ArrayList<>();
    /**
     * clientappid and packagename are copied from the launching intent only after a successful
     * login while autho is non-empty, and initData forwards them to AuthorizationActivity.
     */
    private String clientappid;
    private String packagename;
    /**
     * Read from preferences in onCreate and cleared in onDestroy; when non-empty, doLogin takes
     * the authorization path instead of opening the main tabs.
     */
    private String autho;
    private AutoRelativeLayout switServe;
    /**
     * Parsed region entries; index i matches environmentList index i because both come from the
     * same response in getRegionList.
     */
    private List<acquirePortData.BodyBean.RegionlistBean> regionList;
    //Umeng
    private final String mPageName = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        // permitAll lifts the main-thread policy so getRegionList, called from onCreate, can run
        // its blocking network call on the UI thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        // A stored version that differs from the current one ends the saved session; for example,
        // stored "1.0" against app "1.1" sets isLogin to false, so the user must log in again.
        String appVersion = Constant.getV();
        String cacheVersion = SpUtils.getString("cacheVersion", "");
        if (TextUtils.isEmpty(cacheVersion)) {
            SpUtils.setString("cacheVersion", appVersion);
            cacheVersion = appVersion;
        }
        boolean isLogin = SpUtils.getBoolean("isLogin", false);
        if (!appVersion.equals(cacheVersion)) {
            SpUtils.setString("cacheVersion", appVersion);
            SpUtils.setBoolean("isLogin", false);
            isLogin = false;
        }
        bLogin = (Button) findViewById(R.id.blogin);
        cusProgressDialog = new CusProgressDialog(this, "");
        this.userId = SpUtils.getString("userId", "");
        // 判断是否已登录，已登录且保存了用户账号则跳转到主页
        if (isLogin && !MyUtils.isEmptyString(this.userId)) {
            startActivity(new Intent(LoginActivity.this, FragmentTabs.class));
            finish();
        } else {
            this.autho = SpUtils.getString("autho", "");
            initView();
            // This must run after initView, because setCurrentRegion writes to te_location, which
            // initView assigns.
            getRegionList();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Builds a person.get request from the region and sid stored by setCurrentRegion and the
     * personId stored by doLogin, then stores the profile and forwards to the authorization
     * screen.
     */
    private void initData() {
        final String region = SpUtils.getString("region", "");
        final String sid = SpUtils.getString("sidTopUid", "");
        String token = TokenManager.getToken(sid, region);
        final String uid = SpUtils.getString("personId", "");
        int tid = SpUtils.getInt("tid", 0);
        String fields = "*";
        String method = "person.get";
        String param = "&pid=" + uid + "&fields=" + fields;
        OkHttpUtils.get().url(Constant.createUrl(String.valueOf(tid), sid, method, token) + param)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                bLogin.setEnabled(true);
                Toast.makeText(LoginActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                PersonGetData personGetData = GsonUtils.parseJSON(response, PersonGetData.class);
                String code = personGetData.getCode();
                // Code "1" stores the profile fields. FLAG_ACTIVITY_FORWARD_RESULT passes
                // AuthorizationActivity's result back to whoever started this activity, and finish
                // removes the login screen.
                if (code.equals("1")) {
                    String name = personGetData.getBody().getName();
                    String user_id = personGetData.getBody().getId();
                    String avatar = personGetData.getBody().getAvatar();
                    String adminorgnos = personGetData.getBody().getOrgno();
                    SpUtils.setString("id", user_id);
                    SpUtils.setString("adminorgnos", adminorgnos);
                    SpUtils.setString("userName", name);
                    SpUtils.setString("avatar", avatar);
                    Intent intent = new Intent(LoginActivity.this, AuthorizationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.putExtra("clientappid", clientappid);
                    intent.putExtra("packagename", packagename);
                    startActivity(intent);

                    finish();
                } else if (code.equals("1101")) {

                } else if (code.equals("44") || code.equals("45")) {
                    Toast.makeText(LoginActivity.this, "token已失效...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    String msg = personGetData.getMsg();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("update", "update");
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /*
     * 获取当前选中区域
     */
    private void getDefRegionNo() {
        // Prefers the city code the user last confirmed in the dialog; otherwise it takes the
        // first region's code, which needs a non-empty regionList because get(0) throws on an
        // empty list.
        String favCityCode = SpUtils.getString("favCityCode", "");
        if (!TextUtils.isEmpty(favCityCode)) {
            setCurrentRegion(favCityCode);
        } else {
            String citycode = regionList.get(0).getSetting().getCitycode();
            setCurrentRegion(citycode);
        }
    }

    /**
     * Does a linear search for the region whose city code matches cityCid, falling back to index
     * 0. For example, an unmatched code among three regions gives n = 0. With an empty list
     * nothing is written and te_location's tag stays null.
     */
    private void setCurrentRegion(String cityCid) {
        if (regionList.size() > 0) {
            String region = "";
            int n = -1;
            for (int i = 0; i < regionList.size(); i++) {
                if (i == 0) {
                    region = regionList.get(i).getName();
                    n = i;
                }
                String citycode = regionList.get(i).getSetting().getCitycode();
                if (cityCid.equals(citycode)) {
                    region = regionList.get(i).getName();
                    n = i;
                    break;
                }
            }
            // Every per-region setting the other requests read (city code, region name, service
            // URL, sid, app store sid, file service, home page, portal sid) is taken from the same
            // index n.
            SpUtils.setString("cityCode", regionList.get(n).getSetting().getCitycode());
            String sidTopUid = regionList.get(n).getSid();
            SpUtils.setString("region", regionList.get(n).getName());
            SpUtils.setString("serviceUrl", regionList.get(n).getServiceurl());
            SpUtils.setString("sidTopUid", sidTopUid);
            SpUtils.setInt("sidAppstore", regionList.get(n).getSetting().getAppstoresid());
            String filesvc = regionList.get(n).getSetting().getFilesvc();
            // The file service base is normalised to end in a slash, so "host/files" is stored as
            // "host/files/" and a value that already ends in a slash is stored unchanged.
            if (filesvc.endsWith("/")) {
                SpUtils.setString("filesvc", filesvc);
            } else {
                SpUtils.setString("filesvc", filesvc + "/");
            }
            SpUtils.setString("homeUrl", regionList.get(n).getSetting().getHomepage());
            SpUtils.setInt("portalsid", regionList.get(n).getSetting().getPortalsid());
            this.te_location.setText(region);
            // The tag holds the selected index; listdialog uses it to preselect an item and treats
            // a null tag as "no region loaded yet".
            this.te_location.setTag(n);
        }

    }

    private void initView() {
        // The account id is read again so the user field is prefilled with the last successful
        // login.
        this.userId = SpUtils.getString("userId", "");
        switServe = (AutoRelativeLayout) findViewById(R.id.switserve);
        switServe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listdialog();
            }
        });

        // 服务
        te_location = (TextView) findViewById(R.id.te_location);
        // Underlines the region label, which sits inside the clickable switServe layout that opens
        // the server dialog.
        te_location.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        edLoginpassword = (EditText) findViewById(R.id.ed_loginpassword);
        edLoginUser = (EditText) findViewById(R.id.ed_loginUser);
        edLoginUser.setText(this.userId);
        imgPassword = (ImageView) findViewById(R.id.img_password);
        imgUser = (ImageView) findViewById(R.id.img_user);
        // Focus changes only swap the field icons between highlighted and default images.
        edLoginUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    imgUser.setImageResource(R.mipmap.login_user_click);
                } else {
                    imgUser.setImageResource(R.mipmap.login_user_default);
                    // 此处为失去焦点时的处理内容
                }
            }
        });

        edLoginpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    imgPassword.setImageResource(R.mipmap.login_password_click);
                } else {
                    imgPassword.setImageResource(R.mipmap.login_password_default);
                    // 此处为失去焦点时的处理内容
                }
            }
        });
    }

    private void listdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setIcon(R.mipmap.img_login);
        builder.setTitle("选择服务器");
        // The labels array is built before the tag check, so it reflects whatever environmentList
        // holds at the time of the click.
        int size = environmentList.size();
        String[] arrayEnvi = environmentList.toArray(new String[size]);
        // With no selected index the dialog cannot preselect an item, so regions are fetched again
        // and no dialog is shown.
        if (te_location.getTag() == null) {
            // 区域未获取到，重新获取
            getRegionList();
            return;
        }
        int idx = (int) te_location.getTag();
        whichchoose = idx;
        builder.setSingleChoiceItems(arrayEnvi, idx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                whichchoose = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // whichchoose indexes regionList directly, which relies on regionList being in the
                // same order as the labels. A region with a null city code shows a
                // not-yet-available message and changes nothing.
                String citycode = regionList.get(whichchoose).getSetting().getCitycode();
                if (citycode == null) {
                    Toast.makeText(LoginActivity.this, "暂未开通", Toast.LENGTH_SHORT).show();
                } else {
                    te_location.setText(regionList.get(whichchoose).getName());
                    te_location.setTag(whichchoose);
                    // setCurrentRegion searches again by city code, so if two regions shared a
                    // code the first one in the list would win. Saving favCityCode makes
                    // getDefRegionNo pick this region next time.
                    setCurrentRegion(citycode);
                    SpUtils.setString("favCityCode", citycode);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /*
     * 获取多个服务器的区域
     */
    private void getRegionList() {
        String urlPort = "https://open.portal.example/global/api/region.list?appid=YOUR_PORTAL_APP_ID";
        // The 5-second read timeout limits how long this synchronous call can block the UI thread
        // while it waits for the response.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder().url(urlPort).get().build();
        Call call = client.newCall(request);
        try {
            cusProgressDialog.getLoadingDialog().dismiss();
            // execute blocks the calling thread; here that is the main thread, which the
            // StrictMode policy in onCreate allows.
            Response response = call.execute();
            String result = response.body().string();
            acquirePortData acquirePortData = GsonUtils.parseJSON(result, acquirePortData.class);
            String code = acquirePortData.getCode();
            String msg = acquirePortData.getMsg();
            // The body is parsed a second time with org.json only to collect the region names for
            // the dialog labels.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject body = jsonObject.getJSONObject("body");
            JSONArray regionlist = body.getJSONArray("regionlist");
            environmentList.clear();
            for (int i = 0; i < regionlist.length(); i++) {
                JSONObject infoJsonObj = regionlist.getJSONObject(i);
                environmentList.add(infoJsonObj.getString("name"));
            }
            if (code.equals("1")) {
                this.regionList = acquirePortData.getBody().getRegionlist();
                // The default region is applied only while not logged in; otherwise regionList is
                // stored but te_location keeps no text and no tag.
                boolean isLogin = SpUtils.getBoolean("isLogin", false);
                if (!isLogin) {
                    getDefRegionNo();
                }
            } else {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            // Increments the tid counter, starting it at 1 from an unset 0; for example, 5 becomes
            // 6. It runs whatever the response code is, but not when an exception is caught.
            if (SpUtils.getInt("tid", 0) == 0) {
                SpUtils.setInt("tid", 1);
            } else {
                int i = SpUtils.getInt("tid", 0) + 1;
                SpUtils.setInt("tid", i);
            }
        } catch (IOException e) {
            cusProgressDialog.getLoadingDialog().dismiss();
            e.printStackTrace();
        } catch (JSONException e) {
            cusProgressDialog.getLoadingDialog().dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Bound to the login button from the layout. An empty region label means no region has been
     * applied yet, so regions are fetched instead of logging in.
     */
    public void btn_login(View v) {
        String loc = te_location.getText().toString();
        if (TextUtils.isEmpty(loc)) {
            // 重新获取区域
            getRegionList();
        } else {
            // The button is disabled to stop repeat submissions; each validation failure turns it
            // back on.
            bLogin.setEnabled(false);
            String userPassword = edLoginpassword.getText().toString();
            String loginUser = edLoginUser.getText().toString();
            if (TextUtils.isEmpty(loginUser)) {
                Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                bLogin.setEnabled(true);
            } else if (TextUtils.isEmpty(userPassword)) {
                Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                bLogin.setEnabled(true);
            } else {
                final String region = SpUtils.getString("region", "");
                final String sid = SpUtils.getString("sidTopUid", "");
                String token = TokenManager.getToken(sid, region);
                // doLogin runs only when TokenManager returns a non-empty token for the stored sid
                // and region.
                if (!TextUtils.isEmpty(token)) {
                    doLogin(token, loginUser, userPassword);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing autho means a later launch goes to the main tabs unless the value is stored
        // again.
        SpUtils.setString("autho", "");
    }

    /**
     * URL-encodes a query value as UTF-8; for example, "a b&c" becomes "a+b%26c". UTF-8 is
     * required on every Java platform, so the raw-value fallback is not reached in practice.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 用户验证
    private void doLogin(String token, final String fname, String passWord) {
        // The loading dialog is dismissed on every outcome below except response codes that leave
        // it open.
        cusProgressDialog.getLoadingDialog().show();
        String tid = SpUtils.getInt("tid", 0) + "";
        String method = "uid.authenticate";
        // The account name is URL-encoded and the password is passed through MD5.hex_md5 before
        // both are appended to the uid.authenticate URL.
        String param = "&uid=" + encodeQueryValue(fname) + "&pwd=" + MD5.hex_md5(passWord) + "&appid=YOUR_APP_ID";
        final String sid = SpUtils.getString("sidTopUid", "");
        OkHttpUtils.get()
                .url(Constant.createUrl(tid, sid, method, token) + param)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                bLogin.setEnabled(true);
                cusProgressDialog.getLoadingDialog().dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);

                    String msg = object.getString("msg");
                    // The tid counter is bumped for each response whose "msg" field parses, before
                    // the code is examined; if "msg" is missing, the JSONException path skips the
                    // bump.
                    if (SpUtils.getInt("tid", 0) == 0) {
                        SpUtils.setInt("tid", 1);
                    } else {
                        int i = SpUtils.getInt("tid", 0) + 1;
                        SpUtils.setInt("tid", i);
                    }
                    int code = object.getInt("code");
                    // Code 7 is reported as a phone clock problem, and the button is re-enabled so
                    // the user can retry.
                    if (code == 7) {
                        Toast.makeText(LoginActivity.this, "请检查手机时间是否设置正常...", Toast
                                .LENGTH_SHORT).show();
                        bLogin.setEnabled(true);
                        cusProgressDialog.getLoadingDialog().dismiss();
                    } else if (code == 1) {
                        // On success the session flag, account, person id, operator name, login
                        // time and the current time in milliseconds are stored; onCreate checks
                        // isLogin and userId on the next launch to skip this screen.
                        SpUtils.setBoolean("isLogin", true);
                        SpUtils.setString("userId", fname);
                        JSONObject body = object.getJSONObject("body");
                        SpUtils.setString("personId", body.getString("personid"));
                        UMGameAgent.onProfileSignIn(body.getString("personid"));
                        SpUtils.setString("opName", body.getString("opname"));
                        String time = Constant.getTime();
                        SpUtils.setString("logintime", time);
                        long mLastActionTime = System.currentTimeMillis();
                        SpUtils.setLong("mLastActionTime", mLastActionTime);
                        cusProgressDialog.getLoadingDialog().dismiss();
                        // With no authorization request pending the user goes to the main tabs;
                        // otherwise the caller's extras are captured and initData continues the
                        // flow.
                        if (TextUtils.isEmpty(autho)) {
                            startActivity(new Intent(LoginActivity.this, FragmentTabs.class));
                            finish();
                        } else {
                            Intent intent = getIntent();
                            clientappid = intent.getStringExtra("clientappid");
                            packagename = intent.getStringExtra("packagename");
                            initData();
                        }
                    } else if (code == 44 || code == 45) {
                        bLogin.setEnabled(true);
                        Toast.makeText(LoginActivity.this, "登陆失败（无效签名）", Toast
                                .LENGTH_SHORT).show();
                        cusProgressDialog.getLoadingDialog().dismiss();
                    } else {
                        bLogin.setEnabled(true);
                        cusProgressDialog.getLoadingDialog().dismiss();
                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    bLogin.setEnabled(true);
                    cusProgressDialog.getLoadingDialog().dismiss();
                }

            }
        });

    }


}
