/*
 * Shows the app's update log as a paged list and opens a web page for the version tapped. onCreate
 * requests page 1, which replaces updateList. Later pages are appended when scrolling stops with
 * the last row shown and the previous request has finished. onScroll records the index just past
 * the last visible row, and onScrollStateChanged compares it with the row count to decide on the
 * next page. Tapping a row starts FunctionWebActivity with that row's version.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsabex.portal.model.UpdateData;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UpdateListActivity extends BaseOneActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Rows per page; the paging math in onScrollStateChanged uses it too.
     */
    private static final int ROWS = 10;
    private ListView upadteListview;
    List<UpdateData.BodyBean.ItemsBean> updateList = new ArrayList<>();
    private UpdateBase upBase;
    /**
     * Becomes true when a response or an error arrives and is cleared when a next-page request is
     * sent, so scrolling starts at most one page request at a time.
     */
    private boolean loadFlag = false;
    /**
     * First visible position plus the visible count, updated by onScroll. It equals the row count
     * when the last row is on screen.
     */
    private int visibleLastIndex = 0;
    private final String mPageName = "UpdateListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        initView();
        // type 1 replaces the list; scroll-driven pages pass 2 and append.
        acquirePort(1, ROWS, 1);//参数1：当前页 参数2：每页显示条数 参数3：第一次请求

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
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                finish();
            }
        });
        upadteListview = (ListView) findViewById(R.id.upadte_listview);
        upadteListview.setOnScrollListener(this);
        upadteListview.setOnItemClickListener(this);
        upBase = new UpdateBase();
        upadteListview.setAdapter(upBase);
    }

    class UpdateBase extends BaseAdapter {
        @Override
        public int getCount() {
            return updateList.size();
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
            View inflate;
            ViewHolder holder;
            // Recycles rows: a new view and holder are made only when convertView is null,
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                inflate = getLayoutInflater().inflate(R.layout.update_item, null);
                holder = new ViewHolder();
                holder.te_main = (TextView) inflate.findViewById(R.id.te_main);
                holder.te_date = (TextView) inflate.findViewById(R.id.te_date);
                inflate.setTag(holder);

            } else {
                inflate = convertView;
                holder = (ViewHolder) inflate.getTag();

            }
            UpdateData.BodyBean.ItemsBean itemsBean = updateList.get(position);
            String uploadlog = itemsBean.getUploadlog();
            String revdate = itemsBean.getRevdate();
            holder.te_main.setText(uploadlog);
            holder.te_date.setText(revdate);
            return inflate;
        }
    }

    class ViewHolder {
        TextView te_main;
        TextView te_date;
    }

    private String getV() {
        String v = "1.0.0.0";
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            v = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }

    private void acquirePort(int page, int rows, final int type) {
        String ver = getV();
        // The query carries the row count, page number, installed version and platform. For
        // example, page 2 with ROWS 10 sends row=10&page=2. The URL is written out here rather
        // than built by Constant.createUrl.
        String urlPort = "http://open.portal.example/global/api/im.app.updatelog?id=10012&row=" + rows + "&page=" + page
                + "&ver=" + ver + "&platform=android";

        OkHttpUtils.post().url(urlPort).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed page may be asked for again by the next scroll.
                loadFlag = true;
                Toast.makeText(UpdateListActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                UpdateData updateData = GsonUtils.parseJSON(response, UpdateData.class);
                String code = updateData.getCode();
                String msg = updateData.getMsg();
                // Set before the code check so a non-success reply also lets a later scroll send
                // another request.
                loadFlag = true;
                if (code.equals("1")) {
                    List<UpdateData.BodyBean.ItemsBean> items = updateData.getBody().getItems();
                    // type 1 clears the list first, so the first load replaces it; any other type
                    // appends the page's items.
                    if (type == 1) {
                        updateList.clear();
                        updateList.addAll(items);
                    } else {
                        updateList.addAll(items);
                    }
                    upBase.notifyDataSetChanged();
                } else {
                    Toast.makeText(UpdateListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastIndex = upBase.getCount();
        // Three conditions must hold: scrolling has stopped, the last row is visible, and no page
        // request is pending. loadFlag starts false, so scrolling loads nothing until the first
        // response or error.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && loadFlag) {
            // Cleared even when no request follows below. After a short last page it stays false,
            // so no more pages are asked for.
            loadFlag = false;

            // A row count that is a full multiple of ROWS means more pages may exist. For example,
            // 20 rows give page 20/10+1 = 3, while 15 rows end paging. With zero rows, page 1 is
            // requested and appended.
            if (lastIndex % ROWS == 0) {
                int page = lastIndex / ROWS + 1;
                acquirePort(page, ROWS, 2);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleLastIndex = firstVisibleItem + visibleItemCount;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes updateList directly, since this list has no header view.
        UpdateData.BodyBean.ItemsBean itemsBean = updateList.get(position);
        String version = itemsBean.getVersion();

        Intent intent = new Intent(this, FunctionWebActivity.class);
        intent.putExtra("version", version);
        startActivity(intent);
    }
}
