/*
 * Screen for picking people to start a group chat with. onCreate wires the back and confirm
 * buttons and starts loading the organisation's people. The load drops the user's own entry before
 * filling persons. FriendAdapter draws each person as a check box and records ticks in
 * selectedIds. createGroup then turns the ticks plus the user into a group request, opens the new
 * chat and closes the screen. Both requests show LoadDialog for this screen until their answer or
 * error arrives.
 */
package com.talsabex.portal.rongcloud;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.talsabex.portal.BaseOneActivity;
import com.talsabex.portal.model.PersonListData;
import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.xmglportal.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the people of the user's organisation (person.list) to pick from; the picked ones and the
 * user form a new group at the portal (ctc.group.create), whose chat then opens.
 */
public class SelectFriendsActivity extends BaseOneActivity {

    /**
     * The activity itself. It is kept so the network callbacks can show toasts and match
     * LoadDialog's owner when dismissing.
     */
    private Context context;
    /**
     * The user's own id, read once in onCreate. It is "" when none is stored.
     */
    private String personId;
    private final List<PersonListData.BodyBean.ItemsBean> persons = new ArrayList<>();
    /**
     * Ids of ticked people, kept apart from the row views. This way ticks survive row recycling
     * and a reload of persons.
     */
    private final Set<String> selectedIds = new HashSet<>();
    private FriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        context = this;
        personId = SpUtils.getString("personId", "");
        findViewById(R.id.select_friends_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.select_friends_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
        ListView listView = (ListView) findViewById(R.id.select_friends_list);
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        // Starts the load at once. The list stays empty until the answer arrives.
        requestPersons();
    }

    private void requestPersons() {
        String sidTopUid = SpUtils.getString("sidTopUid", "");
        String region = SpUtils.getString("region", "");
        // The query targets the stored adminorgnos with deptno left empty. The leading & is needed
        // because these parameters follow those the base URL already has.
        String args = "&orgno=" + SpUtils.getString("adminorgnos", "") + "&deptno=&rows=0&fields=*";
        LoadDialog.show(context);
        // The URL is built from the stored tid, sidTopUid and a token for that sid and region,
        // which are the same values Constant.createUrl(method) reads.
        OkHttpUtils.post()
                .url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid", 0)), sidTopUid, "person.list",
                        TokenManager.getToken(sidTopUid, region)) + args)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The dialog is closed first on every path, so a failed or rejected load
                        // does not leave it showing.
                        LoadDialog.dismiss(context);
                        Toast.makeText(context, "加载联系人失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(context);
                        PersonListData personListData = GsonUtils.parseJSON(response, PersonListData.class);
                        // A code of "1" means success. Any other code shows the server's msg and
                        // leaves the current list unchanged.
                        if (personListData.getCode().equals("1")) {
                            // The list is cleared before refilling so a repeated load does not
                            // duplicate people. selectedIds is kept, so earlier ticks still apply
                            // to matching ids.
                            persons.clear();
                            // the user joins every group anyway, so is not offered
                            for (PersonListData.BodyBean.ItemsBean item : personListData.getBody().getItems()) {
                                if (!item.getId().equals(personId)) {
                                    persons.add(item);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, personListData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void createGroup() {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Walking persons rather than selectedIds keeps ids and names in list order and at
        // matching positions. It also skips any ticked id that is no longer listed.
        for (PersonListData.BodyBean.ItemsBean item : persons) {
            if (selectedIds.contains(item.getId())) {
                ids.add(item.getId());
                names.add(item.getName());
            }
        }
        // With nothing ticked, no request is sent, because the user alone does not form a group.
        if (ids.isEmpty()) {
            Toast.makeText(context, "请至少选择一位联系人", Toast.LENGTH_SHORT).show();
            return;
        }
        // The user is added after the check and last. For example, ticks a and b give members
        // "a,b,<own id>".
        ids.add(personId);
        // The group name is the ticked names joined with the Chinese enumeration comma, so names A
        // and B give "A、B". The same name becomes the chat title on success.
        final String groupName = TextUtils.join("、", names);
        // Only the name is URI-encoded. The ids and the creator are inserted as they are, with
        // members separated by commas.
        String args = "&name=" + Uri.encode(groupName) + "&members=" + TextUtils.join(",", ids) + "&creator=" + personId;
        LoadDialog.show(context);
        OkHttpUtils.post()
                .url(Constant.createUrl("ctc.group.create") + args)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LoadDialog.dismiss(context);
                        Toast.makeText(context, "创建群组失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(context);
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("code").equals("1")) {
                                // The new group's id is read from body.group.id. A missing key
                                // throws JSONException, which ends in the failure toast.
                                String groupId = json.getJSONObject("body").getJSONObject("group").getString("id");
                                RongIM.getInstance().startGroupChat(context, groupId, groupName);
                                // The picker closes after the chat starts, so going back from the
                                // chat does not return to it.
                                finish();
                            } else {
                                Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Text that is not JSON, or that lacks a code key, is reported as a
                            // failed creation.
                            Toast.makeText(context, "创建群组失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adapter over persons. The row position serves as the item id, so ids shift whenever the list
     * is reloaded.
     */
    class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a single CheckBox, so item_select_friend must have a CheckBox as its
            // root or this cast fails.
            CheckBox checkBox = (CheckBox) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_select_friend, parent, false));
            final PersonListData.BodyBean.ItemsBean item = persons.get(position);
            // The old listener is removed before setChecked. Otherwise, restoring the tick on a
            // recycled row would add or remove the previous person's id.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setText(item.getName());
            checkBox.setChecked(selectedIds.contains(item.getId()));
            // A new listener is bound for each row and captures this row's person, so a tick
            // always updates that person's id.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.add(item.getId());
                    } else {
                        selectedIds.remove(item.getId());
                    }
                }
            });
            return checkBox;
        }
    }
}
