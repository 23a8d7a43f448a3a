// Stand-in for the Android-PickerView wheel picker library (called members only, own code): a dialog
// with three NumberPickers; OK hands the chosen positions to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final List<?>[] items = new List<?>[3];
    private final int[] selected = new int[3];

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        items[0] = options1;
        items[1] = options2;
        items[2] = options3;
    }

    public void show() {
        final LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker[] pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            // Every wheel's list is read here, so a null second or third list throws in this stub,
            // while the library's setNPicker hides the wheel of a null list.
            String[] labels = new String[items[i].size()];
            for (int j = 0; j < labels.length; j++) {
                labels[j] = String.valueOf(items[i].get(j));
            }
            pickers[i] = new NumberPicker(context);
            pickers[i].setDisplayedValues(labels);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(labels.length - 1);
            pickers[i].setValue(Math.min(selected[i], labels.length - 1));
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < 3; i++) {
                            selected[i] = pickers[i].getValue();
                        }
                        listener.onOptionsSelect(selected[0], selected[1], selected[2], wheels);
                    }
                })
                .show();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(context, listener);
        }
    }
}
