/*
 * Shows one person's profile, fetched from the server by the id stored under "personId". onCreate
 * runs initView first, which finds the views and creates dutyadaper, and then initData, whose
 * response callback writes into those views and that adapter. initData sends a signed "person.get"
 * GET request. On code "1" it replaces dutyList, refreshes the duty list, loads the avatar and
 * fills the contact fields. dutyList is the only state the callback and Dutyadaper share. Page
 * start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.talsabex.portal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.PersonGetData;
import com.talsabex.portal.rongcloud.widget.SelectableRoundedImageView;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 个人详情页
 */
public class PersonActivity extends BaseOneActivity implements View.OnClickListener {
    /**
     * Read from SpUtils under "personId" and sent as the pid parameter; if nothing is stored it is
     * an empty string, so the request carries "&pid=".
     */
    private String userId;
    private String name;
    private Context context;
    private SelectableRoundedImageView friendHeader;
    private TextView friendName;
    private TextView teOrgname;
    private TextView teEmail;
    private TextView teAddress;
    private TextView teMobile;
    private TextView teTel;
    private MyListview dutyListview;
    private Dutyadaper dutyadaper;
    /**
     * Backing list for Dutyadaper; only the response callback changes it, always by clearing and
     * then refilling it.
     */
    List<PersonGetData.BodyBean.DutylistBean> dutyList = new ArrayList<>();
    private String tokenTopUid;
    /**
     * The same name is passed to onPageStart and onPageEnd so the two calls pair up.
     */
    private final String mPageName = "PersonActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        userId = SpUtils.getString("personId", "");
        context = this;
        // initView must come first; the callback started here dereferences dutyadaper and the
        // TextViews that initView assigns.
        initView();
        initData();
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


    private void initData() {
        String region = SpUtils.getString("region", "");
        String sid = SpUtils.getString("sidTopUid", "");
        // Recomputed here from the stored sidTopUid and region; this is the token the request URL
        // is signed with.
        tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid", ""), region);
        // Query suffix appended to the signed base URL; for example userId "42" gives
        // "&pid=42&fields=*".
        String url = "&pid=" + userId + "&fields=*";
        // tid defaults to 0 and is turned into the string "0" before Constant.createUrl builds the
        // base URL for method "person.get".
        OkHttpUtils.get()//
                .url(Constant.createUrl(SpUtils.getInt("tid", 0)+"", sid, "person.get", tokenTopUid) + url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only shows a toast; the views keep whatever the layout
                        // set.
                        Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        PersonGetData personGetData = GsonUtils.parseJSON(s, PersonGetData.class);
                        // The code is compared as the string "1"; any other code leaves the screen
                        // as it was, with no message.
                        if (personGetData.getCode().equals("1")) {
                            // Clearing before addAll makes a repeated response replace the duty
                            // rows rather than append to them.
                            dutyList.clear();
                            PersonGetData.BodyBean body = personGetData.getBody();
                            List<PersonGetData.BodyBean.DutylistBean> dutylist = body.getDutylist();
                            dutyList.addAll(dutylist);
                            dutyadaper.notifyDataSetChanged();

                            name = body.getName();
                            String avatar = body.getAvatar();
                            String usrid = body.getId();
                            if (TextUtils.isEmpty(avatar) || (!avatar.startsWith("http://") && !avatar.startsWith("https://"))) {
                                avatar = RongGenerate.generateDefaultAvatar(context, name, usrid);
                            }
                            // The answer may come after the user left: the load is not tied to
                            // this screen, which may be destroyed by then.
                            Glide.with(getApplicationContext()).load(avatar).into(friendHeader);
                            friendName.setText(name);
                            String dutyname = body.getDutyname();
                            String orgname = body.getOrgname();
                            String deptname = body.getDeptname();
                            String email = body.getEmail();
                            String address = body.getAddress();
                            String mobile = body.getMobile();
                            String tel = body.getTel();
                            teOrgname.setText(orgname);
                            teEmail.setText(email);
                            teAddress.setText(address);
                            teMobile.setText(mobile);
                            teTel.setText(tel);
                        }
                    }
                });
    }

    private void initView() {
        String region = SpUtils.getString("region", "");
        // Also computed in initData before the request is built, so the request does not depend on
        // this value.
        tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid", ""), region);
        AutoRelativeLayout re_back = (AutoRelativeLayout) findViewById(R.id.re_back);
        re_back.setOnClickListener(this);
        friendHeader = (SelectableRoundedImageView) findViewById(R.id.friend_header);
        friendName = (TextView) findViewById(R.id.friend_name);
        teEmail = (TextView) findViewById(R.id.te_email);
        teAddress = (TextView) findViewById(R.id.te_address);
        teMobile = (TextView) findViewById(R.id.te_mobile);
        teOrgname = (TextView) findViewById(R.id.te_orgname);
        teTel = (TextView) findViewById(R.id.te_tel);
        dutyListview = (MyListview) findViewById(R.id.duty_listview);
        dutyadaper = new Dutyadaper();
        dutyListview.setAdapter(dutyadaper);
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; any other id falls through without effect.
        switch (v.getId()) {
            case R.id.re_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over dutyList; its count follows the list size, so an empty list shows no rows.
     */
    class Dutyadaper extends BaseAdapter {

        @Override
        public int getCount() {
            return dutyList.size();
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
            // A new row is inflated for every call and convertView is never reused, hence the
            // ViewHolder lint suppression. With a null parent the root layout params of duty_item
            // are not applied.
            View inflate = getLayoutInflater().inflate(R.layout.duty_item, null);
            TextView te_orgname = (TextView) inflate.findViewById(R.id.te_orgname);
            TextView te_deptname = (TextView) inflate.findViewById(R.id.te_deptname);
            TextView te_dutyname = (TextView) inflate.findViewById(R.id.te_dutyname);
            // position is always within 0 to getCount() - 1, so the lookup stays inside dutyList.
            PersonGetData.BodyBean.DutylistBean dutylistBean = dutyList.get(position);
            te_orgname.setText(dutylistBean.getOrgname());
            te_deptname.setText(dutylistBean.getDeptname());
            te_dutyname.setText(dutylistBean.getDutyname());

            return inflate;
        }
    }
}
