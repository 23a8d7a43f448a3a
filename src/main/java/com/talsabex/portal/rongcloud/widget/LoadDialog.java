package com.talsabex.portal.rongcloud.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "loading" dialog of the app: show(context) opens it over that screen (once), dismiss(context)
 * closes it if that screen opened it.
 */
public class LoadDialog {

    private static Dialog dialog;
    private static Context owner;

    public static void show(Context context) {
        if (dialog != null && dialog.isShowing() && owner == context) {
            return;
        }
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        dialog = progressDialog;
        owner = context;
    }

    public static void dismiss(Context context) {
        if (dialog != null && owner == context) {
            dialog.dismiss();
            dialog = null;
            owner = null;
        }
    }
}
