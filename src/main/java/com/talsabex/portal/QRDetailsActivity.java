/*
 * Shows a contact card received through Intent extras and lets the user save it to the device
 * contacts. onCreate reads the extras, and initView sets each TextView only when its value is
 * non-empty, so missing or empty values leave the layout's text in place. btn_save takes a View,
 * so it can serve as a click handler. It builds an ACTION_INSERT intent for the contacts provider
 * from the same fields and starts it. Page start and end are reported to MobclickAgent in onResume
 * and onPause.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;

public class QRDetailsActivity extends BaseOneActivity  {
    private String name;
    private String dutyname;
    private String orgname;
    private String deptname;
    private String email;
    private String address;
    private String mobile;
    private String tel;
    private TextView te_name;
    private TextView te_deptname;
    private TextView te_phone;
    private TextView te_tel;
    private TextView te_email;
    private TextView te_address;
    private TextView te_orgname;
    private final String mPageName = "QRDetailsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrdetails_activity);
        Intent intent = getIntent();
        // getStringExtra returns null for any extra the caller did not supply.
        name = intent.getStringExtra("name");
        dutyname = intent.getStringExtra("dutyname");
        orgname = intent.getStringExtra("orgname");
        deptname = intent.getStringExtra("deptname");
        email = intent.getStringExtra("email");
        address = intent.getStringExtra("address");
        mobile = intent.getStringExtra("mobile");
        tel = intent.getStringExtra("tel");
        initView();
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
        te_name = (TextView) findViewById(R.id.te_name);
        te_deptname = (TextView) findViewById(R.id.te_deptname);
        te_phone = (TextView) findViewById(R.id.te_phone);
        te_tel = (TextView) findViewById(R.id.te_tel);
        te_email = (TextView) findViewById(R.id.te_email);
        te_address = (TextView) findViewById(R.id.te_address);
        te_orgname = (TextView) findViewById(R.id.te_orgname);

        // TextUtils.isEmpty is true for both null and "", so either case keeps the layout text.
        if(!TextUtils.isEmpty(name)){
            te_name.setText(name);
        }
        if(!TextUtils.isEmpty(dutyname)){
            // te_deptname displays dutyname, which btn_save also sends as the job title.
            te_deptname.setText(dutyname);
        }
        if(!TextUtils.isEmpty(mobile)){
            te_phone.setText(mobile);
        }
        if(!TextUtils.isEmpty(tel)){
            te_tel.setText(tel);
        }
        if(!TextUtils.isEmpty(email)){
            te_email.setText(email);
        }
        if(!TextUtils.isEmpty(address)){
            te_address.setText(address);
        }
        if(!TextUtils.isEmpty(orgname)){
            te_orgname.setText(orgname);
        }
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        // The left arrow closes the screen without returning a result.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void btn_save(View v){

        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        // Each setType call replaces the previous type and clears the data URI set above, so the
        // intent leaves with type "vnd.android.cursor.dir/raw_contact" and no data.
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // dutyname, the title the screen shows, fills JOB_TITLE and orgname fills COMPANY. A null
        // extra is passed on as null.
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, dutyname);
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, orgname);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        // The mobile number is given as the primary phone and tel as the secondary one.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, tel);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        startActivity(intent);

    }


}
