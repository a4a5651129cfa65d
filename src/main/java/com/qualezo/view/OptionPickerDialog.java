/*
 * Shows one platform NumberPicker wheel of option strings in an AlertDialog with cancel and OK
 * buttons. The wheel's values are the indexes 0 to length-1, and setDisplayedValues shows the
 * string for each index. When OK is tapped, the listener gets the index under the wheel and the
 * string at that index. The setters only store values that show() reads, so they take effect only
 * if they are called before show().
 */
package com.qualezo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.qualezo.R;

import java.util.ArrayList;

/**
 * 单项选择对话框：一个滚轮列出全部选项，确定后回传选中的下标和文字。
 */
public class OptionPickerDialog {

    private Activity activity;
    private String[] options;
    /**
     * Starts at 0, so the wheel opens on the first option unless a caller sets another index.
     */
    private int selectedIndex;
    /**
     * 0 means not set; show() applies only a positive size.
     */
    private int textSize;
    private OnOptionSelectedListener onOptionSelectedListener;

    public OptionPickerDialog(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public OptionPickerDialog(Activity activity, ArrayList<String> options) {
        // toArray copies the list, so later changes to the list do not reach the dialog.
        this(activity, options.toArray(new String[options.size()]));
    }

    /**
     * Rows shown above and below the selected one. The platform wheel always shows one on each
     * side, which is what every caller asks for.
     */
    public void setOffset(int offset) {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Size in sp. The platform wheel takes a text size from Android 10 on; earlier ones keep
     * their own.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.onOptionSelectedListener = listener;
    }

    public void show() {
        final NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setDisplayedValues(options);
        picker.setMaxValue(options.length - 1);
        picker.setValue(selectedIndex);
        // Blocking focus on the wheel's inner text field means the item can only be chosen by
        // scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker.setTextSize only exists from API 29 (Q) and takes pixels. So sp is
        // converted with the display metrics: 16sp at a density scale of 2 becomes 32px.
        if (textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }

        new AlertDialog.Builder(activity)
                .setView(picker)
                .setNegativeButton(R.string.message_cancle, null)
                .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read when OK is tapped, so it is wherever the user left the
                        // wheel.
                        int index = picker.getValue();
                        // The listener is called without a null check, so it has to be set before
                        // OK can be tapped.
                        onOptionSelectedListener.onOptionSelected(index, options[index]);
                    }
                })
                .show();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int index, String item);
    }
}
