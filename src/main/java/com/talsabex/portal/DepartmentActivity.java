/*
 * Shows one level of the contacts tree. The serialized Child in the "child" extra selects an
 * organisation or department, initContacts requests its sub-units and people with
 * "ctc.list.select", and the two lists feed DepartAdapter and PersonAdapter. Tapping a sub-unit
 * opens another DepartmentActivity for it with a longer breadcrumb title, so each level sits on
 * the back stack; tapping a person opens a private chat with that person's ID.
 */
package com.talsabex.portal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.Child;
import com.talsabex.portal.model.DepData;
import com.talsabex.portal.rongcloud.PrivateChatDetailActivity;
import com.talsabex.portal.rongcloud.widget.SelectableRoundedImageView;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentActivity extends BaseOneActivity {

    private Context context;
    List<DepData.BodyBean.DataBean.OrgBean> departList = new ArrayList<>();
    List<DepData.BodyBean.DataBean.PersonBean> personList = new ArrayList<>();
    private DepartAdapter departAdapter;
    private PersonAdapter personAdapter;
    private MyListview departmentListview;
    private MyListview contactClistview;
    private String listContantTitle;
    private TextView teDepartment;
    private Child child;
    private final String mPageName = "DepartmentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        // This activity, kept for the request callback's toast, for Glide and for building
        // intents.
        context = this;
        Intent intent = getIntent();
        listContantTitle = intent.getStringExtra("listContantTitle");

        Bundle bundle = intent.getExtras();
        // Callers must supply the "child" extra, since initContacts reads its fields straight
        // away.
        child = (Child) bundle.get("child");

        // init must run before initContacts so that both adapters exist when the response calls
        // notifyDataSetChanged.
        init();
        initContacts();
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void initContacts() {

        String flag = child.getFLAG();
        String deptno = "";
        String orgno;

        // Example: FLAG null or "org" with CNO O1 gives "&deptno=&orgno=O1&flag=org"; FLAG "dept"
        // with CNO D1 and ORGNO O1 gives "&deptno=D1&orgno=O1&flag=dept". A null flag is sent as
        // "org".
        if (flag == null || "org".equals(flag)) {
            orgno = child.getCNO();
            flag = "org";
        } else {
            deptno = child.getCNO();
            orgno = child.getORGNO();
        }
        String params = "&deptno=" + deptno + "&orgno=" + orgno + "&flag=" + flag;

        OkHttpUtils.get().url(Constant.createUrl("ctc.list.select") + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(context, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // code is read with org.json before the Gson parse is used; a missing or
                    // non-numeric "code" throws JSONException, which is only printed, and both
                    // lists keep their old contents.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    DepData DepDataListData = GsonUtils.parseJSON(response, DepData.class);
                    if (code == 1) {
                        // Both lists are cleared before refilling so that they hold only this
                        // response's entries.
                        departList.clear();
                        personList.clear();

                        DepData.BodyBean.DataBean dataBean = DepDataListData.getBody().getData();
                        List<DepData.BodyBean.DataBean.OrgBean> orgList = dataBean.getOrg();
                        List<DepData.BodyBean.DataBean.PersonBean> person = dataBean.getPerson();

                        departList.addAll(orgList);
                        personList.addAll(person);

                        departAdapter.notifyDataSetChanged();
                        personAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void init() {
        teDepartment = (TextView) findViewById(R.id.te_department);
        // Tapping the title closes only this level and returns to the one before it.
        teDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        teDepartment.setText(listContantTitle);
        departmentListview = (MyListview) findViewById(R.id.department_listview);
        contactClistview = (MyListview) findViewById(R.id.contact_listview);

        departAdapter = new DepartAdapter();
        personAdapter = new PersonAdapter();
        departmentListview.setAdapter(departAdapter);
        contactClistview.setAdapter(personAdapter);

        departmentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Breadcrumb: the current title, then "  >  ", then the tapped name; for example
                // "HQ" and "Sales" give "HQ  >  Sales".
                String teDe = teDepartment.getText().toString();

                DepData.BodyBean.DataBean.OrgBean orgBean = departList.get(position);
                String CNAME = orgBean.getCNAME();
                // Built from the tapped entry's FLAG, ORGNO, CNO, CNAME and PARENTNO, passed in
                // that order; the next screen's initContacts reads it back.
                Child child = new Child(orgBean.getFLAG(),orgBean.getORGNO(),orgBean.getCNO(),CNAME,orgBean.getPARENTNO());
                teDe = teDe + "  >  " + CNAME;

                Intent intent = new Intent(context, DepartmentActivity.class);

                Bundle bundle=new Bundle();
                bundle.putSerializable("child",child);
                intent.putExtra("listContantTitle", teDe);

                intent.putExtras(bundle);
                // This level is not finished, so back from the new screen returns here.
                startActivity(intent);

            }
        });

        contactClistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PrivateChatDetailActivity.class);
                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE);
                // The position indexes personList, the same list PersonAdapter draws, so the row
                // tapped and the ID sent match.
                intent.putExtra("TargetId", personList.get(position).getID());
                startActivity(intent);
            }
        });
    }

    class PersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return personList.size();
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

            // A new row view is inflated on each call; convertView is not reused.
            View inflate = getLayoutInflater().inflate(R.layout.dep_contacts_item, null);
            SelectableRoundedImageView imgAvatar = (SelectableRoundedImageView) inflate.findViewById(R.id.img_avatar);
            TextView teContacts = (TextView) inflate.findViewById(R.id.te_contacts);

            DepData.BodyBean.DataBean.PersonBean personBean = personList.get(position);
            String AVATAR = personBean.getAVATAR();
            // A null or empty AVATAR shows the bundled default portrait instead of a URL.
            if (TextUtils.isEmpty(AVATAR)) {
                Glide.with(context).load(R.drawable.rc_default_portrait).into(imgAvatar);
            } else {
                Glide.with(context).load(personBean.getAVATAR()).into(imgAvatar);
            }
            teContacts.setText(personBean.getCNAME());
            return inflate;
        }
    }

    /**
     * Draws only each unit's CNAME; taps on its rows are handled by the listener set in init,
     * which uses the same position into departList.
     */
    class DepartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return departList.size();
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
            View inflate = getLayoutInflater().inflate(R.layout.depart_content, null);
            TextView teDepartment = (TextView) inflate.findViewById(R.id.te_department);
            DepData.BodyBean.DataBean.OrgBean orgBean = departList.get(position);
            String CNAME = orgBean.getCNAME();
            teDepartment.setText(CNAME);
            return inflate;
        }

    }
}
