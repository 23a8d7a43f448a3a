/*
 * Requests the app list from the app store service and shows it as a grid of name and icon cells.
 * The URL is built from stored preferences: the tid, the app-store sid, and a token derived from
 * that sid and the stored region. A tap looks up the app's launch intent by package name and
 * starts it. If the package manager has no launch intent, it shows 应用未安装 instead.
 */
package com.talsabex.portal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsabex.portal.model.AppListData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.NToast;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.xmglportal.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 应用: the region's apps from the app store; a tap starts the app when it is installed.
 */
public class MyFragment extends Fragment {

    /**
     * Filled by the response callback. The adapter and the click handler both index into it by
     * position.
     */
    private final List<AppListData.BodyBean.ItemsBean> appList = new ArrayList<>();
    private AppAdapter appAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView appGridview = (GridView) inflater.inflate(R.layout.fragment_my, container, false);
        appAdapter = new AppAdapter();
        appGridview.setAdapter(appAdapter);
        appGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packagename = appList.get(position).getPackagename();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                Intent launch = getActivity().getPackageManager().getLaunchIntentForPackage(packagename);
                if (launch == null) {
                    NToast.shortToast(getActivity(), "应用未安装");
                } else {
                    startActivity(launch);
                }
            }
        });
        // Runs once per view creation. appAdapter is already set at this point, so the callback
        // can notify it.
        request();
        return appGridview;
    }

    private void request() {
        // A missing sidAppstore or tid preference is sent as 0.
        String sid = String.valueOf(SpUtils.getInt("sidAppstore", 0));
        // The token is derived from the sid and the region, and a missing region is passed as an
        // empty string.
        String token = TokenManager.getToken(sid, SpUtils.getString("region", ""));
        String url = Constant.createUrl(String.valueOf(SpUtils.getInt("tid", 0)), sid, "app.list", token);
        // Failures are dropped, and the grid keeps what it already showed.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                AppListData appListData = GsonUtils.parseJSON(response, AppListData.class);
                // Only code "1" replaces the list. Other codes show msg as a toast while the
                // fragment is attached.
                if (appListData.getCode().equals("1")) {
                    appList.clear();
                    appList.addAll(appListData.getBody().getItems());
                    appAdapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    NToast.shortToast(getActivity(), appListData.getMsg());
                }
            }
        });
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_app_item, parent, false);
            }
            AppListData.BodyBean.ItemsBean item = appList.get(position);
            ((TextView) view.findViewById(R.id.te_app_name)).setText(item.getName());
            // The icon value is appended to the stored filesvc prefix, so with no filesvc stored
            // only the icon value is loaded. Binding Glide to the fragment ends the load when the
            // fragment goes away.
            Glide.with(MyFragment.this)
                    .load(SpUtils.getString("filesvc", "") + item.getIcon())
                    .into((ImageView) view.findViewById(R.id.img_app_icon));
            return view;
        }
    }
}
