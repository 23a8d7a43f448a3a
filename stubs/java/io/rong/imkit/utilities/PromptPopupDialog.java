// Stand-in for the IM SDK and its cloud (called members only, own code): the kit's confirm dialog:
// a message with cancel and OK; OK tells the listener.
package io.rong.imkit.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.rong.imkit.R;

public class PromptPopupDialog extends Dialog {

    public interface OnPromptButtonClickedListener {
        void onPositiveButtonClicked();
    }

    private final String message;
    private int layoutRes = R.layout.rc_dialog_popup_prompt_warning;
    private OnPromptButtonClickedListener listener;

    private PromptPopupDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public static PromptPopupDialog newInstance(Context context, String message) {
        return new PromptPopupDialog(context, message);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setPromptButtonClickedListener(OnPromptButtonClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        ((TextView) findViewById(R.id.rc_prompt_message)).setText(message);
        findViewById(R.id.rc_prompt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rc_prompt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClicked();
                }
                dismiss();
            }
        });
    }
}
