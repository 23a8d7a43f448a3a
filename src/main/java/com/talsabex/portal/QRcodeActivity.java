/*
 * Encodes a person's details, received as Intent extras, into a vCard string and shows it as a 600
 * by 600 QR code. onCreate finds the image view, wires the back arrow and reads the extras before
 * calling createZxing, which needs both the view and the fields. Page start and end are reported
 * to MobclickAgent in onResume and onPause.
 */
package com.talsabex.portal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.xys.libzxing.zxing.encoding.EncodingUtils;

public class QRcodeActivity extends BaseOneActivity {
    private ImageView mImageView;

    private String name;
    private String dutyname;
    private String orgname;
    private String deptname;
    private String email;
    private String address;
    private String mobile;
    private String tel;
    private final String mPageName = "QRcodeActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.or_code_activity);
        // Must be assigned before createZxing runs, because createZxing sets the generated bitmap
        // on it.
        mImageView = (ImageView) findViewById(R.id.img);

        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        dutyname = intent.getStringExtra("dutyname");
        orgname = intent.getStringExtra("orgname");
        deptname = intent.getStringExtra("deptname");
        email = intent.getStringExtra("email");
        address = intent.getStringExtra("address");
        mobile = intent.getStringExtra("mobile");
        tel = intent.getStringExtra("tel");

        // Runs after every extra has been read, so the vCard sees the values passed in.
        createZxing();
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

    private void createZxing() {

        // vCard text encoded into the QR code; a missing extra gives an empty value
        String str = "BEGIN:VCARD\r\n" + "FN:" + orEmpty(name) + "\r\n" + "ORG:" + orEmpty(orgname) + "\r\n"
                + "ADR;TYPE=WORK:;;" + orEmpty(address) + "\r\n" + "TITLE:" + orEmpty(deptname) + "\r\n"
                + "TEL;CELL:" + orEmpty(mobile) + "\r\n" + "TEL;WORK:" + orEmpty(tel)
                + "\r\n" + "EMAIL;TYPE=PREF,INTERNET:" + orEmpty(email) + "\r\n" + "END:VCARD";

        // The bitmap is 600 by 600 pixels and is passed a bitmap decoded from R.mipmap.img_login
        // as its third argument.
        Bitmap mBitmap = EncodingUtils.createQRCode(str, 600, 600, BitmapFactory.decodeResource(getResources(), R.mipmap.img_login));
        mImageView.setImageBitmap(mBitmap);
    }

    /**
     * Maps null to "" and returns any other value unchanged, so a missing extra never puts the
     * text "null" into the vCard.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }


}
