/*
 * Shows a title-bar drop-down with two actions: starting group-chat creation and scanning a QR
 * code. Scanning first goes through PermissionRequest, and on success CaptureActivity is started
 * for a result from the host activity. Scan text then comes back as a "com.top.scan" broadcast
 * with a "result" extra. vCard text is parsed into bodyBean and handed to QRDetailsActivity, and
 * http or https text is opened with a VIEW intent. The popup shown is the inner mPop, not this
 * object. The receiver registered at construction stays active until the owner calls
 * unregisterBoradcastReceiver.
 */
package com.talsabex.portal.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talsabex.portal.QRDetailsActivity;
import com.talsabex.portal.model.PersonGetData;
import com.talsabex.portal.rongcloud.SelectFriendsActivity;
import com.talsabex.portal.utils.ConvertUtils;
import com.talsabex.portal.utils.PermissionRequest;
import com.talsabex.xmglportal.R;
import com.xys.libzxing.zxing.activity.CaptureActivity;

/**
 * 标题栏弹出框
 */
public class TitlePopWindow extends PopupWindow {

    /**
     * Inflated again on every showPopupWindow call.
     */
    private View conentView;
    /**
     * Created on the first showPopupWindow call only, then reused.
     */
    private PopupWindow mPop;
    private Activity context;
    private View mparent;
    private PermissionRequest permissionRequest;
    /**
     * 名片信息
     */
    PersonGetData.BodyBean bodyBean = new PersonGetData.BodyBean();

    /**
     * Constructing this shows the popup at once and registers a receiver on the activity for
     * "com.top.scan", until unregisterBoradcastReceiver.
     */
    public TitlePopWindow(Activity context, View v) {
        super(context);
        this.context = context;
        this.mparent = v;
        showPopupWindow();
        registerBoradcastReceiver();
        // Assigned after showPopupWindow; the scan button reads it only when tapped, which is
        // after the constructor has finished.
        permissionRequest = new PermissionRequest(context, new PermissionRequest.PermissionCallback() {
            @Override
            public void onSuccessful() {
                Intent qrcode = new Intent(context, CaptureActivity.class);
                context.startActivityForResult(qrcode, 0);
            }

            @Override
            public void onFailure() {
                Toast.makeText(context, "请设置权限", Toast.LENGTH_LONG).show();
            }
        });
    }


    private void registerBoradcastReceiver() {
        // 注册自定义动态广播消息
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.top.scan");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this
            // app.
            context.registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Called when the activity that holds the popup is destroyed.
     */
    public void unregisterBoradcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // a second call fails.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.top.scan")) {
                String result = intent.getStringExtra("result");
                // vCard text starts with "BEGIN:VCARD". Text that is neither a vCard nor an http
                // or https link is ignored.
                if (result.startsWith("BEGIN")) {
                    parseVCard(result);
                } else if (result.startsWith("http://") || result.startsWith("https://")) {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(result);
                    intent1.setData(content_url);
                    context.startActivity(intent1);
                }
            }
        }
    };


    /**
     * 解析名片信息
     *
     * @param vcard String
     */
    private void parseVCard(String vcard) {
        // Lines are split on CRLF only. An LF-only vCard stays one line, so its first line
        // "BEGIN:VCARD\nFN:..." gives prop "BEGIN", and no field is set.
        String[] arr = vcard.split("\r\n");
        bodyBean.reset();
        for (String str : arr) {
            parseVCardProp(str);
        }

        Intent i = new Intent(context, QRDetailsActivity.class);
        i.putExtra("name", bodyBean.getName());
        i.putExtra("dutyname", bodyBean.getDutyname());
        i.putExtra("orgname", bodyBean.getOrgname());
        i.putExtra("deptname", bodyBean.getDeptname());
        i.putExtra("email", bodyBean.getEmail());
        i.putExtra("address", bodyBean.getAddress());
        i.putExtra("mobile", bodyBean.getMobile());
        // The second TEL found in the card is sent as "tel".
        i.putExtra("tel", bodyBean.getMobile2());
        context.startActivity(i);
    }

    private void parseVCardProp(String line) {
        // Only the text between the first and second colon is kept. "TEL;TYPE=CELL:123" gives prop
        // "TEL" and val "123", but "EMAIL:a:b" keeps only "a".
        String[] arr = line.split(":");
        if (arr.length < 2 || arr[0].length() == 0) {
            return;
        }
        // -1 marks an unmapped property, which falls to the default case below and is ignored.
        int state = -1;
        String prop = arr[0].split(";")[0];
        String val = arr[1];
        switch (prop) {
            case "BEGIN":
            case "N":
                break;
            case "FN":
                state = 0;
                break;
            case "TITLE":
                state = 3;
                break;
            case "ADR":
                state = 2;
                break;
            case "TEL":
                state = 4;
                break;
            case "EMAIL":
                state = 5;
                break;
            case "ORG":
                state = 1;
                break;
        }
        switch (state) {
            case 0:
                bodyBean.setName(val);
                break;
            case 1:
                bodyBean.setOrgname(val);
                break;
            case 2: {
                // String.split drops trailing empty fields. "ADR:;;1 Main St;Springfield;;" keeps
                // "Springfield", and ";;;" gives an empty array, hence the length check.
                String[] arr1 = val.split(";");
                if (arr1.length > 0) {
                    bodyBean.setAddress(arr1[arr1.length - 1]);
                }
                break;
            }
            case 3:
                bodyBean.setDutyname(val);
                break;
            case 4:
                // While mobile is empty, the first TEL fills it. Each later TEL overwrites
                // mobile2, so the last one wins.
                if (TextUtils.isEmpty(bodyBean.getMobile())) {
                    bodyBean.setMobile(val);
                } else {
                    bodyBean.setMobile2(val);
                }
                break;
            case 5:
                bodyBean.setEmail(val);
                break;
            default:
                break;
        }
    }


    /**
     * 显示popupWindow
     */
    public void showPopupWindow() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // Half the display width less ConvertUtils.dp2px(20). For example, a width of 1080 and a
        // converted value of 60 give 480.
        int popupWidth = width / 2 - ConvertUtils.dp2px(20);


        // 一个自定义的布局，作为显示的内容
        conentView = context.getLayoutInflater().inflate(R.layout.title_popup, null);

        if (mPop == null) {
            mPop = new PopupWindow(conentView,
                    popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //群聊
        conentView.findViewById(R.id.re_group_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectFriendsActivity.class);
                intent.putExtra("createGroup", true);
                context.startActivity(intent);
            }
        });

        //扫一扫
        conentView.findViewById(R.id.re_sao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionRequest.request();
            }
        });
        // Focusable lets the back key dismiss the popup. Outside touches dismiss it only because a
        // non-null background is set below, which older Android versions require.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());

        mPop.setAnimationStyle(R.style.popupwindow_animation_style);

        int[] location = new int[2];
        mparent.getLocationOnScreen(location);
        // Anchored below mparent, shifted left by dp2px(100) and down by dp2px(12).
        mPop.showAsDropDown(mparent, ConvertUtils.dp2px(-100), ConvertUtils.dp2px(12));
    }
}
