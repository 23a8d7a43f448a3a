/*
 * Runs a server search for the text typed in the box and shows each returned result group as a
 * header row with a nested list of that group's items. The TextWatcher keeps `key` up to date, but
 * a request only goes out when the keyboard's search action fires. `requestList` then fills
 * `mDatumList`, which `ListAdapter` reads directly. Tapping an item routes on its group's restype.
 * GROUP opens a RongIM group chat, PERSON opens the private chat detail screen, and DEPT and ORG
 * open `SearchListActivity` with flag "d" or "o". The activity also reports page start and end to
 * MobclickAgent while it is visible.
 */
package com.talsabex.portal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.Groups;
import com.talsabex.portal.model.SearchData;
import com.talsabex.portal.rongcloud.PrivateChatDetailActivity;
import com.talsabex.portal.rongcloud.db.Friend;
import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends BaseOneActivity {

    /**
     * Latest text of the search box, kept current by mTextWatcher and read by requestList. onStop
     * resets it to empty and onRestart reads it back from the box, which keeps its text.
     */
    private String key = "";

    private ListView searchListview;

    /**
     * Both values are read once from SpUtils in initView and appended unencoded to every search
     * query, as orgno and userid.
     */
    private String adminorgnos;
    private String userId;

    /**
     * Shown when a successful response has no result groups and hidden when a response has
     * results; a failed request leaves its visibility as it was.
     */
    private RelativeLayout reOnline;
    private Context context;
    /**
     * Reads mDatumList directly, so any change to that list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private ListAdapter listAdapter;

    /**
     * Result groups from the last successful response, replaced as a whole each time, so an empty
     * response clears the list on screen.
     */
    List<SearchData.BodyBean.ResultsBean> mDatumList = new ArrayList<>();

    List<SearchData.BodyBean.ResultsBean.ItemsBean> personlist = new ArrayList<>();

    /**
     * Rebuilt from PERSON and GROUP groups only when a response has results; on an empty result
     * both lists keep their earlier contents.
     */
    List<Friend> userIdList = new ArrayList<>();

    List<Groups> groupsIdList = new ArrayList<>();

    /**
     * The same name goes to onPageStart and onPageEnd, so the two calls pair up per visit.
     */
    private final String mPageName = "SearchActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_search);

        // initView looks views up with findViewById, so it has to run after setContentView.
        initView();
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
        // Stored values are read only here, so a later change in SpUtils is not seen until the
        // activity is created again.
        adminorgnos = SpUtils.getString("adminorgnos", "");
        userId = SpUtils.getString("personId", "");
        TextView te_cancel = (TextView) findViewById(R.id.te_cancel);
        te_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reOnline = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        final EditText ed_search = (EditText) findViewById(R.id.ed_search);
        ed_search.addTextChangedListener(mTextWatcher);
        // Typing only updates key, and the search runs on the IME search action. Returning true
        // consumes that action; any other action returns false and gets default handling.
        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    requestList();
                    return true;
                }
                return false;
            }
        });
        searchListview = (ListView) findViewById(R.id.search_listview);

        listAdapter = new ListAdapter();

        searchListview.setAdapter(listAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        key = "";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        key = ((EditText) findViewById(R.id.ed_search)).getText().toString();
    }

    private void requestList() {
        // Only key is percent-encoded, so "a b" becomes "a%20b"; orgno and userid go in as stored.
        // The string begins with "&" and is appended straight onto the URL from
        // Constant.createUrl.
        String parem = "&cond=" + Uri.encode(key) + "&orgno=" + adminorgnos + "&userid=" + userId;

        // The dialog opens before the request, and both callbacks dismiss it.
        LoadDialog.show(context);
        OkHttpUtils
                .get()
                .url(Constant.createUrl("ctc.search") + parem)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(context);
                        // A failure shows a toast but leaves the previous results and the retry
                        // view unchanged.
                        Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        SearchData searchData = GsonUtils.parseJSON(response, SearchData.class);
                        LoadDialog.dismiss(context);
                        // Only code "1" counts as success. Any other code changes nothing on
                        // screen and shows no message.
                        if (searchData.getCode().equals("1")) {
                            List<SearchData.BodyBean.ResultsBean> resultsBeanList = searchData.getBody().getResults();
                            if (resultsBeanList.size() > 0) {
                                reOnline.setVisibility(View.GONE);
                                // These three lists are cleared only inside the non-empty branch.
                                personlist.clear();
                                userIdList.clear();
                                groupsIdList.clear();
                                for (int i = 0; i < resultsBeanList.size(); i++) {
                                    SearchData.BodyBean.ResultsBean resultsBean = resultsBeanList.get(i);
                                    // The two restype checks are independent, and groups of other
                                    // types such as DEPT or ORG add nothing here. Every group
                                    // still reaches mDatumList below.
                                    if (resultsBean.getRestype().equals("PERSON")) {
                                        List<SearchData.BodyBean.ResultsBean.ItemsBean> itemsBeas = resultsBean.getItems();
                                        for (int j = 0; j < itemsBeas.size(); j++) {
                                            SearchData.BodyBean.ResultsBean.ItemsBean itemsBean = itemsBeas.get(j);
                                            userIdList.add(new Friend(itemsBean.getId(), itemsBean.getName(), Uri.parse("")));

                                        }

                                    }
                                    if (resultsBean.getRestype().equals("GROUP")) {
                                        List<SearchData.BodyBean.ResultsBean.ItemsBean> itemsBeas = resultsBean.getItems();
                                        for (int j = 0; j < itemsBeas.size(); j++) {
                                            SearchData.BodyBean.ResultsBean.ItemsBean itemsBean = itemsBeas.get(j);
                                            groupsIdList.add(new Groups(itemsBean.getId(), itemsBean.getName(), ""));

                                        }
                                    }

                                }
                            } else {
                                reOnline.setVisibility(View.VISIBLE);
                            }
                            // This sits outside the size check, so an empty result list still
                            // replaces the old groups.
                            mDatumList.clear();
                            mDatumList.addAll(resultsBeanList);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Stores the text on each keystroke; the other two callbacks do nothing.
            key = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Builds one row per result group, with the group name as header and a MyListview of its items
     * below it.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatumList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView, so each row gets a
            // fresh ItemAdapter and listener.
            View view = getLayoutInflater().inflate(R.layout.serach_item_listview, null);

            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            final SearchData.BodyBean.ResultsBean datum = mDatumList.get(position);

            final String resname = datum.getResname();
            final String restype = datum.getRestype();
            tvDate.setText(resname);


            final MyListview itemListview = (MyListview) view.findViewById(R.id.serch_listview);

            ItemAdapter itemAdapter = new ItemAdapter();
            List<SearchData.BodyBean.ResultsBean.ItemsBean> items = datum.getItems();
            // When items is null the nested list gets no adapter and shows nothing, so no tap can
            // reach the listener.
            if (items != null) {
                itemAdapter.setlistData(items);
                itemListview.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }
            // The listener captures this row's datum and restype, so position indexes into this
            // group's items and not into mDatumList.
            itemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SearchData.BodyBean.ResultsBean.ItemsBean itemsBean = datum.getItems().get(position);
                    String searchId = itemsBean.getId();
                    final String name = itemsBean.getName();
                    // Routes on the group's restype; an item from any other type does nothing when
                    // tapped.
                    if (restype.equals("GROUP")) {
                        RongIM.getInstance().startGroupChat(SearchActivity.this, searchId, name);
                    } else if (restype.equals("DEPT")) {
                        // department ids have the form "<orgno>_<cno>"
                        String[] cnoId = searchId.split("_");
                        Intent in = new Intent(SearchActivity.this, SearchListActivity.class);
                        in.putExtra("flag", "d");
                        // A split of "12_34" gives orgno "12" and cno "34". An id without "_"
                        // yields one part, so a toast is shown and no activity starts. Parts after
                        // the second are ignored.
                        if (cnoId.length < 2) {
                            Toast.makeText(SearchActivity.this, "\u627e\u4e0d\u5230\u8be5\u90e8\u95e8", Toast.LENGTH_SHORT).show();
                        } else {
                            in.putExtra("cno", cnoId[1]);
                            in.putExtra("orgno", cnoId[0]);
                            startActivity(in);
                        }
                    } else if (restype.equals("PERSON")) {
                        // Opens a private conversation with the person item's id as TargetId.
                        Intent intent = new Intent(SearchActivity.this, PrivateChatDetailActivity.class);
                        intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
                        intent.putExtra("TargetId", searchId);
                        startActivity(intent);

                    } else if (restype.equals("ORG")) {
                        Intent inorg = new Intent(SearchActivity.this, SearchListActivity.class);
                        // With flag "o", SearchListActivity treats cno as the org number, so orgno
                        // is passed empty here.
                        inorg.putExtra("flag", "o");
                        inorg.putExtra("cno", searchId);
                        inorg.putExtra("orgno", "");
                        startActivity(inorg);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Adapter for one group's items. setlistData stores the given list reference, and getCount
     * returns 0 until a list is set.
     */
    class ItemAdapter extends BaseAdapter {

        private List<SearchData.BodyBean.ResultsBean.ItemsBean> data;

        public void setlistData(List<SearchData.BodyBean.ResultsBean.ItemsBean> list) {
            this.data = list;
        }

        @Override
        public int getCount() {
            return null == data ? 0 : data.size();

        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses a recycled row and its cached ViewHolder from the tag, inflating only when
            // there is none.
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.search_item, viewGroup, false);
                holder = new ViewHolder();
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.contact_avatar = (CircleImageView) view.findViewById(R.id.contact_avatar);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            SearchData.BodyBean.ResultsBean.ItemsBean model = data.get(i);
            String name = model.getName();
            String avatra = model.getAvatar();
            String userId = model.getId();
            // Uses the avatar only when it is an http or https URL, otherwise a RongGenerate
            // default built from name and id. For example, "" or "/img/a.png" are both replaced.
            if (TextUtils.isEmpty(avatra) || (!avatra.startsWith("http://") && !avatra.startsWith("https://"))) {
                avatra = RongGenerate.generateDefaultAvatar(context, name, userId);
            }
            Glide.with(context).load(avatra).into(holder.contact_avatar);
            holder.content.setText(name);
            return view;
        }
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView content;
        CircleImageView contact_avatar;
    }

}
