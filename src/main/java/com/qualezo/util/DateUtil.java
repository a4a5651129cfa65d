/*
 * Calendar helpers: the number of days in a given month, and two-digit zero padding.
 */
package com.qualezo.util;

import android.text.format.DateUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 描述：日期工具类
 */
public class DateUtil extends DateUtils {

    public static int daysInMonth(int year, int month) {
        final String[] longMonths = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        final String[] shortMonths = new String[]{"4", "6", "9", "11"};
        List longMonthList = Arrays.asList(longMonths);
        List shortMonthList = Arrays.asList(shortMonths);
        // Months are matched as strings; any value outside both lists, such as 2, 0 or 13, gets
        // February's rules.
        if (longMonthList.contains(String.valueOf(month))) {
            return 31;
        } else if (shortMonthList.contains(String.valueOf(month))) {
            return 30;
        } else {
            if (year <= 0) {
                return 29;
            }
            // Gregorian leap rule: 1900 gives 28, while 2000 and 2024 give 29.
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                return 29;
            } else {
                return 28;
            }
        }
    }

    public static String padZero(int value) {
        // For example, 7 gives "07" and 12 gives "12".
        if (value < 10) {
            return "0" + value;
        }
        return value + "";
    }
}
