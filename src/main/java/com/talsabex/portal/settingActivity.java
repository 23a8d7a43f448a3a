/*
 * Settings screen with a back button, an on/off image toggle stored in SpUtils as "isSwitch"
 * (default true), and a cache-clearing row. The toggle image always follows the stored value: it
 * is read at start-up and again on every tap before the inverse is written back. Clearing asks for
 * confirmation in an AlertDialog, then deletes everything under the app's cache directory while
 * keeping the directory itself.
 */
package com.talsabex.portal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;

public class settingActivity extends BaseOneActivity implements View.OnClickListener {
    private ImageView imgSwitch;
    /**
     * Holds the "isSwitch" value read at start-up and again on each tap of the switch.
     */
    private boolean isSwitch;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        initView();
    }

    private final String mPageName = "settingActivity";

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
        // The default of true means a fresh install shows the switch as open.
        isSwitch= SpUtils.getBoolean("isSwitch",true);
        ImageView img_back =(ImageView)findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        imgSwitch=(ImageView)findViewById(R.id.img_switch);
        imgSwitch.setOnClickListener(this);
        AutoRelativeLayout re_clean =(AutoRelativeLayout)findViewById(R.id.re_clean);
        re_clean.setOnClickListener(this);
        if (isSwitch){
            imgSwitch.setImageResource(R.mipmap.switch_open);
        }else {
            imgSwitch.setImageResource(R.mipmap.switch_down);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
                case R.id.img_switch:
                    // The stored value is re-read on each tap and its inverse is saved. For
                    // example, stored true shows switch_down and saves false; the next tap reads
                    // false, shows switch_open and saves true.
                    isSwitch= SpUtils.getBoolean("isSwitch",true);
                    if (!isSwitch){
                        imgSwitch.setImageResource(R.mipmap.switch_open);
                        SpUtils.setBoolean("isSwitch",true);
                    }else{
                        imgSwitch.setImageResource(R.mipmap.switch_down);
                        SpUtils.setBoolean("isSwitch",false);
                    }
                    break;
                case R.id.re_clean:
                    // The negative button only closes the dialog; deletion happens only on the
                    // positive button.
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.img_login)
                            .setTitle("提示")
                            .setMessage("请确认是否清理缓存")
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
                                    // Deletion runs synchronously on the click thread between the
                                    // show and dismiss calls.
                                    LoadDialog.show(settingActivity.this);
                                    // Only the contents of getCacheDir() are removed; the cache
                                    // directory itself stays in place.
                                    deleteContents(getCacheDir());
                                    LoadDialog.dismiss(settingActivity.this);
                                    Toast.makeText(settingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .create();
                    dialog.show();
                    break;
        }
    }

    /**
     * Deletes depth-first: a subdirectory is emptied by the recursive call before its own delete,
     * because File.delete fails on a non-empty directory. listFiles returns null for a
     * non-directory or an I/O error, and then nothing is done. Results of delete are ignored, so a
     * file that cannot be removed is skipped without notice.
     */
    private void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }
}
