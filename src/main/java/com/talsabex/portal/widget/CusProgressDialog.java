/*
 * Lazily builds a title-less dialog holding a progress bar and, when the message is non-empty, a
 * text view beside it. The dialog is cached, so every getLoadingDialog call returns the same
 * instance; showing and dismissing it are left to the caller.
 */
package com.talsabex.portal.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinning progress bar and the message.
 */
public class CusProgressDialog {

    private final Context context;
    private final String message;
    private Dialog dialog;

    public CusProgressDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * @return the same dialog on every call
     */
    public Dialog getLoadingDialog() {
        if (dialog == null) {
            // 16 dp converted to pixels; at density 2.0 this gives 32.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            // A null or empty message adds no text view, leaving only the spinner.
            if (!TextUtils.isEmpty(message)) {
                TextView text = new TextView(context);
                text.setText(message);
                text.setPadding(pad, 0, 0, 0);
                layout.addView(text);
            }
            dialog = new Dialog(context);
            // Must run before setContentView; the window feature cannot be requested once content
            // is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Touches outside do not close it; whether back cancels it is left at the Dialog
            // default.
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }
}
