/*
 * Shows the tasks of one period, chosen by the "state" extra, and lets the user end a task from
 * its row. onCreate reads the user id and the period, builds the views and labels the header. It
 * then posts a "tsk.list" request whose response fills taskList and redraws TaskAdapter. Ticking a
 * row's box posts "tsk.end"; every outcome of that call reloads the list, and success also posts
 * the undone-count request. Leaving by the back row or the back key returns RESULT_CANCELED with
 * an "update" extra, and any result Intent from a screen started here reloads the list.
 */
package com.talsabex.portal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.portal.model.TaskListData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseOneActivity {

    /**
     * Backing list for TaskAdapter. It is replaced as a whole only on a successful load in
     * requestTaskList, and the adapter is notified after that.
     */
    List<TaskListData.BodyBean.DataBean> taskList = new ArrayList<>();
    private String type;
    private String stateTitle;
    private TextView taskTitle;
    private TextView titeWhich;
    private ImageView imgState;
    private ListView task_listview;
    private TaskAdapter taskAdapter;
    /**
     * Read from shared preferences under "personId". An empty string is sent when nothing was
     * stored.
     */
    private String userId;
    private final String mPageName = "TaskDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        userId = SpUtils.getString("personId", "");
        type = getIntent().getStringExtra("state");
        // initView must run first because setState writes to the views it looks up and
        // requestTaskList's response notifies the adapter it creates. type must already be read
        // for both calls.
        initView();
        setState();
        requestTaskList();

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


    private void requestTaskList() {
        // Parameters are joined onto the URL from Constant.createUrl as a raw, unencoded string,
        // and the POST has no body. For example, userId "42" and type "W" give
        // "&user_id=42&type=W".
        String params = "&user_id=" + userId + "&type=" + type;
        OkHttpUtils.post().url(Constant.createUrl("tsk.list") + params).build().execute(new StringCallback() {
            // A failed request leaves the list and the screen unchanged and shows no message.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                TaskListData taskListData = GsonUtils.parseJSON(response, TaskListData.class);
                String code = taskListData.getCode();
                // Only code "1" counts as success. The list is cleared before adding, so a reload
                // replaces the rows instead of appending. Any other code shows the server's msg as
                // a toast.
                if (code.equals("1")) {
                    taskList.clear();
                    taskList.addAll(taskListData.getBody().getData());
                    taskAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(TaskDetailActivity.this, taskListData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Sets the same label on both title views and picks the period icon for six codes: TODAY, D,
     * W, M, S and Y. Any other code leaves the views as the layout inflated them. The switch on a
     * String needs type to be non-null, so the caller must pass the "state" extra.
     */
    private void setState() {
        switch (type) {
            case "TODAY":
                stateTitle = "今日任务";
                taskTitle.setText(stateTitle);
                titeWhich.setText(stateTitle);
                imgState.setImageResource(R.mipmap.today);
                break;
            case "D":
                stateTitle = "每天";
                taskTitle.setText(stateTitle);
                titeWhich.setText(stateTitle);
                imgState.setImageResource(R.mipmap.everyday);
                break;
            case "W":
                stateTitle = "每周";
                taskTitle.setText(stateTitle);
                titeWhich.setText(stateTitle);
                imgState.setImageResource(R.mipmap.everyweek);
                break;
            case "M":
                stateTitle = "每月";
                taskTitle.setText(stateTitle);
                titeWhich.setText(stateTitle);
                imgState.setImageResource(R.mipmap.everymonth);
                break;
            case "S":
                stateTitle = "每季";
                taskTitle.setText(stateTitle);
                titeWhich.setText(stateTitle);
                imgState.setImageResource(R.mipmap.everyseason);
                break;
            case "Y":
                stateTitle = "每年";
                titeWhich.setText(stateTitle);
                taskTitle.setText(stateTitle);
                imgState.setImageResource(R.mipmap.everyyear);
                break;
            default:
                break;
        }
    }

    private void initView() {
        AutoRelativeLayout reBack = (AutoRelativeLayout) findViewById(R.id.re_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns an Intent even with RESULT_CANCELED, so a caller that reloads on
                // non-null data refreshes here too. onKeyDown does the same for the back key.
                Intent data = new Intent();
                data.putExtra("update", "update");
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        ImageView imgNewtask = (ImageView) findViewById(R.id.img_newtask);
        imgNewtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskDetailActivity.this, NewTaskActivity.class);
                // Request code 1 is not checked when the result comes back; onActivityResult
                // reacts only to whether data is present.
                startActivityForResult(intent, 1);
            }
        });
        taskTitle = (TextView) findViewById(R.id.task_title);
        titeWhich = (TextView) findViewById(R.id.tite_which);
        imgState = (ImageView) findViewById(R.id.img_state);
        task_listview = (ListView) findViewById(R.id.task_listview);
        taskAdapter = new TaskAdapter();
        task_listview.setAdapter(taskAdapter);
        task_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes taskList directly, which holds because this list has no
                // header view.
                TaskListData.BodyBean.DataBean dataBean = taskList.get(position);
                Intent intent = new Intent(TaskDetailActivity.this, NewTaskActivity.class);
                // Opens the same screen as the new-task button, but in detail mode for this task's
                // CID with flag "list".
                intent.putExtra("title", "任务详情");
                intent.putExtra("CID", dataBean.getCID());
                intent.putExtra("flag", "list");
                startActivityForResult(intent, 1);
            }
        });

    }

    /**
     * Rows come straight from taskList. getItem and getItemId return placeholders, so the click
     * handler reads taskList itself.
     */
    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return taskList.size();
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
            // A new row is inflated on every call and convertView is ignored, so each row gets its
            // own checkbox state below.
            View inflate = getLayoutInflater().inflate(R.layout.task_item, null);
            final TaskListData.BodyBean.DataBean dataBean = taskList.get(position);
            final ImageView imgBox = (ImageView) inflate.findViewById(R.id.img_box);
            TextView teContent = (TextView) inflate.findViewById(R.id.te_content);
            teContent.setText(dataBean.getCONTENT());
            imgBox.setOnClickListener(new View.OnClickListener() {
                // Toggle state for this row only; a freshly built row starts unchecked.
                private boolean ischeck = true;

                @Override
                public void onClick(View v) {
                    // Only the first tap ends the task and shows the pressed box. A second tap
                    // just restores the empty image and sends nothing. Because ending a task
                    // reloads the list, the rebuilt rows start unchecked again.
                    if (ischeck) {
                        imgBox.setImageResource(R.mipmap.box_pree);
                        requestEndTask(dataBean.getCID());
                        ischeck = false;
                    } else {
                        imgBox.setImageResource(R.mipmap.box);
                        ischeck = true;
                    }
                }
            });

            return inflate;
        }


    }

    /**
     * Sends the task id as "tsk_id". Whatever the outcome, the list is fetched again so the rows
     * match the server.
     */
    private void requestEndTask(String cid) {
        String params = "&tsk_id=" + cid;
        OkHttpUtils.post().url(Constant.createUrl("tsk.end") + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The rows are rebuilt from server data, so the box of the task not ended clears.
                requestTaskList();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 1 means the task ended, so both the list and the undone count are
                    // refreshed. Other codes and bodies that fail to parse refresh only the list.
                    if (code == 1) {
                        requestTaskList();
                        requestCount();
                    } else {
                        requestTaskList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestTaskList();
                }
            }
        });
    }

    private void requestCount() {
        String params = "&tsk_id=" + userId;
        OkHttpUtils.post().url(Constant.createUrl("tsk.undone.count") + params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the back row: it sets the "update" result, finishes, and
        // returns false. Other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent data = new Intent();
            data.putExtra("update", "update");
            setResult(RESULT_CANCELED, data);
            finish();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent triggers a reload, whatever the request or result code. A result
        // with no data leaves the list as it is.
        if(data!=null){
            requestTaskList();
        }

    }
}
