/*
 * Shows the app version and routes taps by view id. Back closes the screen, the function entry
 * opens FunctionWebActivity with an "about" extra, and the update entry opens UpdateListActivity.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talsabex.portal.utils.Constant;
import com.talsabex.xmglportal.R;

/**
 * 关于: the app's version, its function introduction and its update log.
 */
public class AboutActivity extends BaseOneActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView teVersion = (TextView) findViewById(R.id.te_version);
        teVersion.setText("版本 " + Constant.getV());
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.te_function).setOnClickListener(this);
        // All three views share this activity as listener, so each tap lands in onClick, which
        // tells them apart by id.
        findViewById(R.id.te_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.te_function:
                Intent intent = new Intent(this, FunctionWebActivity.class);
                intent.putExtra("about", "about");
                startActivity(intent);
                break;
            case R.id.te_update:
                startActivity(new Intent(this, UpdateListActivity.class));
                break;
            default:
                break;
        }
    }
}
