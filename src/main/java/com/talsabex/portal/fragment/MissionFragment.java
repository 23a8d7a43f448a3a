/*
 * Shows the current user's task counts by schedule type and opens the matching task screens. On
 * view creation it reads the user id from SpUtils, finds the count badges and clickable rows, and
 * sends a "tsk.type.count" POST through OkHttpUtils. The string response is parsed into
 * TsckCountData, and each returned type code is written to its badge. A badge is hidden when its
 * count is zero. Each row opens TaskDetailActivity, PlanActivity or TaskLogActivity with a "state"
 * extra, and any result coming back triggers the same count request again. A back press needs a
 * second press within three seconds to close the activity.
 */
package com.talsabex.portal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ikidou.fragmentBackHandler.BackHandledFragment;
import com.talsabex.portal.Myapp;
import com.talsabex.portal.PlanActivity;
import com.talsabex.portal.TaskDetailActivity;
import com.talsabex.portal.TaskLogActivity;
import com.talsabex.portal.model.TsckCountData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

public class MissionFragment extends BackHandledFragment implements View.OnClickListener {

    private TextView teToday;
    private TextView teCalendar;
    private TextView teEveryday;
    private TextView teEveryweek;
    private TextView teeverymonth;
    private TextView teEveryseason;
    private TextView teEveryyear;
    /**
     * Read from SpUtils key "personId", with an empty string when unset; sent as the user_id
     * parameter of every count request.
     */
    private String userId;
    private TextView te_log;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_mission, container, false);
        // Must be set before request(), which puts it into the URL.
        userId = SpUtils.getString("personId", "");
        initView(layout);
        // Runs after initView so the badge fields the response callback writes to are already
        // bound.
        request();
        return layout;
    }

    private final String mPageName = "MissionFragment";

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

    private void request() {

        // Starts with "&" and is appended as is to the address from Constant.createUrl, so the
        // user id travels in the URL even though the request is a POST.
        final String params = "&user_id=" + userId;

        OkHttpUtils.post().url(Constant.createUrl("tsk.type.count") + params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Uses the application context, so the error toast does not depend on
                        // getActivity().
                        Toast.makeText(Myapp.getApplication(), "请求异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String responses, int id) {
                        // Only a code of "1" updates the badges; any other code leaves them as
                        // they were.
                        TsckCountData tsckCountData = GsonUtils.parseJSON(responses, TsckCountData.class);
                        if (tsckCountData.getCode().equals("1")) {
                            // All seven badges are made visible first, so a badge hidden by an
                            // earlier zero count shows again once its count is non-zero. A type
                            // absent from the response keeps its previous text and stays visible.
                            for (TextView count : new TextView[]{teToday, teCalendar, teEveryday, teEveryweek, teeverymonth, teEveryseason, teEveryyear}) {
                                count.setVisibility(View.VISIBLE);
                            }
                            List<TsckCountData.BodyBean.DataBean> data = tsckCountData.getBody().getData();
                            for (int i = 0; i < data.size(); i++) {
                                TsckCountData.BodyBean.DataBean dataBean = data.get(i);
                                String type = dataBean.getType();
                                int cnt = dataBean.getCnt();
                                // Type codes map to badges: "D" to every-day, "PLAN" to calendar,
                                // "TODAY" to today, "W" week, "M" month, "S" season, "Y" year.
                                // Unknown codes are ignored. For example, {type "W", cnt 0} sets
                                // the week badge text to "0" and hides it, while cnt 5 shows "5".
                                switch (type) {
                                    case "D":
                                        if (cnt == 0) {
                                            teEveryday.setVisibility(View.GONE);
                                        }
                                        // The text is written even when the badge is hidden, so it
                                        // always holds the latest count.
                                        teEveryday.setText(cnt + "");
                                        break;
                                    case "PLAN":
                                        if (cnt == 0) {
                                            teCalendar.setVisibility(View.GONE);
                                        }
                                        teCalendar.setText(cnt + "");
                                        break;
                                    case "TODAY":
                                        teToday.setText(cnt + "");
                                        if (cnt == 0) {
                                            teToday.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "M":
                                        teeverymonth.setText(cnt + "");
                                        if (cnt == 0) {
                                            teeverymonth.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "S":
                                        teEveryseason.setText(cnt + "");
                                        if (cnt == 0) {
                                            teEveryseason.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "W":
                                        teEveryweek.setText(cnt + "");
                                        if (cnt == 0) {
                                            teEveryweek.setVisibility(View.GONE);
                                        }
                                        break;
                                    case "Y":
                                        teEveryyear.setText(cnt + "");
                                        if (cnt == 0) {
                                            teEveryyear.setVisibility(View.GONE);
                                        }
                                        break;
                                }
                            }
                        }


                    }
                });
    }

    /**
     * Binds the eight clickable rows to this fragment's onClick and stores the badge TextViews in
     * fields for the response callback.
     */
    private void initView(View layout) {

        AutoRelativeLayout reToday = (AutoRelativeLayout) layout.findViewById(R.id.re_today);
        reToday.setOnClickListener(this);
        AutoRelativeLayout reCalendar = (AutoRelativeLayout) layout.findViewById(R.id.re_calendar);
        reCalendar.setOnClickListener(this);
        AutoRelativeLayout reEveryday = (AutoRelativeLayout) layout.findViewById(R.id.re_everyday);
        reEveryday.setOnClickListener(this);
        AutoRelativeLayout reEveryweek = (AutoRelativeLayout) layout.findViewById(R.id.re_everyweek);
        reEveryweek.setOnClickListener(this);
        AutoRelativeLayout reEverymonth = (AutoRelativeLayout) layout.findViewById(R.id.re_everymonth);
        reEverymonth.setOnClickListener(this);
        AutoRelativeLayout reEveryseason = (AutoRelativeLayout) layout.findViewById(R.id.re_everyseason);
        reEveryseason.setOnClickListener(this);
        AutoRelativeLayout reEveryyear = (AutoRelativeLayout) layout.findViewById(R.id.re_everyyear);
        reEveryyear.setOnClickListener(this);
        AutoRelativeLayout reLog = (AutoRelativeLayout) layout.findViewById(R.id.re_log);
        reLog.setOnClickListener(this);

        teToday = (TextView) layout.findViewById(R.id.te_today);
        teCalendar = (TextView) layout.findViewById(R.id.te_calendar);
        teEveryday = (TextView) layout.findViewById(R.id.te_everyday);
        teEveryweek = (TextView) layout.findViewById(R.id.te_everyweek);
        teeverymonth = (TextView) layout.findViewById(R.id.te_everymonth);
        teEveryseason = (TextView) layout.findViewById(R.id.te_everyseason);
        teEveryyear = (TextView) layout.findViewById(R.id.te_everyyear);
        te_log = (TextView) layout.findViewById(R.id.te_log);

    }

    @Override
    public void onClick(View v) {
        // Rows map to screens and "state" values. The log row opens TaskLogActivity and the
        // calendar row opens PlanActivity, both with "TODAY". The today row opens
        // TaskDetailActivity with "TODAY", and the period rows open TaskDetailActivity with "D",
        // "W", "M", "S" or "Y", the same codes the count response uses.
        switch (v.getId()) {
            case R.id.re_log:
                Intent intentLog = new Intent(getActivity(), TaskLogActivity.class);
                intentLog.putExtra("state", "TODAY");
                // Every row uses request code 1; onActivityResult does not check it.
                startActivityForResult(intentLog, 1);
                break;
            case R.id.re_today:
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("state", "TODAY");
                startActivityForResult(intent, 1);
                break;
            case R.id.re_calendar:
                Intent intentCal = new Intent(getActivity(), PlanActivity.class);
                intentCal.putExtra("state", "TODAY");
                startActivityForResult(intentCal, 1);
                break;
            case R.id.re_everyday:
                Intent intentDay = new Intent(getActivity(), TaskDetailActivity.class);
                intentDay.putExtra("state", "D");
                startActivityForResult(intentDay, 1);
                break;
            case R.id.re_everyweek:
                Intent intentWeek = new Intent(getActivity(), TaskDetailActivity.class);
                intentWeek.putExtra("state", "W");
                startActivityForResult(intentWeek, 1);
                break;
            case R.id.re_everymonth:
                Intent intentMonth = new Intent(getActivity(), TaskDetailActivity.class);
                intentMonth.putExtra("state", "M");
                startActivityForResult(intentMonth, 1);
                break;
            case R.id.re_everyseason:
                Intent intentSeason = new Intent(getActivity(), TaskDetailActivity.class);
                intentSeason.putExtra("state", "S");
                startActivityForResult(intentSeason, 1);
                break;
            case R.id.re_everyyear:
                Intent intentYear = new Intent(getActivity(), TaskDetailActivity.class);
                intentYear.putExtra("state", "Y");
                startActivityForResult(intentYear, 1);
                break;
        }

    }

    /**
     * True for three seconds after the first back press; a second press in that window finishes
     * the activity.
     */
    private boolean isBackPressed;

    @Override
    public boolean interceptBackPressed() {
        // The first press shows the hint and arms the flag. A Handler created on this thread
        // clears it after 3000 ms, and the method returns true either way, so the press counts as
        // handled.
        if (isBackPressed) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), "再按一次back键退出", Toast.LENGTH_SHORT).show();
            isBackPressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressed = false;
                }
            }, 3000);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen, whatever its request or result code, triggers a fresh count
        // request so the badges show changes made there.
        request();
    }
}
