package com.qualezo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.qualezo.R;
import com.qualezo.util.DateUtil;

/**
 * 日期选择对话框：年、月、日三个滚轮。
 * Months run 1 to 12. The listener gets the year as is and the month and day padded to two digits,
 * so 7 May 1990 arrives as "1990", "05", "07".
 */
public class DatePickerDialog {

    private Activity activity;
    private int startYear;
    private int endYear;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePickerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both years can be picked.
     */
    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * The date the wheels open on; month runs 1 to 12.
     */
    public void setSelectedDate(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void show() {
        final NumberPicker yearPicker = createPicker(startYear, endYear, selectedYear);
        final NumberPicker monthPicker = createPicker(1, 12, selectedMonth);
        final NumberPicker dayPicker = createPicker(1, DateUtil.daysInMonth(selectedYear, selectedMonth), selectedDay);
        // A new year or month sets the length of the day wheel; a day past the new end moves back
        // to it, so 31 March becomes 30 April.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(DateUtil.daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);
        wheels.addView(dayPicker);

        new AlertDialog.Builder(activity)
                .setView(wheels)
                .setNegativeButton(R.string.message_cancle, null)
                .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDateSelectedListener.onDateSelected(String.valueOf(yearPicker.getValue()),
                                DateUtil.padZero(monthPicker.getValue()), DateUtil.padZero(dayPicker.getValue()));
                    }
                })
                .show();
    }

    private NumberPicker createPicker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        // The wheels are turned, not typed into, so no keyboard opens.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String year, String month, String day);
    }
}
