/*
 * Converts between millisecond timestamps, date strings and Date objects, and builds a
 * relative-time label. timeAgo passes a timestamp string to parseDate, which formats it with
 * formatDateTime and parses it back. It then labels the age in seconds, minutes, hours,
 * "yesterday" or "the day before", or falls back to formatDateSmart, which picks a short or full
 * pattern by comparing years. The shared full pattern string is what timeAgo hands to both calls.
 */
package com.qualezo.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
	/**
	 * Used only by formatDateSmart: the full pattern for a date in another year, the month-day
	 * pattern for the current year.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
	private static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 将"yyyy-MM-dd"格式的日期时间字符串转换为13位数的时间戳（自动设置时间为11:45:55）
	 * 
	 * @return 13位数的时间戳(long)，解析失败时为0
	 */
	public static long parseDateToMillis(String dateTime) {
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millis = 0;
		try {
			// The fixed time is appended so the date-only input fits the seconds pattern; input
			// not in yyyy-MM-dd form throws ParseException, which is printed, and 0 is returned.
			millis = dataFormat.parse(dateTime + " 11:45:55").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 将13位数的时间戳转为"yyyy-MM-dd"格式
	 * 
	 * @return "yyyy-MM-dd"格式的时间戳字符串
	 */
	public static String formatDate(long dateTime) {
		return new SimpleDateFormat("yyyy-MM-dd").format(dateTime);
	}

	/**
	 * 将毫秒时间戳字符串先格式化为"yyyy-MM-dd HH:mm:ss"，再按指定格式解析成Date类型；为空时返回null
	 */
	public static Date parseDate(String date, String pattern) {
		Date parsedDate = null;
		if (!TextUtils.isEmpty(date)) {
			DateFormat format = new SimpleDateFormat(pattern);
			try {
				// Long.valueOf needs a millisecond count, and a non-numeric string throws
				// NumberFormatException, which is not caught here. Formatting and then parsing
				// with the seconds pattern drops the millisecond part, so 1500 comes back as 1000.
				parsedDate = format.parse(formatDateTime(Long.valueOf(date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return parsedDate;
	}

	/**
	 * 将13位数的时间戳转换成"yyyy-MM-dd  HH:mm"格式的日期时间字符串
	 * 
	 * @return "yyyy-MM-dd  HH:mm"格式的日期时间字符串
	 */
	public static String formatDateMinute(long dateTime) {
		// The pattern has two spaces between date and time, and the output keeps that double gap.
		return new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(dateTime);
	}

	/**
	 * 将传入的日期时间与当前时间做对比，返回"多长之前"字符串
	 * 
	 * @param preDateTime
	 * @return "多长之前"字符串
	 */
	public static String timeAgo(String preDateTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.DAY_OF_MONTH);
		// 获取当前时间的毫秒数
		long currentTime = calendar.getTimeInMillis();
		Date preDate = parseDate(preDateTime, dateTimePattern);
		if (preDate == null) {
			return "";
		}
		calendar.setTime(preDate);
		// 获取传进来的时间的毫秒数
		long preTime = calendar.getTimeInMillis();
		// 时间之差
		long time = (currentTime - preTime) / 1000;
		StringBuffer useTime = new StringBuffer();

		if ((time > 0) && (time < 60)) {
			useTime.append(time + "秒前");
			return useTime.toString();
		} else if ((time >= 60) && (time < 3600)) { // 1-60分钟
			useTime.append(time / 60 + "分钟前");
			return useTime.toString();
		} else if ((time >= 3600) && (time < 86400)) {// 1-24小时
			useTime.append(time / 3600 + "小时前");
			return useTime.toString();
		} else if (time >= 86400 && time < 172800) {
			// 昨日
			useTime.append("昨天");
			return useTime.toString();
		} else if (time >= 172800 && time < 259200) {
			// 前天
			useTime.append("前天");
			return useTime.toString();
		} else if (time >= 259200) {
			return formatDateSmart(preDateTime, dateTimePattern);
		} else {
			return formatDateSmart(preDateTime, dateTimePattern);
		}

	}

	/**
	 * 格式化日期 同一年内则返回形如"MM-DD HH:mm:ss"格式的日期时间字符串 不同年份则返回形如"YYYY-MM-DD
	 * HH:mm:ss"格式的日期时间字符串
	 */
	public static String formatDateSmart(String time, String Pattern) {
		Date date = DateUtils2.parseDate(time, Pattern);
		Calendar pre = Calendar.getInstance();
		int currentYear = pre.get(Calendar.YEAR);
		// timeAgo calls this only after parseDate has returned a Date, so date is non-null on that
		// path; a null date here would make setTime throw.
		pre.setTime(date);
		int preYear = pre.get(Calendar.YEAR);

		String dateTime = null;
		if (currentYear == preYear) {
			dateTime = shortDateTimeFormat.format(date);
		} else {
			dateTime = dateTimeFormat.format(date);
		}

		return dateTime;
	}

	/**
	 * 将13位数的时间戳转换成"yyyy-MM-dd HH:mm:ss"格式的日期时间字符串
	 * 
	 * @return "yyyy-MM-dd HH:mm:ss"格式的日期时间字符串
	 */
	public static String formatDateTime(long dateTime) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateTime);
	}

}
