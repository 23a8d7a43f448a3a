/*
 * Shows the detail screen for one private-chat contact, whose id and conversation type arrive as
 * Intent extras. initView first fills the name, portrait and switch states from the RongCloud
 * cache and conversation, then initData fetches the person.get profile over HTTP. That response
 * fills the labels, the duty list and the contact fields. The QR-code popup, the save-contact
 * action and the dial dialogs later read those same fields, so until the response arrives they
 * hold null or empty values. The switches, the search row and the clear-history row act on the
 * private conversation with the target user.
 */
package com.talsabex.portal.rongcloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsabex.portal.BaseOneActivity;
import com.talsabex.portal.QRcodeActivity;
import com.talsabex.portal.model.PersonGetData;
import com.talsabex.portal.model.SealSearchConversationResult;
import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.rongcloud.widget.SelectableRoundedImageView;
import com.talsabex.portal.rongcloud.widget.SwitchButton;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.ConvertUtils;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.NToast;
import com.talsabex.portal.utils.RongGenerate;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import com.talsabex.portal.widget.MyListview;
import com.talsabex.xmglportal.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.PromptPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and checked-change listener, so onClick and onCheckedChanged each branch
 * on the id of the view that fired.
 */
public class PrivateChatDetailActivity extends BaseOneActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Passed to the search screen under the "flag" extra.
     */
    private static final int SEARCH_TYPE_FLAG = 1;
    /**
     * Set only when the RongCloud user cache already holds the target user. Top, do-not-disturb
     * and clear-history actions do nothing while it is null.
     */
    private UserInfo mUserInfo;
    private String fromConversationId;
    private SealSearchConversationResult mResult;
    private SwitchButton messageTop;
    private SwitchButton messageNotification;
    private TextView friendName;
    private SelectableRoundedImageView friendHeader;
    private String tokenTopUid;
    private Context context;
    private TextView teDutyname;
    private TextView teOrgname;
    private TextView teDeptname;
    private TextView teEmail;
    private TextView teAdd;
    private TextView teCreatecard;
    private MyListview dutyListview;
    private Dutyadaper dutyadaper;
    private String userId;
    /**
     * Shared by the duty adapter, the popup actions and initData; it stays empty until a
     * successful profile response arrives.
     */
    List<PersonGetData.BodyBean.DutylistBean> dutyList = new ArrayList<>();
    private TextView teAddress;
    private TextView teMobile;
    private TextView teTel;
    private String dutyname;
    private String orgname;
    private String deptname;
    private String email;
    private String address;
    private String mobile;
    private String tel;
    private LinearLayout linEmail;
    private LinearLayout linAddress;
    private LinearLayout linMobile;
    private LinearLayout linTel;
    /**
     * First taken from the cached UserInfo, then replaced by the name in the profile response.
     */
    private String name;
    private PopupWindow mPop;
    private View conentView;
    private ImageView img_add;
    private Conversation.ConversationType mConversationType;
    /**
     * Never null once mUserInfo is set, because initView falls back to Uri.EMPTY.
     */
    private Uri portraitUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_friend_detail);
        context = this;
        initView();
    }

    /**
     * Reads the target id and conversation type from the Intent, binds every view and listener,
     * and only then calls initData. The HTTP callback writes into these views, so they must be
     * bound first.
     */
    private void initView() {
        fromConversationId = getIntent().getStringExtra("TargetId");
        userId = SpUtils.getString("personId", "");
        mConversationType = (Conversation.ConversationType) getIntent().getSerializableExtra("conversationType");
        ImageView btnLeft = (ImageView) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(io.rong.imkit.R.id.tv_title);
        title.setText("用户详情");
        friendHeader = (SelectableRoundedImageView) findViewById(R.id.friend_header);
        LinearLayout mSearchChattingRecordsLinearLayout= (LinearLayout) findViewById(R.id.ac_ll_search_messages);
        mSearchChattingRecordsLinearLayout.setOnClickListener(this);
        messageTop = (SwitchButton) findViewById(R.id.sw_freind_top);
        messageNotification = (SwitchButton) findViewById(R.id.sw_friend_notfaction);
        messageNotification.setOnCheckedChangeListener(this);
        messageTop.setOnCheckedChangeListener(this);
        friendName = (TextView) findViewById(R.id.friend_name);
        //获取UserInfo对象
        if (!TextUtils.isEmpty(fromConversationId)) {
            // May return null when the user is not cached yet; in that case the switch states are
            // not loaded and the later guarded actions stay inactive.
            mUserInfo = RongUserInfoManager.getInstance().getUserInfo(fromConversationId);
            if (mUserInfo != null) {
                getState(mUserInfo.getUserId());
                // Keeps portraitUri non-null so the search branch of onClick can call toString on
                // it without a check.
                portraitUri = mUserInfo.getPortraitUri() != null ? mUserInfo.getPortraitUri() : Uri.EMPTY;
                name = mUserInfo.getName();
            }
        }
        LinearLayout cleanMessage = (LinearLayout) findViewById(R.id.clean_friend);
        cleanMessage.setOnClickListener(this);
        teDutyname = (TextView) findViewById(R.id.te_dutyname);
        teOrgname = (TextView) findViewById(R.id.te_orgname);
        teDeptname = (TextView) findViewById(R.id.te_deptname);
        teEmail = (TextView) findViewById(R.id.te_email);
        teAddress = (TextView) findViewById(R.id.te_address);
        teMobile = (TextView) findViewById(R.id.te_mobile);
        teTel = (TextView) findViewById(R.id.te_tel);
        linEmail = (LinearLayout) findViewById(R.id.lin_email);
        linAddress = (LinearLayout) findViewById(R.id.lin_address);
        linMobile = (LinearLayout) findViewById(R.id.lin_mobile);
        linTel = (LinearLayout) findViewById(R.id.lin_tel);
        linMobile.setOnClickListener(this);
        linTel.setOnClickListener(this);
        dutyListview = (MyListview) findViewById(R.id.duty_listview);
        dutyadaper = new Dutyadaper();
        dutyListview.setAdapter(dutyadaper);
        img_add = (ImageView) findViewById(R.id.img_add);
        AutoLinearLayout location = (AutoLinearLayout) findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
        initData();

    }

    /**
     * Builds the popup with QR-code and save-contact actions and drops it below img_add. The popup
     * width is half the display width less dp2px(20): with a 1080-pixel display and dp2px(20)
     * returning 60, that is 540 - 60 = 480 pixels.
     */
    private void showPopWindow() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() / 2 - ConvertUtils.dp2px(20);
        conentView = getLayoutInflater().inflate(R.layout.code_popup, null);
        // 创建一个popupwindow，并指定一个popupwindow的view来赋值给它，同时设置显示的宽和高
        if (mPop == null) {
            // The PopupWindow is created once and reused on later taps.
            mPop = new PopupWindow(conentView,
                    width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        conentView.findViewById(R.id.re_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The QR code and save-contact actions both read the first duty entry, so they do
                // nothing until initData has filled dutyList from a successful person.get response
                // with at least one duty.
                if (dutyList.isEmpty()) {
                    return;
                }
                PersonGetData.BodyBean.DutylistBean dutylistBean = dutyList.get(0);

                String deptname;
                // The label joins department and duty. Department "Sales" with duty "Manager"
                // gives "Sales(Manager)"; an empty duty gives just "Sales".
                if (TextUtils.isEmpty(dutylistBean.getDutyname())) {
                    deptname = dutylistBean.getDeptname();
                } else {
                    deptname = dutylistBean.getDeptname() + "(" + dutylistBean.getDutyname() + ")";
                }
                Intent intent_code = new Intent(PrivateChatDetailActivity.this, QRcodeActivity.class);
                intent_code.putExtra("name", name);
                // Apart from the local deptname label, these extras come from the top-level
                // profile fields, not from the first duty entry.
                intent_code.putExtra("dutyname", dutyname);
                intent_code.putExtra("orgname", orgname);
                intent_code.putExtra("deptname", deptname);
                intent_code.putExtra("email", email);
                intent_code.putExtra("address", address);
                intent_code.putExtra("mobile", mobile);
                intent_code.putExtra("tel", tel);
                startActivity(intent_code);
            }
        });
        conentView.findViewById(R.id.re_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jobTitle;
                if (dutyList.isEmpty()) {
                    return;
                }
                PersonGetData.BodyBean.DutylistBean dutylistBean = dutyList.get(0);
                if (TextUtils.isEmpty(dutylistBean.getDutyname())) {
                    jobTitle = dutylistBean.getDeptname();
                } else {
                    jobTitle = dutylistBean.getDeptname() + "(" + dutylistBean.getDutyname() + ")";
                }
                // Opens the system insert-contact screen prefilled with the profile, so the user
                // confirms the save there. The job title uses the same department(duty) label as
                // the QR code.
                Intent add = new Intent(ContactsContract.Intents.Insert.ACTION);
                Uri withAppendedPath = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts");
                add.setData(withAppendedPath);
                add.setType("vnd.android.cursor.dir/person");
                add.setType("vnd.android.cursor.dir/contact");
                add.setType("vnd.android.cursor.dir/raw_contact");
                add.putExtra(ContactsContract.Intents.Insert.NAME, name);
                add.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
                add.putExtra(ContactsContract.Intents.Insert.COMPANY, orgname);
                add.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                //添加手机号码
                add.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
                add.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tel);
                add.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
                startActivity(add);
            }
        });
        // A focusable window with outside touch enabled and a background drawable set is dismissed
        // by the back key or a touch outside it.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setAnimationStyle(R.style.popupwindow_animation_style);
        // 确定popwindow显示的位置

        int[] location = new int[2];
        img_add.getLocationOnScreen(location);
        // Anchored under img_add, shifted dp2px(100) to the left and dp2px(12) down.
        mPop.showAsDropDown(img_add, ConvertUtils.dp2px(-100), ConvertUtils.dp2px(12));
    }


    /**
     * Public with a single View parameter, the signature Android needs for a click handler named
     * in a layout XML onClick attribute. The history record sent by addContacts is asynchronous,
     * so the chat opens without waiting for it.
     */
    public void startChat(View v) {
        addContacts(fromConversationId);
        RongIM.getInstance().startPrivateChat(PrivateChatDetailActivity.this, fromConversationId, name);
    }

    /**
     * Requests the target's profile through the person.get service. On success it refreshes the
     * duty list, avatar, name, contact labels and the visibility of each contact row.
     */
    private void initData() {
        // 个人信息
        String sidTopUid = SpUtils.getString("sidTopUid", "");
        String servicetype = "person.get";
        String region = SpUtils.getString("region", "");
        // The token is derived from the stored sidTopUid and region and kept in tokenTopUid.
        tokenTopUid = TokenManager.getToken(SpUtils.getString("sidTopUid", ""), region);
        // pid selects the target user, and fields=* asks for every profile field.
        String requrl = "&pid=" + fromConversationId + "&fields=*";
        OkHttpUtils.get()
                .url(Constant.createUrl(String.valueOf(SpUtils.getInt("tid", 0)), sidTopUid, servicetype, tokenTopUid) + requrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        PersonGetData personGetData = GsonUtils.parseJSON(response, PersonGetData.class);
                        // Only code "1" updates the screen; any other code leaves the values taken
                        // from the cache.
                        if (personGetData.getCode().equals("1")) {
                            // Cleared before addAll so that a repeated response replaces the
                            // duties instead of appending to them.
                            dutyList.clear();
                            PersonGetData.BodyBean body = personGetData.getBody();
                            List<PersonGetData.BodyBean.DutylistBean> dutylist = body.getDutylist();
                            dutyList.addAll(dutylist);
                            dutyadaper.notifyDataSetChanged();
                            name = body.getName();
                            String avatar = body.getAvatar();
                            if (TextUtils.isEmpty(avatar) || !(avatar.startsWith("http://") || avatar.startsWith("https://"))) {
                                avatar = RongGenerate.generateDefaultAvatar(context, name, fromConversationId);
                                Glide.with(getApplicationContext()).load(avatar).into(friendHeader);
                            } else {
                                Glide.with(getApplicationContext()).load(avatar).into(friendHeader);
                            }
                            friendName.setText(name);
                            body.getId();
                            friendName.setText(name);
                            //职务等信息

                            dutyname = body.getDutyname();
                            orgname = body.getOrgname();
                            deptname = body.getDeptname();
                            email = body.getEmail();
                            address = body.getAddress();
                            mobile = body.getMobile();
                            tel = body.getTel();
                            teDutyname.setText(dutyname);
                            teOrgname.setText(orgname);
                            teDeptname.setText(deptname);
                            teEmail.setText(email);
                            teAddress.setText(address);
                            teMobile.setText(mobile);
                            teTel.setText(tel);

                            // Each contact row is hidden when its value is empty, so a hidden
                            // mobile or tel row cannot open a dial dialog with an empty number.
                            if (TextUtils.isEmpty(email)) {
                                linEmail.setVisibility(View.GONE);
                            } else {
                                linEmail.setVisibility(View.VISIBLE);
                            }
                            if (TextUtils.isEmpty(address)) {
                                linAddress.setVisibility(View.GONE);
                            } else {
                                linAddress.setVisibility(View.VISIBLE);
                            }
                            if (TextUtils.isEmpty(mobile)) {
                                linMobile.setVisibility(View.GONE);
                            } else {
                                linMobile.setVisibility(View.VISIBLE);
                            }
                            if (TextUtils.isEmpty(tel)) {
                                linTel.setVisibility(View.GONE);
                            } else {
                                linTel.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

    }

    /**
     * Lists every entry of dutyList, one row each showing organisation, department and duty.
     */
    class Dutyadaper extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count tracks dutyList, so notifyDataSetChanged in initData is enough to
            // redraw the list.
            return dutyList.size();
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
            // A new row view is inflated on every call and convertView is not reused, which the
            // ViewHolder lint suppression above covers.
            View inflate = getLayoutInflater().inflate(R.layout.duty_item, null);
            TextView te_orgname = (TextView) inflate.findViewById(R.id.te_orgname);
            TextView te_deptname = (TextView) inflate.findViewById(R.id.te_deptname);
            TextView te_dutyname = (TextView) inflate.findViewById(R.id.te_dutyname);
            PersonGetData.BodyBean.DutylistBean dutylistBean = dutyList.get(position);

            te_orgname.setText(dutylistBean.getOrgname());
            te_deptname.setText(dutylistBean.getDeptname());
            te_dutyname.setText(dutylistBean.getDutyname());
            return inflate;
        }
    }


    /**
     * Posts a ctc.myhis.ins record pairing the current user (personId from preferences) with
     * receiver_id, and shows a loading dialog until the request ends.
     */
    private void addContacts(String receiver_id) {
        LoadDialog.show(context);
        // type=0 is sent as given with each record.
        String requrl = "&user_id=" + userId + "&receiver_id=" + receiver_id + "&type=0";
        OkHttpUtils.get()
                .url(Constant.createUrl("ctc.myhis.ins") + requrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Dismissed on failure as well, so the loading dialog never stays open.
                        LoadDialog.dismiss(context);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoadDialog.dismiss(context);
                        try {
                            // The body is only checked to be JSON; a parse failure is printed, and
                            // the content is not otherwise used.
                            new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 获取单聊会话，设置开启免打扰，消息置顶是否被选上状态
     *
     * @param targetId
     */
    private void getState(String targetId) {
        // Reads the private conversation with targetId and sets the top and do-not-disturb
        // switches to match. Both queries are asynchronous, and an error leaves the switch
        // unchanged.
        if (targetId == null) {
            return;
        }
        if (RongIM.getInstance() == null) {
            return;
        }

        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;

        RongIM.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                // A null conversation, for example before any message exists, leaves the top
                // switch as it is.
                if (conversation != null) {
                    boolean isTop = conversation.isTop();
                    if (isTop) { //高亮
                        messageTop.setChecked(true);
                    } else {
                        messageTop.setChecked(false);
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });

        RongIM.getInstance().getConversationNotificationStatus(conversationType, targetId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {

                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // Only DO_NOT_DISTURB checks the switch; every other status unchecks it.
                        if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            messageNotification.setChecked(true);
                        } else {
                            messageNotification.setChecked(false);
                        }

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on the search row, the clear-history row and the mobile and tel rows.
        switch (v.getId()) {
            case R.id.ac_ll_search_messages:
                // 启动聊天界面搜索功能界面
                Intent searchIntent=new Intent(PrivateChatDetailActivity.this,SealSearchChattingDetailActivity.class);
                // 过滤文字
                searchIntent.putExtra("filterString","");
                // 过滤消息列表
                ArrayList<Message> arrayList = new ArrayList<Message>();
                searchIntent.putParcelableArrayListExtra("filterMessages",arrayList);

                // Builds a new search result on each tap from the target id and the conversation
                // type passed in the Intent.
                mResult = new SealSearchConversationResult();
                Conversation conversation = new Conversation();

                conversation.setTargetId(fromConversationId);
                conversation.setConversationType(mConversationType);

                mResult.setConversation(conversation);

                // With cached info, it reuses portraitUri and name from initView or the profile
                // response. Uri.EMPTY gives an empty string, so no portrait is set in that case.
                if (mUserInfo != null) {
                    mResult.setId(fromConversationId);
                    if (!TextUtils.isEmpty(portraitUri.toString())) {
                        mResult.setPortraitUri(portraitUri.toString());
                    }
                    if (!TextUtils.isEmpty(name)) {
                        mResult.setTitle(name);
                    } else {
                        mResult.setTitle("");
                    }
                } else {
                    // Without cached info it looks the user up again. If the user now has an empty
                    // name, the user id becomes the title; if the lookup still returns null, only
                    // the id is set.
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
                    mResult.setId(conversation.getTargetId());
                    if (userInfo != null) {
                        String portraitUri = userInfo.getPortraitUri() != null ? userInfo.getPortraitUri().toString() : "";
                        if (!TextUtils.isEmpty(portraitUri)) {
                            mResult.setPortraitUri(portraitUri);
                        }
                        if (!TextUtils.isEmpty(userInfo.getName())) {
                            mResult.setTitle(userInfo.getName());
                        } else {
                            mResult.setTitle(userInfo.getUserId());
                        }
                    }
                }
                searchIntent.putExtra("searchConversationResult",mResult);
                searchIntent.putExtra("flag",SEARCH_TYPE_FLAG);
                startActivity(searchIntent);
                break;
            case R.id.clean_friend:
                // Asks for confirmation before clearing; the messages are removed only through the
                // positive button.
                PromptPopupDialog promptPopupDialog = PromptPopupDialog.newInstance(
                        context,
                        getString(R.string.clean_private_chat_history));
                promptPopupDialog.setLayoutRes(io.rong.imkit.R.layout.rc_dialog_popup_prompt_warning);
                promptPopupDialog.setPromptButtonClickedListener(new PromptPopupDialog.OnPromptButtonClickedListener() {

                    @Override
                    public void onPositiveButtonClicked() {
                        // Without cached user info there is no user id to clear, so confirming
                        // does nothing.
                        if (RongIM.getInstance() != null && mUserInfo != null) {
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), new RongIMClient.ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    NToast.shortToast(context, getString(R.string.clear_success));
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    NToast.shortToast(context, getString(R.string.clear_failure));


                                }
                            });
                        }
                    }
                });

                promptPopupDialog.show();
                break;
            case R.id.lin_mobile:
                // Shows the number from the label before dialing. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call itself.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("拨打 :" + teMobile.getText().toString());
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + teMobile.getText().toString()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            case R.id.lin_tel:
                // Same confirmation flow as the mobile row, using the tel label.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("拨打 :" + teTel.getText().toString());
                builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + teTel.getText().toString()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                AlertDialog mdialog = builder2.create();
                mdialog.show();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch sends its new state straight to OperationRong for the target user. This
        // happens only when cached user info exists, so toggles made before that are not sent.
        switch (buttonView.getId()) {
            case R.id.sw_freind_top:
                if (isChecked) {
                    if (mUserInfo != null) {
                        OperationRong.setConversationTop(context, Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), true);
                    }
                } else {
                    if (mUserInfo != null) {
                        OperationRong.setConversationTop(context, Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), false);
                    }
                }

                break;
            case R.id.sw_friend_notfaction:
                if (isChecked) {
                    if (mUserInfo != null) {
                        OperationRong.setConverstionNotif(context, Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), true);
                    }
                } else {
                    if (mUserInfo != null) {
                        OperationRong.setConverstionNotif(context, Conversation.ConversationType.PRIVATE, mUserInfo.getUserId(), false);
                    }

                }
                break;
        }
    }
}
