/*
 * Lists the people of one organisation or department and opens a private chat when a row is
 * tapped. onCreate reads the stored sid and a token, wires the list in initView, then calls
 * requestUpdate with the flag, cno and orgno extras sent by SearchActivity. The POST response
 * fills personlist and userIdList. The adapter and click handler both index userIdList, so each
 * row position maps to the same Friend.
 */
package com.talsabex.portal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.PersonListData;
import com.talsabex.portal.rongcloud.PrivateChatDetailActivity;
import com.talsabex.portal.rongcloud.db.Friend;
import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchListActivity extends BaseOneActivity {

    private SearchBase searchBase;

    private String sid;
    private Context context;
    /**
     * Computed once in onCreate by TokenManager from the stored sidTopUid and region, and placed
     * into the person.list request URL.
     */
    private String tokenTopUid;

    /**
     * Both lists are cleared and refilled on every successful response, with one Friend added per
     * item in the same order.
     */
    List<PersonListData.BodyBean.ItemsBean> personlist = new ArrayList<>();

    List<Friend> userIdList = new ArrayList<>();

    private final String mPageName = "SearchListActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sid = SpUtils.getString("sidTopUid", "");
        String regionId = SpUtils.getString("region", "");
        tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid", ""), regionId);


        setContentView(R.layout.search_list_activity);
        initView();
        Intent inget = getIntent();

        String flag = inget.getStringExtra("flag");
        String cno = inget.getStringExtra("cno");
        String orgno = inget.getStringExtra("orgno");
        // Called after initView, so searchBase exists before the response can call
        // notifyDataSetChanged.
        requestUpdate(flag, cno, orgno);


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

    private void initView() {
        AutoRelativeLayout reBack = (AutoRelativeLayout) findViewById(R.id.re_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ListView serchListview = (ListView) findViewById(R.id.serch_listview);
        searchBase = new SearchBase();
        serchListview.setAdapter(searchBase);

        serchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into userIdList, the same list getCount and getView
                // read.
                Friend friend = userIdList.get(position);
                Intent intent = new Intent(SearchListActivity.this, PrivateChatDetailActivity.class);
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
                intent.putExtra("TargetId", friend.getUserId());
                startActivity(intent);
            }
        });

    }

    private void requestUpdate(String flag, String cno, String orgno) {
        String orgnos = "";
        String deptno = "";
        // Flag "o" sends cno as orgno with an empty deptno. Any other flag sends orgno as the
        // organisation and cno as the department, so a DEPT id "12_34" gives orgno "12" and deptno
        // "34".
        if (flag.equals("o")) {
            orgnos = cno;
        } else {
            orgnos = orgno;
            deptno = cno;
        }
        LoadDialog.show(context);
        // rows and fields are fixed values; orgno and deptno are appended unencoded.
        String args = "&orgno=" + orgnos + "&deptno=" + deptno + "&rows=" + "0" + "&fields=*";
        // The tid stored in SpUtils (default 0), sid, the method name and the token all go to
        // Constant.createUrl, and args is appended to the result.
        OkHttpUtils.post()
                .url(Constant.createUrl(SpUtils.getInt("tid", 0) + "", sid, "person.list", tokenTopUid) + args)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only closes the dialog; the list keeps its current rows and no
                        // message is shown.
                        LoadDialog.dismiss(context);

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(context);
                        PersonListData personListData = GsonUtils.parseJSON(response, PersonListData.class);
                        String code = personListData.getCode();
                        String msg = personListData.getMsg();
                        // Only code "1" refreshes the list. Any other code shows the server's msg
                        // and leaves the rows unchanged.
                        if (code.equals("1")) {
                            List<PersonListData.BodyBean.ItemsBean> list = personListData.getBody().getItems();
                            userIdList.clear();
                            personlist.clear();
                            personlist.addAll(list);

                            for (int i = 0; i < personlist.size(); i++) {
                                PersonListData.BodyBean.ItemsBean itemsBean = personlist.get(i);
                                String avatar = itemsBean.getAvatar();
                                // Because && binds tighter than ||, this reads: empty, or neither
                                // http nor https. That matches the check in SearchActivity.
                                if (TextUtils.isEmpty(avatar) || !avatar.startsWith("http://") && !avatar.startsWith("https://")) {
                                    avatar = RongGenerate.generateDefaultAvatar(context, itemsBean.getName(), itemsBean.getId());
                                }
                                // The resolved avatar is stored as a Uri, and getView hands it to
                                // Glide.
                                userIdList.add(new Friend(itemsBean.getId(), itemsBean.getName(), Uri.parse(avatar)));
                            }

                            searchBase.notifyDataSetChanged();
                        } else {
                            Toast.makeText(SearchListActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    class SearchBase extends BaseAdapter {

        @Override
        public int getCount() {
            return userIdList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given, and otherwise inflates a new row and caches its views in
         * a ViewHolder tag.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.search_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.contact_avatar = (CircleImageView) view.findViewById(R.id.contact_avatar);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Friend friend = userIdList.get(position);
            String name = friend.getName();
            holder.content.setText(name);
            Glide.with(context).load(friend.getPortraitUri()).into(holder.contact_avatar);
            return view;
        }
    }

    class ViewHolder {
        TextView content;
        CircleImageView contact_avatar;
    }

}
