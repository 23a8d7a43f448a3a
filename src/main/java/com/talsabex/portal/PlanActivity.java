/*
 * Lists the user's plans grouped by date, each date row holding its own inner list of tasks.
 * requestPlanList posts "tsk.plan.list" with the stored person id. On code "1" it replaces
 * mDatumList and refreshes ListAdapter, and ListAdapter gives each date a new ItemAdapter over
 * that date's tasks. A one-off task ("O") shows a check box. Ticking it calls requestEndTask,
 * which reloads the list on error, on any code and on unparsable JSON; on success it also calls
 * requestCount. Tapping a task or the add icon opens NewTaskActivity for a result, and a non-null
 * returned intent triggers a reload. Leaving through the back area or the back key sets
 * RESULT_CANCELED with an "update" extra.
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

import com.talsabex.portal.model.PlanListData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划页面
 */
public class PlanActivity extends BaseOneActivity implements View.OnClickListener {
    private ListAdapter listAdapter;
    private String userId;
    /**
     * One entry per date group; the response callback replaces its contents and ListAdapter reads
     * it.
     */
    List<PlanListData.BodyBean.DataBeanX> mDatumList = new ArrayList<>();
    private final String mPageName = "PlanActivity";



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        userId = SpUtils.getString("personId", "");
        initView();
        // Runs after initView so that listAdapter exists when the response callback notifies it.
        requestPlanList();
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

    private void requestPlanList() {
        // The parameters go in the URL query even though the request is a POST; for example userId
        // "42" gives "&user_id=42".
        String url = "&user_id=" + userId;
        OkHttpUtils.post()//
                .url(Constant.createUrl("tsk.plan.list") + url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        PlanListData planListData = GsonUtils.parseJSON(s, PlanListData.class);
                        // Any other code shows the server's message as a toast and leaves the list
                        // unchanged.
                        if (planListData.getCode().equals("1")) {
                            List<PlanListData.BodyBean.DataBeanX> data = planListData.getBody().getData();
                            mDatumList.clear();
                            mDatumList.addAll(data);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(PlanActivity.this, planListData.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        TextView task_title = (TextView) findViewById(R.id.task_title);
        task_title.setText("计划");
        // 添加新计划
        ImageView img_newtask = (ImageView) findViewById(R.id.img_newtask);
        img_newtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanActivity.this,NewTaskActivity.class);
                // Request code 1; onActivityResult ignores the request and result codes and only
                // checks that data is non-null.
                startActivityForResult(intent,1);
            }
        });

        // Inflated with a null parent and added as a list header before setAdapter is called.
        View headView = getLayoutInflater().inflate(R.layout.item_head, null);
        AutoRelativeLayout re_back = (AutoRelativeLayout) findViewById(R.id.re_back);
        re_back.setOnClickListener(this);
        ListView mListview = (ListView) findViewById(R.id.mlistview);
        mListview.addHeaderView(headView);
        listAdapter = new ListAdapter();
        mListview.setAdapter(listAdapter);
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes weeks directly;
     * a Wednesday gives 4 - 1 = 3, which is "星期三". The clamp keeps the index from going below
     * zero.
     */
    public static String getWeek(Date date) {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];

    }

    private void requestEndTask(String cid) {
        // cid is the task's CID from the tapped row; for example "7" gives "&tsk_id=7".
        String url = "&tsk_id=" + cid;
        OkHttpUtils.post()//
                .url(Constant.createUrl("tsk.end") + url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The rows are rebuilt from server data, so the box of the task not ended
                        // clears.
                        requestPlanList();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                // After a task ends successfully, both the list and the count are
                                // requested again. After any other code, or a body that is not
                                // JSON, only the list is, so the box clears again.
                                requestPlanList();
                                requestCount();
                            } else {
                                requestPlanList();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestPlanList();
                        }


                    }
                });
    }

    /**
     * Posts "tsk.undone.count". It is called only after requestEndTask gets code 1.
     */
    private void requestCount() {
        String url = "&tsk_id=" + userId;
        OkHttpUtils.post()//
                .url(Constant.createUrl("tsk.undone.count") + url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back:
                // The caller receives a non-null data intent carrying "update" even though the
                // result code is RESULT_CANCELED.
                Intent data = new Intent();
                data.putExtra("update", "update");
                setResult(RESULT_CANCELED, data);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The back key gets the same result as the back area and returns false after finishing; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("update", "update");
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            b = super.onKeyDown(keyCode, event);
        }

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null returned intent reloads the list, whichever screen or result code it came
        // from.
        if (data != null) {
            requestPlanList();
        }
    }

    class ListAdapter extends BaseAdapter {

        /**
         * Kept as a field, so it holds the most recently parsed date across getView calls.
         */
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
            // A fresh row is inflated for each position, so each date row gets a new inner list
            // and ItemAdapter.
            View inflate = getLayoutInflater().inflate(R.layout.item_listview, null);
            TextView tv_date = (TextView) inflate.findViewById(R.id.tv_date);
            final PlanListData.BodyBean.DataBeanX datum = mDatumList.get(i);
            MyListview itemListview = (MyListview) inflate.findViewById(R.id.mitem_listview);
            // The clicked position indexes this date's own task list, so the CID sent to
            // NewTaskActivity, with title "任务详情" and flag "list", belongs to the tapped task.
            itemListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(PlanActivity.this, NewTaskActivity.class);
                    String cid = datum.getData().get(position).getCID();
                    intent.putExtra("title", "任务详情");
                    intent.putExtra("CID", cid);
                    intent.putExtra("flag", "list");
                    startActivityForResult(intent, 1);
                }
            });
            ItemAdapter itemAdapter = new ItemAdapter();
            String date = datum.getDate();
            // The date string is expected as yyyy-MM-dd, which both the parse and the substring
            // positions below rely on.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                parse = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar instance = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so one is added; March gives 2 + 1 = 3, which is
            // padded to "03" for the comparison.
            int nowMONTH = instance.get(Calendar.MONTH) + 1;

            // Characters 5 to 7 of yyyy-MM-dd are the two-digit month, 0 to 4 the year. Both are
            // compared, so only the current month of the current year takes the short form.
            String rqMONTH = date.substring(5, 7);

            // The month in the date string is zero-padded ("03")
            if (rqMONTH.equals((nowMONTH < 10 ? "0" : "") + nowMONTH)
                    && date.substring(0, 4).equals(String.valueOf(instance.get(Calendar.YEAR)))) {
                // Splitting on "-" leaves the day as the last part, so current-month rows read day
                // + "日," + weekday while other rows show the full date + "," + weekday.
                String[] split = date.split("-");
                String da = split[split.length - 1];
                tv_date.setText(da + "日" + "," + getWeek(parse));

            } else {
                tv_date.setText(date + "," + getWeek(parse));
            }


            List<PlanListData.BodyBean.DataBeanX.DataBean> data = datum.getData();
            // With null data the inner list gets no adapter and shows no tasks.
            if (data != null) {
                itemAdapter.setlistData(data);
                itemListview.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }

            return inflate;
        }
    }


    class ItemAdapter extends BaseAdapter {

        /**
         * Set through setlistData before the adapter is attached; getCount treats null as zero
         * rows.
         */
        private List<PlanListData.BodyBean.DataBeanX.DataBean> data;

        public void setlistData(List<PlanListData.BodyBean.DataBeanX.DataBean> data) {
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

            View layout = getLayoutInflater().inflate(R.layout.item_item, viewGroup, false);
            TextView tvContent = (TextView) layout.findViewById(R.id.content);
            ImageView imgImg = (ImageView) layout.findViewById(R.id.img_img);
            final ImageView img_check = (ImageView) layout.findViewById(R.id.img_check);

            final PlanListData.BodyBean.DataBeanX.DataBean dataBean = data.get(i);
            String content = dataBean.getCONTENT();
            String ctype = dataBean.getCTYPE();

            // CTYPE picks the row icon: D, W, M, S and Y set the everyday, everyweek, everymonth,
            // everyseason and everyyear images. "O" hides the icon and shows the check box
            // instead. Any other value leaves the layout defaults.
            switch (ctype) {
                case "D":
                    imgImg.setImageResource(R.mipmap.everyday);
                    break;
                case "W":
                    imgImg.setImageResource(R.mipmap.everyweek);
                    break;
                case "M":
                    imgImg.setImageResource(R.mipmap.everymonth);
                    break;
                case "S":
                    imgImg.setImageResource(R.mipmap.everyseason);
                    break;
                case "Y":
                    imgImg.setImageResource(R.mipmap.everyyear);
                    break;
                case "O":
                    imgImg.setVisibility(View.GONE);
                    img_check.setVisibility(View.VISIBLE);
                    break;
            }

            tvContent.setText(content);
           img_check.setOnClickListener(new View.OnClickListener() {
                // Each listener has its own flag, starting true. The first tap shows the pressed
                // box and ends the task; the next tap only restores the empty box and sends
                // nothing. Every reload rebuilds the rows, so the flag resets.
                private boolean ischeck = true;

                @Override
                public void onClick(View v) {
                    if(ischeck){

                        img_check.setImageResource(R.mipmap.box_pree);
                        requestEndTask(dataBean.getCID());
                        ischeck = false;
                    }else {
                        img_check.setImageResource(R.mipmap.box);
                        ischeck = true;
                    }
                }
            });


            return layout;
        }
    }

}
