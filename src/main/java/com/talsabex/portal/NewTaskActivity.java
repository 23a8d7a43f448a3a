/*
 * Shows one task for adding or editing, fills its fields from a detail request when an id arrives,
 * and posts the user's choices to an insert, update, end or delete request before closing. The
 * handlers share state through fields: type holds the one-letter repeat code, day holds the
 * reminder offset in days, uploadingTime holds the HH:mm:ss reminder time, and cid chooses update
 * over insert. onCreate must read the extras before initView uses them, and must fill the picker
 * lists before the picker is built from them. Date text is written unpadded by the date dialog and
 * reformatted to zero-padded yyyy-MM-dd just before each request.
 */
package com.talsabex.portal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.talsabex.portal.model.TaskDetailsData;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.ConvertUtils;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding, editing, completing or deleting one task. The CID extra selects editing an
 * existing task; without it the screen adds a new one. Every exit path returns RESULT_CANCELED,
 * and callers tell the outcomes apart by the extra key: "add", "update", "delete" or "up".
 */
public class NewTaskActivity extends BaseOneActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private AutoRelativeLayout re_back;//返回键
    private TextView teStarttime;//开始时间
    private TextView teRepetition;//重复
    private TextView teEndtime;//结束时间
    private TextView teReminder;//提醒
    private EditText editContent;//内容
    private View popImage;

    /**
     * Tells the shared date dialog which field to fill: 1 writes the start date and 2 writes the
     * end date. onClick sets it just before showCalendar, so the listener always writes to the row
     * that was last tapped.
     */
    private int whitchClick = 0;
    private OptionsPickerView pvNoLinkOptions;
    /**
     * The three reminder picker columns are filled once by getNoLinkData, and the picker returns
     * indices into them. The labels here must match the strings compared in btn_add and the picker
     * listener.
     */
    private ArrayList<String> remindDays = new ArrayList<>();
    private ArrayList<String> remindHours = new ArrayList<>();
    private ArrayList<String> remindMinutes = new ArrayList<>();
    private RadioGroup group1;
    private PopupWindow imageWindow;
    /**
     * Set from the checked radio button's view tag in selectRadioBtn, and mapped to type by
     * initTag only when the popup is confirmed.
     */
    private String tag;// 周期类型
    private TextView btnSave;
    /**
     * A null or empty value means a new task. It decides the button setup in initView, whether
     * details are fetched, and whether btn_add calls update or insert.
     */
    private String cid;
    /**
     * The value "his" skips the whole button setup in initView. Delete sends "list" in its place
     * when it is empty.
     */
    private String flag;
    private Context mcontext;
    private RadioButton radioToday;
    private RadioButton radioEveryday;
    private RadioButton radioEveryweek;
    private RadioButton radioEverymonth;
    private RadioButton radioeveryseason;
    private RadioButton radioeveryyear;
    /**
     * Any non-empty value makes the screen read-only.
     */
    private String taskLog;

    /**
     * Label of the chosen reminder day from remindDays. It stays empty until the picker is used,
     * and then btn_add keeps whatever day already holds.
     */
    private String statString = "";
    private String userId;
    private String remindTime = "";//选择的提醒时间
    /**
     * Starts as O, the code setflg shows as once, so a new task with no repeat choice is sent as
     * one-time.
     */
    private String type = "O";//上传类型
    private String startTime;//开始时间
    private String endTime = "";//结束时间
    private String content;//内容

    /**
     * Comes either from the picker or from the loaded task's REMIND_TIME. Both request methods
     * turn null into an empty string before appending it.
     */
    private String uploadingTime;//上传到服务器的提醒时间
    /**
     * Number of days added to the start date to get the reminder date: 0, -1 or -2 from the
     * picker, or REMIND_AHEAD from the server. For example, a start on day 10 with -2 gives a
     * reminder on day 8.
     */
    private int day;

    /**
     * onResume and onPause must report the same name so the analytics page start and end are
     * paired.
     */
    private final String mPageName = "NewTaskActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        mcontext = this;
        // Returns an empty string when no id is stored, and that empty value is still sent as
        // user_id.
        userId = SpUtils.getString("personId", "");

        TextView base_title = (TextView) findViewById(R.id.base_title);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title != null) {
            base_title.setText(title);
        }

        cid = intent.getStringExtra("CID");//获取cid跳转来的
        flag = intent.getStringExtra("flag");//获取flag跳转来的
        taskLog = intent.getStringExtra("taskLog");//是否为历史任务

        // initView reads cid, flag and taskLog, so they must be assigned above. getNoLinkData must
        // run before initNoLinkOptionsPicker, which hands those lists to the picker.
        initView();
        getNoLinkData();
        initNoLinkOptionsPicker();

        // Only an existing task loads details. A new task starts with empty views and the default
        // type.
        if (!TextUtils.isEmpty(cid)) {
            requestTaskDetail();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * 任务详情请求
     */
    private void requestTaskDetail() {
        // Both values are appended to the URL without encoding.
        String params = "&id=" + cid + "&flag=" + flag;
        OkHttpUtils
                .post()
                .url(Constant.createUrl("tsk.get") + params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(NewTaskActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Fills the views and also the day, type and uploadingTime fields, so
                        // saving without changes sends back the loaded values.
                        TaskDetailsData taskDetailsData = GsonUtils.parseJSON(response, TaskDetailsData.class);
                        TaskDetailsData.BodyBean body = taskDetailsData.getBody();
                        String content = body.getCONTENT();
                        String deRemindTime = body.getREMIND_TIME();
                        editContent.setText(content);
                        teStarttime.setText(body.getNEXT_DATE());
                        teEndtime.setText(body.getEND_DATE());
                        uploadingTime = deRemindTime;
                        // The first ten characters are the yyyy-MM-dd part of NEXT_DATE. The
                        // reminder date is that day shifted by REMIND_AHEAD; for example, day 10
                        // with -1 shows day 9.
                        String subTime = body.getNEXT_DATE().substring(0, 10);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date dt = sdf.parse(subTime);
                            Date date = dateMonthAdd(dt, 0, body.getREMIND_AHEAD());
                            String formatTime = sdf.format(date);
                            // The server may send no time or the text "null" instead of one, so
                            // those cases show the date alone.
                            if (!"null".equals(deRemindTime) && !TextUtils.isEmpty(deRemindTime)) {
                                teReminder.setText(formatTime + " " + deRemindTime);
                            } else {
                                teReminder.setText(formatTime);
                            }

                            // Set only after the date parses. If parsing fails, day and type keep
                            // their earlier values and the repeat label stays unset.
                            day = body.getREMIND_AHEAD();
                            setflg(body.getCTYPE());
                            type = body.getCTYPE();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 控件初始化
     */
    private void initView() {
        AutoRelativeLayout re_edit = (AutoRelativeLayout) findViewById(R.id.re_edit);
        re_edit.setOnClickListener(this);
        re_back = (AutoRelativeLayout) findViewById(R.id.re_back);
        re_back.setOnClickListener(this);

        AutoRelativeLayout re_starttime = (AutoRelativeLayout) findViewById(R.id.re_starttime);
        re_starttime.setOnClickListener(this);
        AutoRelativeLayout re_endtime = (AutoRelativeLayout) findViewById(R.id.re_endtime);
        re_endtime.setOnClickListener(this);
        AutoRelativeLayout re_reminder = (AutoRelativeLayout) findViewById(R.id.re_reminder);
        re_reminder.setOnClickListener(this);
        AutoRelativeLayout re_repetition = (AutoRelativeLayout) findViewById(R.id.re_repetition);
        re_repetition.setOnClickListener(this);


        teStarttime = (TextView) findViewById(R.id.te_starttime);
        teRepetition = (TextView) findViewById(R.id.te_repetition);
        teEndtime = (TextView) findViewById(R.id.te_endtime);
        teReminder = (TextView) findViewById(R.id.te_reminder);
        editContent = (EditText) findViewById(R.id.edit_content);
        btnSave = (TextView) findViewById(R.id.btn_save);


        AutoLinearLayout auto_bottom = (AutoLinearLayout) findViewById(R.id.auto_bottom);
        // For a new task the button reads add and the bottom bar is hidden. For an existing task
        // the bar shows, and the save button is made invisible but keeps its space.
        if (TextUtils.isEmpty(flag) || !flag.equals("his")) {//判断要展示按钮
            if (TextUtils.isEmpty(cid)) {
                btnSave.setText("添加");
                auto_bottom.setVisibility(View.GONE);
            } else {
                btnSave.setText("保存");
                btnSave.setVisibility(View.INVISIBLE);
                auto_bottom.setVisibility(View.VISIBLE);
                // Lets the row take focus when touched. Its click then opens the keyboard for
                // editContent in onClick.
                re_edit.setFocusable(true);
                re_edit.setFocusableInTouchMode(true);
                // The watcher is attached only when editing an existing task, because a new task
                // shows save from the start.
                editContent.addTextChangedListener(mTextWatcher);
            }
        }

        // A history entry disables every row and the text box and removes save, so none of the
        // request paths can start from here.
        if (!TextUtils.isEmpty(taskLog)) {
            //如果为历史记录
            editContent.setEnabled(false);
            re_starttime.setEnabled(false);
            re_endtime.setEnabled(false);
            re_repetition.setEnabled(false);
            re_reminder.setEnabled(false);
            re_edit.setEnabled(false);
            btnSave.setVisibility(View.GONE);
        } else {
            editContent.setEnabled(true);
            re_starttime.setEnabled(true);
            re_endtime.setEnabled(true);
            re_repetition.setEnabled(true);
            re_reminder.setEnabled(true);
            re_edit.setEnabled(true);
            // An existing task keeps save hidden until the text watcher shows it.
            if (TextUtils.isEmpty(cid)) {
                btnSave.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * afterTextChanged runs after onTextChanged, so temp already holds the new text. Clearing all
     * the text hides save again, and typing shows it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                btnSave.setVisibility(View.VISIBLE);
            } else {
                btnSave.setVisibility(View.INVISIBLE);
            }

        }
    };

    /**
     * 添加/保存
     *
     * @param v
     */
    public void btn_add(View v) {
        // Values are read from the views rather than from the fields. That way a loaded or picked
        // date is what gets sent.
        startTime = teStarttime.getText().toString();
        content = editContent.getText().toString();
        endTime = teEndtime.getText().toString();
        // Content is checked before the start date, so only the first missing value is reported.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(this, "选择开始时间", Toast.LENGTH_SHORT).show();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Uses the same label-to-offset mapping as the picker listener. An unmatched or empty
            // statString leaves day as loaded or picked.
            if (statString.equals("当天")) {
                day = 0;
            } else if (statString.equals("提前1天")) {
                day = -1;
            } else if (statString.equals("提前2天")) {
                day = -2;

            }
            try {
                // The pattern also accepts the unpadded month and day that the date dialog writes.
                // A date that fails to parse only logs, and nothing is sent.
                Date dt = sdf.parse(startTime);
                Date date = dateMonthAdd(dt, 0, day);
                String formatTime = sdf.format(date);
                // remindTime is set only by the picker, so an empty value clears the reminder
                // label.
                if (TextUtils.isEmpty(remindTime)) {
                    teReminder.setText("");
                } else {
                    teReminder.setText(formatTime + " " + remindTime);
                }

                if (!TextUtils.isEmpty(cid)) {
                    requestUpdateTask();
                } else {
                    requestTask();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 修改任务
     */
    private void requestUpdateTask() {

        // Without this, a task with no reminder time, or the text "null" from the server for it,
        // would send the text "null".
        if (uploadingTime == null || "null".equals(uploadingTime)) {
            uploadingTime = "";
        }
        // Parsing and then formatting turns an unpadded date into a zero-padded one; for example,
        // month 3 day 5 becomes 03-05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt = sdf.parse(startTime);
            String formatTime = sdf.format(dt);
            // Only content is URL-encoded; the other values go into the query as they are. endTime
            // may be an empty string when no end date was chosen.
            String params = "&id=" + cid
                    + "&user_id=" + userId
                    + "&type=" + type
                    + "&content=" + Uri.encode(content)
                    + "&begin_date=" + formatTime
                    + "&end_date=" + endTime
                    + "&remind_ahead=" + day
                    + "&remind_time=" + uploadingTime;
            OkHttpUtils
                    .post()
                    .url(Constant.createUrl("tsk.update") + params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(NewTaskActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A code of 1 means success and closes the screen. Any other code
                                // shows the server's msg and keeps the screen open for another
                                // try.
                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(NewTaskActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    Intent data = new Intent();
                                    data.putExtra("update", "update");
                                    setResult(RESULT_CANCELED, data);
                                    NewTaskActivity.this.finish();
                                } else {
                                    Toast.makeText(NewTaskActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 完成按钮
     *
     * @param v
     */
    public void btn_complete(View v) {
        // Sends the current task's cid. The screen closes only after the follow-up count request
        // returns.
        requestEndTask(cid);

    }

    /**
     * 完成
     *
     * @param cid
     */
    private void requestEndTask(String cid) {
        String params = "&tsk_id=" + cid;
        OkHttpUtils
                .post()
                .url(Constant.createUrl("tsk.end") + params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // On success the unfinished-count request follows, and its reply is
                            // what finishes the screen.
                            if (jsonObject.getInt("code") == 1) {
                                requestCount();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 请求首页未完成任务数
     */
    private void requestCount() {
        // The reply is parsed but none of its values are read. Any valid JSON reply finishes the
        // screen with the "delete" key, so the caller handles a completed task like a deleted one.
        String params = "&tsk_id=" + userId;
        OkHttpUtils
                .post()
                .url(Constant.createUrl("tsk.undone.count") + params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Intent data = new Intent();
                            data.putExtra("delete", "delete");
                            setResult(RESULT_CANCELED, data);
                            NewTaskActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 删除按钮
     *
     * @param v
     */
    public void btn_delete(View v) {
        // The request is sent only from the positive button. The negative button just closes the
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(NewTaskActivity.this)
                .setIcon(R.mipmap.img_login)
                .setTitle("提示")
                .setMessage("请确认是否删除该任务")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This also changes the field, so later requests in this screen send
                        // "list" too.
                        if (TextUtils.isEmpty(flag)) {
                            flag = "list";
                        }

                        String params = "&id=" + cid + "&flag=" + flag;
                        OkHttpUtils
                                .post()
                                .url(Constant.createUrl("tsk.delete") + params)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);

                                            // On success the caller receives "delete". Otherwise
                                            // the server's msg is shown and the screen stays open.
                                            if (jsonObject.getInt("code") == 1) {
                                                Toast.makeText(NewTaskActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                Intent data = new Intent();
                                                data.putExtra("delete", "delete");
                                                setResult(RESULT_CANCELED, data);
                                                NewTaskActivity.this.finish();
                                            } else {
                                                Toast.makeText(NewTaskActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                }).create();
        dialog.show();

    }

    /**
     * 添加任务
     */
    private void requestTask() {

        // A new task with no picked reminder has a null uploadingTime, which is sent as an empty
        // remind_time.
        if (uploadingTime == null) {
            uploadingTime = "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt = sdf.parse(startTime);
            String formatTime = sdf.format(dt);

            // Same query as the update request, but without id, and it goes to the insert
            // endpoint.
            String params = "&user_id=" + userId
                    + "&type=" + type
                    + "&content=" + Uri.encode(content)
                    + "&begin_date=" + formatTime
                    + "&end_date=" + endTime
                    + "&remind_ahead=" + day
                    + "&remind_time=" + uploadingTime;
            OkHttpUtils
                    .post()
                    .url(Constant.createUrl("tsk.insert") + params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(NewTaskActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(NewTaskActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    Intent data = new Intent();
                                    data.putExtra("add", "add");
                                    setResult(RESULT_CANCELED, data);
                                    NewTaskActivity.this.finish();
                                } else {
                                    Toast.makeText(NewTaskActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理日期
     *
     * @param dt
     * @param mon
     * @param day
     * @return
     */
    public static Date dateMonthAdd(Date dt, int mon, int day) {
        // A null date returns null, with no shift applied.
        if (dt == null)
            return null;
        // Calendar.add carries over month and year boundaries; for example, day 1 with -1 gives
        // the last day of the previous month. Months are added before days, so the day shift
        // starts from the adjusted month.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(Calendar.MONTH, mon);
        cal.add(Calendar.DATE, day);
        return cal.getTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back:
                // The on-screen back row returns the "update" key, while the hardware back key
                // returns "up".
                Intent data = new Intent();
                data.putExtra("update", "update");
                setResult(RESULT_CANCELED, data);
                NewTaskActivity.this.finish();
                break;
            case R.id.re_edit:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editContent, 0);
                break;
            case R.id.re_starttime:// 开始时间
                whitchClick = 1;
                showCalendar();
                break;
            case R.id.re_endtime:// 结束时间
                whitchClick = 2;
                showCalendar();
                break;
            case R.id.re_reminder:// 提醒
                // The reminder date is computed from the start date, so the picker opens only
                // after one is chosen.
                if (TextUtils.isEmpty(teStarttime.getText().toString())) {
                    Toast.makeText(this, "选择开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    pvNoLinkOptions.show();
                }

                break;
            case R.id.re_repetition:// 重复
                createPopWindow();
                break;
            default:
                break;
        }

    }

    /**
     * 重复下拉选择
     */
    private void createPopWindow() {
        // A new popup view is inflated on each open. Its radio buttons are then checked again from
        // type, so a popup closed without confirming leaves type unchanged.
        popImage = getLayoutInflater().inflate(R.layout.popup_startdata, null);
        imageWindow = new PopupWindow(popImage, AutoRelativeLayout.LayoutParams.MATCH_PARENT,
                AutoRelativeLayout.LayoutParams.MATCH_PARENT);
        // The background drawable, together with focusable and outside-touchable, lets a tap
        // outside the popup dismiss it.
        imageWindow.setBackgroundDrawable(new BitmapDrawable());
        imageWindow.setFocusable(true);
        imageWindow.setOutsideTouchable(true);
        // Anchored below the back row and shifted left by 100dp, converted to pixels.
        imageWindow.showAsDropDown(re_back, ConvertUtils.dp2px(-100), 0);
        RelativeLayout lin_title = (RelativeLayout) popImage.findViewById(R.id.lin_title);
        lin_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWindow.dismiss();
            }
        });
        RelativeLayout auto_re = (RelativeLayout) popImage.findViewById(R.id.auto_re);
        auto_re.setOnClickListener(new View.OnClickListener() {
            // An empty listener takes taps on this area, so they do nothing instead of reaching
            // other click handlers.
            @Override
            public void onClick(View v) {
            }
        });
        Button btn_sure = (Button) popImage.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no radio picked, tag is still empty and the choice falls back to once.
                if (TextUtils.isEmpty(tag)) {
                    teRepetition.setText("一次");
                    tag = "一次";
                } else {
                    teRepetition.setText(tag);
                }
                initTag();
                imageWindow.dismiss();
            }
        });
        /*拿到RadioGroup的引用，给设置事件监听*/
        group1 = (RadioGroup) popImage.findViewById(R.id.RadioGroup01);
        // The listener is registered before the radio button below is checked. That way the check
        // fires onCheckedChanged and sets tag from the preselected button.
        group1.setOnCheckedChangeListener(this);
        radioToday = (RadioButton) popImage.findViewById(R.id.radio_today);
        radioEveryday = (RadioButton) popImage.findViewById(R.id.radio_everyday);
        radioEveryweek = (RadioButton) popImage.findViewById(R.id.radio_everyweek);
        radioEverymonth = (RadioButton) popImage.findViewById(R.id.radio_everymonth);
        radioeveryseason = (RadioButton) popImage.findViewById(R.id.radio_everyseason);
        radioeveryyear = (RadioButton) popImage.findViewById(R.id.radio_everyyear);

        switch (type) {
            case "O":
                radioToday.setChecked(true);
                break;
            case "D":
                radioEveryday.setChecked(true);
                break;
            case "W":
                radioEveryweek.setChecked(true);
                break;
            case "M":
                radioEverymonth.setChecked(true);
                break;
            case "S":
                radioeveryseason.setChecked(true);
                break;
            case "Y":
                radioeveryyear.setChecked(true);
                break;
        }
    }

    /**
     * 赋值type
     */
    private void initTag() {
        // The labels must match the radio buttons' view tags. A label with no match leaves type
        // unchanged.
        switch (tag) {
            case "一次":
                type = "O";
                break;
            case "每天":
                type = "D";
                break;
            case "每周":
                type = "W";
                break;
            case "每月":
                type = "M";
                break;
            case "每季":
                type = "S";
                break;
            case "每年":
                type = "Y";
                break;
        }

    }

    /**
     * 调用日期选择器
     */
    private void showCalendar() {
        // The dialog always opens on today's date rather than on the field's current value.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);// 获得系统当前月份值和天数值
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, mdateListener, year, month,
                day);
        dialog.show();
    }

    /**
     * 日期选择器监听
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
            // With the month made 1-based and no padding, March 5 is written as year-3-5.
            monthOfYear = monthOfYear + 1;// 月份默认 0，需加 1
            if (whitchClick == 1) {
                teStarttime.setText(years + "-" + monthOfYear + "-" + dayOfMonth);
            } else if (whitchClick == 2) {
                teEndtime.setText(years + "-" + monthOfYear + "-" + dayOfMonth);
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is -1 when the group is cleared, and then tag keeps its last value.
        if (group != null && checkedId > -1) {// -1 表示所有 checkbox 都未选
            if (group == group1) {
                selectRadioBtn();// 选中 RadioButton
            }
        }
    }

    /**
     * 获取任务类型
     */
    private void selectRadioBtn() {
        // The selected button's view tag holds the repeat label that initTag later maps to a code.
        RadioButton radioButton = (RadioButton) popImage.findViewById(group1.getCheckedRadioButtonId());
        tag = (String) radioButton.getTag();
    }

    /**
     * 初始化时间选择器
     */
    private void initNoLinkOptionsPicker() {
        pvNoLinkOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picker indices select the hour and minute strings, with seconds fixed at 00;
                // for example, options2 9 and options3 5 give 09:05:00.
                remindTime = remindHours.get(options2) + ":" + remindMinutes.get(options3) + ":00";
                uploadingTime = remindTime;
                statString = remindDays.get(options1);
                startTime = teStarttime.getText().toString();//开始日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // statString is always one of the three labels in remindDays, so this is never true.
                if (TextUtils.isEmpty(statString)) {
                    day = 0;
                }

                if (statString.equals("当天")) {
                    day = 0;
                } else if (statString.equals("提前1天")) {
                    day = -1;
                } else if (statString.equals("提前2天")) {
                    day = -2;

                }
                try {
                    // If the start text does not parse, this only logs, leaving the label
                    // unchanged while day and uploadingTime keep the new choice.
                    Date dt = sdf.parse(startTime);
                    Date date = dateMonthAdd(dt, 0, day);
                    String formatTime = sdf.format(date);
                    teReminder.setText(formatTime + " " + uploadingTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }).build();

        // The three columns are set without linking, so each one scrolls on its own.
        pvNoLinkOptions.setNPicker(remindDays, remindHours, remindMinutes);
    }

    /**
     * 准备选择器数据
     */
    private void getNoLinkData() {
        // The order gives index 0 to the same day, 1 to one day ahead and 2 to two days ahead;
        // options1 from the picker is an index into this list.
        remindDays.add("当天");
        remindDays.add("提前1天");
        remindDays.add("提前2天");

        // Values below 10 get a leading zero, for example 7 becomes 07, so every hour and minute
        // has two digits.
        for (int i = 0; i < 24; i++) {
            String hours = "";
            if (i < 10) {
                hours = "0";
            }
            remindHours.add(hours + i);
        }
        for (int i = 0; i < 60; i++) {
            String time = "";
            if (i < 10) {
                time = "0";
            }
            remindMinutes.add(time + i);
        }
    }

    /**
     * The reverse of initTag: it shows the label for a server repeat code. An unknown code leaves
     * the text as it was.
     */
    public void setflg(String types) {
        switch (types) {
            case "O":
                teRepetition.setText("一次");
                break;
            case "D":
                teRepetition.setText("每天");
                break;
            case "W":
                teRepetition.setText("每周");
                break;
            case "M":
                teRepetition.setText("每月");
                break;
            case "S":
                teRepetition.setText("每季");
                break;
            case "Y":
                teRepetition.setText("每年");
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key returns the "up" key to the caller. Every other key is passed
            // to the default handling.
            case KeyEvent.KEYCODE_BACK:
                Intent data = new Intent();
                data.putExtra("up", "up");
                setResult(RESULT_CANCELED, data);
                NewTaskActivity.this.finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
