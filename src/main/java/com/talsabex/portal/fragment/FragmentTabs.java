/*
 * Main screen shown after login. It first asks the server whether the login has expired, and
 * either sends the user back to login or builds the drawer and five tabs. It then loads the
 * profile, gets an IM token, connects, and checks for a newer app version. It also supplies user
 * and group display data to the IM SDK from a preference cache, fetching from the server when an
 * entry is missing. The upgrade flow runs in order: dialog, storage permission, doDownload,
 * DownAPKTask, showProgress, then doInstall. These steps share url, mNewVersion, mFileLength and
 * the dialog widgets through fields.
 */
package com.talsabex.portal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ikidou.fragmentBackHandler.BackHandledFragment;
import com.talsabex.portal.AboutActivity;
import com.talsabex.portal.NewTaskActivity;
import com.talsabex.portal.PersonActivity;
import com.talsabex.portal.model.Friend;
import com.talsabex.portal.model.GroupInfos;
import com.talsabex.portal.model.Groups;
import com.talsabex.portal.model.IMUserInfos;
import com.talsabex.portal.model.PersonGetData;
import com.talsabex.portal.settingActivity;
import com.talsabex.portal.utils.ChatPreference;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.MyUtils;
import com.talsabex.portal.utils.PreferenceUtils;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.portal.widget.TitlePopWindow;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer menu listener and the click handler for the header and title views. It is
 * also registered with RongIM as the source of user and group display info, looked up by id.
 */
public class FragmentTabs extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

    private FragmentTabHost mTabHost;
    /**
     * Assigned once the login check returns. The home tab itself is built by FragmentTabHost from
     * the class, not from this instance.
     */
    private HomeFragmnt mhomeFragmnt;
    private Context context;
    DrawerLayout drawer;
    NavigationView navigationView;
    private View headview;
    private TextView tv_title2;
    private boolean isBackPressed;
    /**
     * Session id read from the "sidTopUid" preference in onCreate. Together with tokenTopUid it
     * builds the signed URLs for the login check and the person lookup.
     */
    private String sid;
    private String name;
    /**
     * Copied from preferences only after the IM connection succeeds.
     */
    private String adminorgnos;
    /**
     * Profile avatar from person.get. It is replaced by a generated default when empty or not
     * http(s), and the result is sent, URL-encoded, with the IM token request.
     */
    private String avatar;
    /**
     * Server id of the signed-in person, set by initData's callback and read by acquireToken.
     */
    private String user_id;
    private String userId;
    /**
     * Token derived in onCreate from the session id and the stored region.
     */
    private String tokenTopUid;
    private View laTitle;
    private ImageView imgAdd;
    private ImageView imgNewtask;
    private TextView fist_title;
    private AutoLinearLayout location;
    private AutoLinearLayout lotask;
    /**
     * Created on the first tap of the location control and reused afterwards. Its broadcast
     * receiver is unregistered in onDestroy.
     */
    private TitlePopWindow titlePopWindow;
    private CircleImageView icon_avatar;
    /**
     * Sent with the login-expiry check, so it must be read before requestOverTime runs.
     */
    private String logintime;
    private final String mPageName = "FragmentTabs";

    /**
     * Content length of the APK being downloaded. It is written on the background thread and read
     * in onProgressUpdate to turn byte counts into percentages; 0 means no length is known yet.
     */
    private int mFileLength;
    /**
     * The download loop stops as soon as this dialog is no longer showing, so dismissing it also
     * ends a running download.
     */
    private Dialog dlgUpgrade;
    /**
     * Version offered by the server; while it is empty showUpgradeDlg does nothing.
     */
    private String mNewVersion = "";
    /**
     * Download address from the version response, used once storage permission is granted.
     */
    private String url;
    private Button btnInstall;
    private Button btnDownload;
    private SeekBar pb2;
    /**
     * Used only when nothing is stored yet under the user-info preference key.
     */
    IMUserInfos imUserInfos = new IMUserInfos();
    /**
     * Used only when nothing is stored yet under the group-info preference key.
     */
    GroupInfos imGroupInfos = new GroupInfos();
    private TextView teName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.fragment_tabs);
        // Share fields are declared near the end of the class; this assignment gives them their
        // value for the activity's lifetime.
        mShareAPI = UMShareAPI.get(this);
        // Choosing one of the four platforms on the share board builds a link share with a fixed
        // title, thumbnail and description. It sends it to just that platform and reports the
        // outcome to umShareListener.
        mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMWeb web = new UMWeb("https://www.baidu.com/");
                web.setTitle("分享标题");
                web.setThumb(new UMImage(FragmentTabs.this, "https://www.baidu.com/img/bd_logo1.png"));
                web.setDescription("11111");
                new ShareAction(FragmentTabs.this)
                        .withMedia(web)
                        .setPlatform(share_media).setCallback(umShareListener).share();
            }
        });

        logintime = SpUtils.getString("logintime","");
        String region = SpUtils.getString("region", "");
        // The token and sid both come from the same stored session id, so they stay consistent for
        // the signed URLs.
        tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid",""), region);
        sid = SpUtils.getString("sidTopUid","");
        // After registration the IM SDK calls getUserInfo and getGroupInfo whenever it needs a
        // name or portrait.
        RongIM.setUserInfoProvider(this, false);
        RongIM.setGroupInfoProvider(this,false);
        // Views, tabs, profile, IM connection and version check all wait for this check's
        // callback, so nothing below it may touch those views.
        requestOverTime();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session tracking are paired: started here and ended in onPause in mirror order.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
    }


    //    检查登录是否过期
    private void requestOverTime() {
        // The uid sent here comes from the "userId" preference, while the profile lookup uses
        // "personId".
        String userName = SpUtils.getString("userId", "");
        String queryUrl = "&uid="+userName+"&logintime=" + logintime;
        OkHttpUtils
                .get()
                .url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid",0)),
                        sid,"loginexpired.check",tokenTopUid)+queryUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        FragmentTabs.this.init();
                        FragmentTabs.this.mhomeFragmnt = new HomeFragmnt();
                        acquirevVrsion();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // getInt throws when "code" is missing, which reaches the catch below
                            // and is handled like a network failure.
                            int code = jsonObj.getInt("code");
                            // Code 1 means the session is still valid.
                            if (code == 1) {
                                FragmentTabs.this.init();
                                FragmentTabs.this.mhomeFragmnt = new HomeFragmnt();
                                acquirevVrsion();
                            } else {
                                // Any other code clears the login flag and stored org number, then
                                // opens login and finishes this activity so back cannot return
                                // here.
                                Intent loginIntent = new Intent(FragmentTabs.this, LoginActivity.class);
                                SpUtils.setBoolean("isLogin",false);
                                SpUtils.setString("adminorgnos","");
                                startActivity(loginIntent);
                                FragmentTabs.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An answer that can't be read counts as no answer.
                            onError(null, e, id);
                        }

                    }
                });

    }


    /*获取个人信息*/
    private void initData() {

        // Looks up the person by the stored "personId".
        String userId = SpUtils.getString("personId","");
        String queryUrl = "&pid="+userId + "&fields=*";
        OkHttpUtils
                .get()
                .url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid",0)),
                        sid,"person.get",tokenTopUid)+queryUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        final PersonGetData personGetData = GsonUtils.parseJSON(response, PersonGetData.class);
                        String code = personGetData.getCode();
                        if (code.equals("1")) {
                            PersonGetData.BodyBean body = personGetData.getBody();
                            name = body.getName();
                            // These fields must be set before acquireToken below, which builds its
                            // request from user_id, name and avatar.
                            FragmentTabs.this.user_id = body.getId();
                            FragmentTabs.this.avatar = body.getAvatar();
                            String adminorgnos = body.getOrgno();
                            String gender = body.getGender();
                            String email = body.getEmail();
                            String linkop = body.getLinkop();
                            String mobile = body.getMobile();
                            String orgname = body.getOrgname();
                            String address = body.getAddress();
                            // Profile fields are saved for other screens. The avatar is saved
                            // before the default substitution, so an empty avatar stays empty in
                            // preferences.
                            SpUtils.setString("id", user_id);
                            SpUtils.setString("adminorgnos", adminorgnos);
                            SpUtils.setString("userName", name);
                            SpUtils.setString("linkop", linkop);
                            SpUtils.setString("avatar",avatar);
                            SpUtils.setString("gender", gender);
                            SpUtils.setString("email", email);
                            SpUtils.setString("mobile", mobile);
                            SpUtils.setString("orgname", orgname);
                            SpUtils.setString("address", address);
                            // For example, an empty avatar or "img/a.png" fails the http(s) test
                            // and is replaced by an avatar generated from the name and id.
                            if (TextUtils.isEmpty(avatar) || !(avatar.startsWith("http://") || avatar.startsWith("https://"))) {
                                avatar = RongGenerate.generateDefaultAvatar(context, name, user_id);
                            }
                            Glide.with(getApplicationContext())
                                    .load(avatar)
                                    .into(icon_avatar);
                            teName.setText(name);
                            // Called only here, so the IM token request always follows a
                            // successful profile load.
                            acquireToken();

                        } else if (code.equals("1101")) {
                        } else if (code.equals("44") || code.equals("45")) {
                            Toast.makeText(FragmentTabs.this, "token已失效...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FragmentTabs.this, personGetData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void init() {
        // Must run before initData's callback, which writes to icon_avatar and teName. It calls
        // initData itself once those views are found.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The header is inflated into the drawer, and its rows are routed to onClick by id.
        headview = navigationView.inflateHeaderView(R.layout.header_layout);
        AutoRelativeLayout reLacount = (AutoRelativeLayout) headview.findViewById(R.id.relacount);
        reLacount.setOnClickListener(this);
        AutoRelativeLayout setting = (AutoRelativeLayout) headview.findViewById(R.id.Setting);
        setting.setOnClickListener(this);
        icon_avatar = (CircleImageView) headview.findViewById(R.id.icon_avatar);
        AutoRelativeLayout relacontactUs = (AutoRelativeLayout) headview.findViewById(R.id.relacontactUs);
        relacontactUs.setOnClickListener(this);
        AutoRelativeLayout relaSetting = (AutoRelativeLayout) headview.findViewById(R.id.relaSetting);
        relaSetting.setOnClickListener(this);
        teName = (TextView) headview.findViewById(R.id.te_name);

        laTitle =  findViewById(R.id.la_title);
        ImageView img_logo = (ImageView) laTitle.findViewById(R.id.img_logo);
        img_logo.setOnClickListener(this);
        imgAdd = (ImageView) laTitle.findViewById(R.id.img_add);
        imgNewtask = (ImageView) laTitle.findViewById(R.id.img_newtask);
        fist_title = (TextView) laTitle.findViewById(R.id.fist_title);
        location = (AutoLinearLayout)laTitle.findViewById(R.id.location);
        lotask = (AutoLinearLayout)laTitle.findViewById(R.id.lotask);
        // 首页--定位
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titlePopWindow == null) {
                    // The popup is built on the first tap and kept; later taps call
                    // showPopupWindow on the same instance.
                    titlePopWindow = new TitlePopWindow((Activity) context, imgAdd);
                } else {
                    titlePopWindow.showPopupWindow();
                }
            }
        });
        // 任务--新建
        lotask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FragmentTabs.this, NewTaskActivity.class);
                // Request code 1; the result comes back through onActivityResult, which forwards
                // it to the fragment of the current tab.
                startActivityForResult(intent, 1);
            }
        });


        // FragmentTabHost has to be set up with the fragment manager and content container before
        // any addTab call.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        initData();

        // Four indicators reuse the home_main layout and are relabelled below; the message tab
        // uses tab_chats.
        View Firstpage = getLayoutInflater().inflate(R.layout.home_main, null);
        View Rim = getLayoutInflater().inflate(R.layout.home_main, null);
        View Myhandle = getLayoutInflater().inflate(R.layout.home_main, null);
        View Mission = getLayoutInflater().inflate(R.layout.home_main, null);
        View More = getLayoutInflater().inflate(R.layout.tab_chats, null);
        // Tabs are added in this order: home, messages, contacts, tasks, apps. Each tag also
        // becomes the title text when its tab is selected.
        mTabHost.addTab(mTabHost.newTabSpec("首页").setIndicator(Firstpage),
                HomeFragmnt.class, null);
        ImageView Rim_imag = (ImageView) Rim.findViewById(R.id.imageView1);
        TextView Rim_text = (TextView) Rim.findViewById(R.id.textView1);
        Rim_imag.setImageResource(R.drawable.albums);
        mTabHost.addTab(mTabHost.newTabSpec("消息").setIndicator(More),
                ConListFragment.class, null);
        // The contacts indicator is relabelled after the messages tab is added, but still before
        // its own addTab.
        Rim_text.setText("通讯录");

        mTabHost.addTab(mTabHost.newTabSpec("通讯录").setIndicator(Rim),
                AddressBookFragment.class, null);
        ImageView Mission_imag = (ImageView) Mission.findViewById(R.id.imageView1);
        TextView Mission_text = (TextView) Mission.findViewById(R.id.textView1);

        Rim_imag.setImageResource(R.drawable.albums);
        Mission_text.setText("任务");
        Mission_imag.setImageResource(R.drawable.misson_selector);
        mTabHost.addTab(mTabHost.newTabSpec("任务").setIndicator(Mission),
                MissionFragment.class, null);
        ImageView Myhandle_imag = (ImageView) Myhandle.findViewById(R.id.imageView1);
        TextView Myhandle_text = (TextView) Myhandle.findViewById(R.id.textView1);

        Myhandle_imag.setImageResource(R.drawable.songs);
        Myhandle_text.setText("应用");
        mTabHost.addTab(mTabHost.newTabSpec("应用").setIndicator(Myhandle),
                MyFragment.class, null);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Only the task tab swaps the location control for the new-task control; every
                // other tab shows location.
                if (tabId.equals("任务")) {
                    location.setVisibility(View.GONE);
                    lotask.setVisibility(View.VISIBLE);
                } else {
                    lotask.setVisibility(View.GONE);
                    location.setVisibility(View.VISIBLE);
                }
                // The tab tag itself becomes the visible title.
                fist_title.setText(tabId);
            }
        });
    }

    // 融云IM
    private void connectRong() {
        // Uses the token saved by acquireToken, or one stored earlier if that request failed.
        String rongToken  =SpUtils.getString("rongToken","");
        RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.e("FragmentTabs","——onTokenIncorrect—-");
            }

            @Override
            public void onSuccess(String userid) {
                Log.e("FragmentTabs","——onSuccess—-"+userid);
                // The IM callbacks only log, except that success copies the stored org number into
                // this activity.
                FragmentTabs.this.adminorgnos = SpUtils.getString("adminorgnos", "");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("FragmentTabs","——onError—-"+errorCode);
            }
        });
    }

    private void acquireToken() {

        // Name and avatar are URL-encoded because they may contain spaces or non-ASCII text; the
        // id is sent as is.
        String produceTokenUrl = "&user_id="+user_id+"&name="+Uri.encode(name)+"&portraitUri="+Uri.encode(avatar);
        OkHttpUtils
                .post()
                .url(Constant.createUrl("ctc.getrctoken")+produceTokenUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        connectRong();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject bodyJosn = jsonObj.getJSONObject("body");
                            String token = bodyJosn.getString("token");
                            // Saved before connecting, because connectRong reads the token from
                            // preferences rather than taking it as an argument.
                            SpUtils.setString("rongToken",token);
                            connectRong();
                        } catch (JSONException e) {
                            // A response without body.token leaves the stored token unchanged and
                            // starts no connection.
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // mTabHost is null until the login check returns and init runs; back then simply finishes.
        Fragment fragment = mTabHost == null ? null
                : getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        // The current tab's fragment, found by its tab tag, may consume the back press. Otherwise
        // the activity finishes.
        if (fragment instanceof BackHandledFragment && ((BackHandledFragment) fragment).interceptBackPressed()) {
            return;
        }
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup exists only if the location control was tapped.
        if (titlePopWindow != null) {
            titlePopWindow.unregisterBoradcastReceiver();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        String toast = "";

        if (toast != null) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_logo:
                drawer.openDrawer(GravityCompat.START);
                drawer.openDrawer(navigationView);
                break;
            case R.id.Setting:
                Intent setingIntent = new Intent(this, settingActivity.class);
                startActivity(setingIntent);
                break;
            // Signing out clears the login flag, sets the switch flag, and logs out of IM. It ends
            // the analytics profile and finishes so back cannot return.
            case R.id.relacount:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                SpUtils.setBoolean("isLogin",false);
                SpUtils.setBoolean("isSwitch",true);
                RongIMClient.getInstance().logout();
                startActivity(loginIntent);
                UMGameAgent.onProfileSignOff();
                finish();
                break;
            case R.id.relaSetting:
                Intent AboutIntent = new Intent(this, AboutActivity.class);
                startActivity(AboutIntent);
                break;
            case R.id.relacontactUs:
                Intent peronIntent = new Intent(this, PersonActivity.class);
                startActivity(peronIntent);
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs activity results to complete its platform authorization and share
        // flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are forwarded to the fragment of the current tab.
        if ( data != null) {
            String tag = mTabHost.getCurrentTabTag();  //  ----   获取当前选中的tab的tag
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            fragment.onActivityResult(requestCode,resultCode,data);
        }
    }
    /********************************
     * IM版本更新
     ****************************************/
    private void acquirevVrsion() {

        String aaquirePort = "http://open.portal.example/global/api/im.app.version?appid=YOUR_APP_ID&platform=ANDROID&orgno=XMGLJ\n" ;
        OkHttpUtils
                .post()
                .url(aaquirePort)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject bodyJosn = jsonObj.getJSONObject("body");
                            // A missing "body" or "code" throws first and drops the whole
                            // response, so no dialog appears.
                            int code = jsonObj.getInt("code");
                            if(code == 1)
                            {
                                // Its value is unused, but a response without "appid" throws here
                                // and skips the update.
                                bodyJosn.getString("appid");
                                mNewVersion = bodyJosn.getString("version");
                                // The dialog opens only when versionCompare reports the server
                                // version above the installed one. For example, if 1.2.0 is
                                // offered against 1.1.5, downurl is read and the dialog is shown.
                                if(MyUtils.versionCompare(mNewVersion, getV())>0)
                                {
                                    url = bodyJosn.getString("downurl");
                                    showUpgradeDlg(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    //获取软件版本号
    private String getV() {
        // Fallback returned when the package lookup fails.
        String mVersionName ="1.0.0.0";
        try{
            PackageManager mgr = getPackageManager();
            PackageInfo info = mgr.getPackageInfo(getPackageName(), 0);
            mVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 出现异常，默认返回
        }
        return mVersionName;
    }

    //显示版本更新对话框
    private void showUpgradeDlg(String url) {
        if(!("".equals(mNewVersion))){
            try{
                // Any earlier dialog is dismissed and dropped so only one exists, and the download
                // loop checks the newest one.
                if(null!=dlgUpgrade){
                    dlgUpgrade.dismiss();
                }
            }
            catch (Exception e){}
            finally{dlgUpgrade = null;}
            dlgUpgrade = new Dialog(this, R.style.Translucent_NoTitle);
            // Neither an outside touch nor back closes the dialog; only the cancel and install
            // buttons dismiss it.
            dlgUpgrade.setCanceledOnTouchOutside(false);

            dlgUpgrade.setCancelable(false);

            dlgUpgrade.setContentView(R.layout.dialog_download_main);
            tv_title2 = (TextView) dlgUpgrade.findViewById(io.rong.imkit.R.id.tv_title);
            TextView tv_version = (TextView) dlgUpgrade.findViewById(R.id.tv_version);
            tv_version.setText("版本更新 ("+mNewVersion+")");

            // 进度条是个seekbar，让其无法拖动改变进度
            pb2 =(SeekBar) dlgUpgrade.findViewById(R.id.progressBar);
            pb2.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            btnInstall = (Button) dlgUpgrade.findViewById(R.id.bt_install);
            btnDownload = (Button) dlgUpgrade.findViewById(R.id.bt_download);

            dlgUpgrade.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also stops a running download, because the loop checks isShowing
                    // on each read.
                    dlgUpgrade.dismiss();
                }
            });
            dlgUpgrade.findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storage permission is requested first; the download itself starts only in
                    // permissionListener.onSucceed.
                    AndPermission.with(FragmentTabs.this)
                            .requestCode(REQUEST_CODE_PERMISSION_MULTI)
                            .permission(Permission.STORAGE)
                            .callback(permissionListener)
                            .rationale(new RationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                    // Shown when the system asks for an explanation before
                                    // prompting again.
                                    AndPermission.rationaleDialog(FragmentTabs.this, rationale).show();
                                }
                            })
                            .start();

                }
            });
            dlgUpgrade.findViewById(R.id.bt_install).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // doInstall checks the saved package before opening the installer.
                    dlgUpgrade.dismiss();
                    doInstall();
                }
            });
            dlgUpgrade.show();
        }
    }

    //执行下载动作
    private boolean doDownload(String versionUrl) {
        // Returns true only when a download task was started. It returns false when a saved APK is
        // installed directly or there is no network, and the caller then dismisses the dialog.
        boolean rel = false;
        //判断sd中是否已保存要升级的apk
        String apkVer = MyUtils.getApkFileVersion(this, Constant.APKPATH);
        // A saved APK is reused when its version is at least both the installed and the offered
        // version. For example, with 1.1 installed and 1.2 offered, a saved 1.2 installs at once
        // while a saved 1.1 triggers a new download.
        if(MyUtils.versionCompare(apkVer, getV())>=0
                &&MyUtils.versionCompare(apkVer, mNewVersion)>=0)
        {
            //执行安装
            doInstall();
        }
        else{
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getActiveNetworkInfo();
            // No active network of any kind, so no download is started.
            if (mobNetInfo == null) {
                Toast.makeText(this, "网络没连接！", Toast.LENGTH_SHORT).show();
            }
            else{
                SpUtils.setBoolean("isLogin", true);
                // Runs in the background; progress and the final status reach the dialog through
                // showProgress.
                new DownAPKTask().execute(versionUrl);
                Toast.makeText(this, "开始下载新版本！", Toast.LENGTH_SHORT).show();
                rel = true;
            }
        }
        return rel;
    }

    /**
     * Called from getGroupInfo on a cache miss. The result is stored rather than returned, so the
     * SDK finds the group on a later lookup.
     */
    public void refreshGroupInfo(String groupId) {
        String queryUrl = "&id=" + groupId;
        OkHttpUtils
                .get()
                .url(Constant.createUrl("ctc.group.get")+queryUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String code = jsonObj.getString("code");
                            // Unlike the person lookup, the code is read as a string straight from
                            // the JSON.
                            if(code.equals("1")){
                                JSONObject bodyJsons = jsonObj.getJSONObject("body");
                                JSONObject groups = bodyJsons.getJSONObject("group");
                                String group_id = groups.getString("id");
                                String name = groups.getString("name");
                                // A group missing any of the three fields throws here and nothing
                                // is stored.
                                String avatar_url = groups.getString("avatar_url");

                                Groups groupsSql = new Groups(group_id, name, avatar_url);
                                // Adds to what is stored, which earlier sessions may have filled.
                                GroupInfos stored = PreferenceUtils.getPreference().getObject(ChatPreference.KEY_IM_GROUPINFO, GroupInfos.class);
                                if (stored != null) {
                                    imGroupInfos = stored;
                                }
                                imGroupInfos.results.put(group_id, groupsSql);
                                PreferenceUtils.getPreference().setObject(ChatPreference.KEY_IM_GROUPINFO, imGroupInfos);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**** 获取个人信息****/
    public void refreshUserInfo(String userId) {
        // Builds its own token and sid from current preferences instead of the activity's fields.
        String region = SpUtils.getString("region","");
        String tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid",""), region);
        String sid = SpUtils.getString("sidTopUid","");
        String queryUrl = "&pid="+userId + "&fields=*";
        OkHttpUtils
                .get()
                .url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid",0)),
                        sid,"person.get",tokenTopUid)+queryUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        PersonGetData personGetData = GsonUtils.parseJSON(response, PersonGetData.class);
                        // Any code other than "1" is ignored silently.
                        if(personGetData.getCode().equals("1")){
                            PersonGetData.BodyBean body = personGetData.getBody();
                            String name = body.getName();
                            String user_id = body.getId();
                            String avatar = body.getAvatar();
                            Friend friendSql = new Friend(user_id, name, avatar);
                            // Adds to what is stored, which earlier sessions may have filled.
                            IMUserInfos stored = PreferenceUtils.getPreference().getObject(ChatPreference.KEY_IM_USERINFO, IMUserInfos.class);
                            if (stored != null) {
                                imUserInfos = stored;
                            }
                            imUserInfos.results.put(user_id, friendSql);
                            PreferenceUtils.getPreference().setObject(ChatPreference.KEY_IM_USERINFO, imUserInfos);

                            // Pushes the new entry into the SDK cache so views already showing
                            // this user update without another getUserInfo call.
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(user_id, name, Uri.parse(avatar)));
                        }
                    }
                });

    }

    @Override
    public UserInfo getUserInfo(String id) {
        // The stored map is read from preferences on every call.
        IMUserInfos objectImUserInfo = PreferenceUtils.getPreference().getObject(ChatPreference.KEY_IM_USERINFO, IMUserInfos.class);
        if (objectImUserInfo != null) {
            HashMap<String,Friend> friendHashMap = objectImUserInfo.results;
            Set<String> set = friendHashMap.keySet();
            Iterator<String> iterator = set.iterator();
            // Keys are scanned one by one with equals, which matches a direct lookup of the id.
            while(iterator.hasNext()){
                String key = iterator.next();
                if(key.equals(id)) {
                    Friend oResults = friendHashMap.get(key);
                    return new UserInfo(oResults.getUserId(), oResults.getName(), Uri.parse(oResults.getPortraitUri()));
                }
            }
            // On a miss, null is returned now and refreshUserInfo fills the cache later in the
            // background.
            refreshUserInfo(id);
            return null;
        }
        // Nothing is stored yet, so every lookup fetches from the server.
        refreshUserInfo(id);
        return null;
    }

    @Override
    public Group getGroupInfo(final String id) {
        // Same pattern as getUserInfo, backed by the group map.
        GroupInfos objectImGroupInfo = PreferenceUtils.getPreference().getObject(ChatPreference.KEY_IM_GROUPINFO, GroupInfos.class);
        if (objectImGroupInfo != null) {
            HashMap<String,Groups> groupsHashMap = objectImGroupInfo.results;
            Set<String> set = groupsHashMap.keySet();
            Iterator<String> iterator = set.iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                if(key.equals(id)) {
                    Groups oResults = groupsHashMap.get(key);
                    return new Group(oResults.getGroup_id(), oResults.getName(), Uri.parse(oResults.getAvatar_url()));
                }
            }
            // The fetched group is only stored, so it is picked up on a later lookup.
            refreshGroupInfo(id);
            return null;
        }
        refreshGroupInfo(id);
        return null;
    }


    /**
     * Progress values double as status: positive values are byte counts during the download,
     * followed by one final code from doInBackground.
     */
    public class DownAPKTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            // Final status: -1 when fully read, -2 when storage is not mounted, -3 when the
            // response is not 200, -9 on any exception. It stays 0 when the loop stopped because
            // the dialog closed.
            int tag = 0;
            try {
                SpUtils.setBoolean("isLogin", true);

                //SD卡是否存在
                if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File destFile = new File(Constant.APKPATH);
                    if (!destFile.exists()) {
                        // Creates the missing parent directories before the output stream is
                        // opened.
                        destFile.getParentFile().mkdirs();
                    }
                    fos = new	FileOutputStream(Constant.APKPATH);
                    URL url = new URL(params[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 15 seconds.
                    conn.setConnectTimeout(15 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        // Reads in 40 KB chunks.
                        byte[] buffer = new byte[1024 * 40];
                        int len;
                        int times = 1;
                        int loadlenth = 0;
                        mFileLength = conn.getContentLength();
                        // Ends on end of stream, or earlier when the dialog is dismissed.
                        while (-1 != (len = is.read(buffer))) {
                            //通知cancel
                            if(!dlgUpgrade.isShowing()){
                                break;
                            }

                            //思考题，为何会影响退出更新对话框的响应呢？？
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            loadlenth += len;
                            fos.write(buffer, 0, len);
                            // Publishes each time the download passes the next whole percent. For
                            // a 1,000,000-byte file, after 20,480 bytes: 20480*100/1000000 = 2 >
                            // 1, so it publishes and times becomes 2. The long multiply keeps
                            // loadlenth*100 from overflowing int above about 21 MB.
                            if((loadlenth*100L/mFileLength)>times*1)
                            {
                                times++;
                                publishProgress(loadlenth);
                            }
                        }
                        // 读完整个文件才算下载完成，取消时不改变 tag
                        if (len == -1) {
                            fos.flush();
                            tag = -1;
                        }
                    } else {
                        tag = -3;// 代表服务器无响应
                    }
                } else {
                    tag = -2;// 保存失败
                }
            } catch (Exception e) {
                // Any failure, including a stream or file error, ends with -9.
                tag = -9;
                e.printStackTrace();
            }
            finally{
                if (is!=null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos!=null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The final status is published from finally, so the dialog is updated even after
                // an exception.
                publishProgress(tag);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Positive byte counts become percentages, while status codes and 0 pass through
            // unchanged. For example, 500,000 of 1,000,000 bytes shows 50.
            int pro = values[0];
            if(values[0]>0&&mFileLength!=0){
                pro = (int) (values[0]*100L/mFileLength);
            }
            showProgress(pro);
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private void showProgress(int progress) {

        // Values of 0 and above update the bar and label; negative values are final outcomes.
        if(progress>=0){
            pb2.setProgress(progress);
            tv_title2.setText("已下载:" + progress + "%");
        }
        else if(progress<0){

            // Every negative outcome hides the bar.
            pb2.setVisibility(View.INVISIBLE);
            // Success swaps the download button for the install button.
            if(progress==-1){
                tv_title2.setText("下载完成，请点击安装");
                btnInstall.setVisibility(View.VISIBLE);
                btnDownload.setVisibility(View.GONE);

                btnInstall.setText("点击安装");
            }
            else {
                // Other failures re-enable download as a retry; -2 gets a storage message and -3
                // or -9 a generic one.
                btnDownload.setText("重试");
                btnDownload.setEnabled(true);
                if(progress==-2){
                    tv_title2.setText("无法保存，请检查存储！");
                }
                else{
                    tv_title2.setText("下载失败！");
                }
                tv_title2.setTextColor(Color.RED);
            }
        }
    }

    /*** 安装新版本*/
    private void doInstall(){
        // A package that fails the check is deleted, so the next doDownload fetches it again
        // instead of reusing it.
        if (!isSignedLikeInstalledApp(Constant.APKPATH)) {
            new File(Constant.APKPATH).delete();
            Toast.makeText(this, "安装包校验失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        // Below Android N a file Uri is handed to the installer. From N on a file Uri cannot leave
        // the app, so a FileProvider content Uri with a read grant is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(Constant.APKPATH)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // The authority must match the provider declared in the app manifest.
            Uri apkUri = FileProvider.getUriForFile(context, "com.talsabex.xmglportal.FileProvider", new File(Constant.APKPATH));

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }

    }

    // 校验安装包与当前应用的包名及签名是否一致
    private boolean isSignedLikeInstalledApp(String apkPath) {
        try {
            PackageManager mgr = getPackageManager();
            // Reads the archive's package name and signatures without installing it.
            PackageInfo archive = mgr.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // An unparsable file, missing signatures, or a different package name all fail.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = mgr.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so order does not matter, but every signature must match on both
            // sides.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            // Any lookup error also rejects the package.
            return false;
        }
    }
//友盟分享--------------------------------------------------------------------------


    private static final int REQUEST_CODE_SETTING = 300;
    /**
     * Ties the storage permission request to the matching case in permissionListener.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTI = 101;
    private UMShareAPI mShareAPI = null;
    private ShareAction mShareAction;

    /**
     * Results of the storage permission request made from the upgrade dialog.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_MULTI: {
                    // url was set by the version check before the dialog could be shown.
                    if(doDownload(url)){
                        btnDownload.setText("下载中...");
                        btnDownload.setEnabled(false);
                        pb2.setVisibility(View.VISIBLE);
                    }
                    else{
                        // Either a saved APK was sent to install or there was no network, so the
                        // dialog is closed.
                        dlgUpgrade.dismiss();
                    }
                    break;
                }
            }
        }
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_MULTI: {
                    Toast.makeText(FragmentTabs.this, "请设置权限", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // When the user chose never to be asked again, a dialog offers to open the app's
            // permission settings.
            if (AndPermission.hasAlwaysDeniedPermission(FragmentTabs.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(FragmentTabs.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

    /**
     * Reports each share outcome for the chosen platform with a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(FragmentTabs.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(FragmentTabs.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(FragmentTabs.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };


}
