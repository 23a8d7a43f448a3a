/*
 * Shows the user's task history grouped by month, each month row holding a nested list of dated
 * task entries. onCreate reads the user id, builds the list with a header, and posts
 * "tsk.his.list"; the response replaces mDatumList and redraws ListAdapter. Each month row gets
 * its own ItemAdapter over that month's entries. Tapping an entry opens the task detail screen in
 * history mode. Leaving returns RESULT_CANCELED with an "update" extra, and any result Intent from
 * a screen started here reloads the history.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.portal.model.TaskLogData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class TaskLogActivity extends BaseOneActivity implements View.OnClickListener {

    /**
     * One element per month, replaced as a whole on each successful load.
     */
    List<TaskLogData.BodyBean.DataBeanX> mDatumList = new ArrayList<>();
    private ListAdapter listAdapter;
    private String userId;
    private final String mPageName = "TaskLogActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        // An empty string is used when no "personId" is stored, and it is sent as it is.
        userId = SpUtils.getString("personId", "");
        initView();
        requestLogList();//请求任务日志列表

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
        TextView taskTitle = (TextView) findViewById(R.id.task_title);
        taskTitle.setText("任务日志");
        ImageView imgNewtask = (ImageView) findViewById(R.id.img_newtask);
        imgNewtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskLogActivity.this, NewTaskActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        View headView = getLayoutInflater().inflate(R.layout.item_head, null);
        ImageView imgPlan = (ImageView) headView.findViewById(R.id.img_plan);
        imgPlan.setImageResource(R.mipmap.log);
        TextView head_title = (TextView) headView.findViewById(R.id.title);
        head_title.setText("任务日志");
        AutoRelativeLayout reBack = (AutoRelativeLayout) findViewById(R.id.re_back);
        reBack.setOnClickListener(this);
        ListView mListview = (ListView) findViewById(R.id.mlistview);
        // The header is added before setAdapter, which older platform versions require.
        mListview.addHeaderView(headView);
        listAdapter = new ListAdapter();
        mListview.setAdapter(listAdapter);

    }

    private void requestLogList() {
        // For example, userId "42" gives "&user_id=42", appended to the "tsk.his.list" URL with no
        // encoding.
        String params = "&user_id=" + userId;
        OkHttpUtils.post().url(Constant.createUrl("tsk.his.list") + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(TaskLogActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                TaskLogData taskLogData = GsonUtils.parseJSON(response, TaskLogData.class);
                String code = taskLogData.getCode();
                // Only code "1" counts as success. Clearing first makes a reload replace the
                // months instead of adding to them. Other codes show the server's msg.
                if (code.equals("1")) {
                    TaskLogData.BodyBean body = taskLogData.getBody();
                    List<TaskLogData.BodyBean.DataBeanX> data = body.getData();
                    mDatumList.clear();
                    mDatumList.addAll(data);
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(TaskLogActivity.this, taskLogData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Outer adapter with one row per month. It inflates a new row on every call and returns
     * placeholders from getItem and getItemId.
     */
    class ListAdapter extends BaseAdapter {

        private Date parse;

        @Override
        public int getCount() {
            return mDatumList.size();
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
            View inflate = getLayoutInflater().inflate(R.layout.item_listview, null);
            final TaskLogData.BodyBean.DataBeanX dataBeanX = mDatumList.get(i);
            TextView tvDate = (TextView) inflate.findViewById(R.id.tv_date);
            MyListview itemListview = (MyListview) inflate.findViewById(R.id.mitem_listview);
            // position here counts within the nested list. It indexes this month's entries,
            // captured in dataBeanX, not mDatumList.
            itemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String cid = dataBeanX.getData().get(position).getCID();
                    Intent intent = new Intent(TaskLogActivity.this, NewTaskActivity.class);
                    intent.putExtra("title", "任务详情");
                    intent.putExtra("CID", cid);
                    // "his" together with the "taskLog" extra marks history mode for the detail
                    // screen, unlike the "list" flag sent from the task list.
                    intent.putExtra("flag", "his");
                    intent.putExtra("taskLog", "taskLog");
                    startActivityForResult(intent, 1);
                }
            });
            // A new ItemAdapter is made for each month row, so each nested list holds only its own
            // month's entries.
            ItemAdapter itemAdapter = new ItemAdapter();

            String month = dataBeanX.getMonth();
            // For example, a month of "3" is shown as "3月".
            tvDate.setText(month + "月");
            List<TaskLogData.BodyBean.DataBeanX.DataBean> data = dataBeanX.getData();
            // A month with null entries gets no adapter, so its nested list stays empty.
            if (data != null) {
                itemAdapter.setlistData(data);
                itemListview.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }


            return inflate;
        }
    }

    /**
     * Nested adapter for one month's entries. getCount treats null data as zero rows.
     */
    class ItemAdapter extends BaseAdapter {

        private List<TaskLogData.BodyBean.DataBeanX.DataBean> data;

        public void setlistData(List<TaskLogData.BodyBean.DataBeanX.DataBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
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

            // Inflated against the nested list without attaching it, so the layout params declared
            // in task_log_item take effect.
            View inflate = getLayoutInflater().inflate(R.layout.task_log_item, viewGroup, false);
            TextView titleDate = (TextView) inflate.findViewById(R.id.title_date);
            TextView content = (TextView) inflate.findViewById(R.id.content);
            TaskLogData.BodyBean.DataBeanX.DataBean dataBean = data.get(i);
            titleDate.setText(dataBean.getWORKED_DATE());
            content.setText(dataBean.getCONTENT());

            return inflate;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back:
                Intent data = new Intent();
                data.putExtra("update", "update");
                setResult(RESULT_CANCELED, data);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: same result as the back row, then false is returned. Other keys use the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("update", "update");
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent reloads the history, whatever the request or result code.
        if (data != null) {
            requestLogList();
        }
    }
}
