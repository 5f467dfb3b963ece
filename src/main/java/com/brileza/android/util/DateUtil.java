/*
 * Static helpers that convert between Date and String with SimpleDateFormat, shift dates by whole
 * days, and compare or subtract them. Each call builds its own formatter. Several methods swallow
 * parsing and formatting failures, returning an empty string, null or 0 rather than throwing.
 */
package com.brileza.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	// 定义默认日期格式
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";

	// 定义完整的日期格式
	public static final String FULL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";



	public static String getString(Date date) {
		return getString(date, DEFAULT_DATE_PATTERN);
	}

	/**
	 * 把日期转换成字符串
	 */
	public static String getString(Date date, String pattern) {
		// Stays empty when formatting fails, for example with a null date or an invalid pattern,
		// because the exception is swallowed.
		String dateString = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			dateString = sdf.format(date);
		} catch (Exception e) {
		}
		return dateString;
	}

	public static Date getDate(String date) {
		return getDate(date, DEFAULT_DATE_PATTERN);
	}


	public static Date getDate(String date, String pattern) {
		// Stays null when parsing fails, so callers must check the result before using it.
		Date newDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			newDate = sdf.parse(date);
		} catch (Exception e) {
		}
		return newDate;
	}

	/**
	 * 把日期转换成字符串
	 */
	public static String getDateString(Object date, String pattern) {
		String dateString = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Unlike getString, this takes any Object: DateFormat.format(Object) also accepts a
			// Number as epoch milliseconds, and any other type falls through to the empty string.
			dateString = sdf.format(date);
		} catch (Exception e) {
		}
		return dateString;
	}


	/**
	 * 把字符串转换成日期
	 */
	public static Date parseDate(String date, String pattern) {
		Date newDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			newDate = sdf.parse(date);

		} catch (Exception e) {
		}
		return newDate;
	}

	public static String getCurrentTime(String pattern) {
		return getString(new Date(), pattern);
	}

	public static String getCurrentTime() {
		return getCurrentTime(DEFAULT_DATE_PATTERN);
	}

	public static Date getAfterDate(Date date, int offset) {
		Calendar calendar = Calendar.getInstance();
		// offset is in days and may be negative; the 1000L makes the product a long, so large
		// offsets do not overflow int. For example, offset 2 adds 172,800,000 ms. Days are a fixed
		// 24 hours here, so daylight-saving changes are not taken into account.
		long afterDate = date.getTime() + offset * 1000L * 60 * 60 * 24;
		calendar.setTimeInMillis(afterDate);
		return calendar.getTime();
	}
	
	public static int getDiff(Date d1, Date d2) {

		Long l = d1.getTime() - d2.getTime();
		// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
		l /= 24 * 60 * 60 * 1000;
		// The value goes through a String, so a day count outside int range throws
		// NumberFormatException.
		return Integer.parseInt(String.valueOf(l));
	}

	// 返回相差的毫秒数
	public static long getDateDiff(Date d1, Date d2) {
		return d1.getTime() - d2.getTime();
	}


	/**
	 * 按照yyyy-MM-dd HH:mm:ss的格式，日期转字符串
	 * @param date
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateToStrDateTime(Date date) {
		if(date==null) return null;
		SimpleDateFormat df = new SimpleDateFormat (FULL_DATE_PATTERN);
		return df.format(date);
	}

	/**
	 * 按指定的日期格式，字符串转日期
	 * @param dateStr 日期字符串
	 * @param pattern 日期格式
	 * @return 日期，解析失败时为null
	 */
	public static Date formatStringToDate(String dateStr, String pattern) {
		if(dateStr==null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(dateStr);
		} catch (Exception e) {
			return null;
		}
	}

	public static int compareDate(String DATE1, String DATE2) {
		DateFormat df = new SimpleDateFormat(FULL_DATE_PATTERN);
		try {
			// Both strings must match yyyy-MM-dd HH:mm:ss. On a parse failure the stack trace is
			// printed and the method returns 0, the same result as equal dates.
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 \u5728dt2\ufffd?");
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1\u5728dt2\ufffd?");
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

}
