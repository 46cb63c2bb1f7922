/*
 * Formats the current date and nearby days as yyyy-MM-dd strings, shifts a given Date by days,
 * months or years, and limits how often a click is accepted. Every method here that uses the
 * shared static formatter is synchronized on the class, so only one thread uses it at a time.
 * getTime and getDay build their own formatter instead. The click check keeps the time of its last
 * accepted click in a static field that all callers share.
 */
package com.ralleno.photograph.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * One shared formatter for yyyy-MM-dd, used by compare, getDate, getTomorrow, getAfterTomorrow
	 * and the week methods.
	 * SimpleDateFormat is not thread-safe, so those methods are synchronized.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式

	/**
	 * Subtracts today's day-of-year from the parsed date's day-of-year, so the year part is not
	 * compared. For example, "2024-03-05" read on March 3 gives 2. A string that fails to parse
	 * gives 0.
	 */
	public static synchronized int compare(String time) {
		int day = 0;
		try {
			Date dates = df.parse(time);
			Calendar calendar = Calendar.getInstance();
			Calendar calen = Calendar.getInstance();
			calendar.setTime(dates);

			day = calendar.get(Calendar.DAY_OF_YEAR) - calen.get(Calendar.DAY_OF_YEAR);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return day;

	}

	/**
	 * 获取当前日期
	 * 
	 * @return 2012-01-12
	 */
	public static synchronized String getDate() {
		Date date = new Date();// 获取当前时间
		return df.format(date);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return 2012-01-12 17:30:12
	 */
	public static String getTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date date = new Date();// 获取当前时间
		return df.format(date);
	}

	/**
	 * 获取当前日期
	 * 
	 * @return 2012-01-12
	 */
	public static String getDay() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date date = new Date();// 获取当前时间
		return df.format(date);
	}

	/**
	 * 获取一天之后日期
	 */
	public static synchronized String getTomorrow() {
		Calendar caendar = Calendar.getInstance();
		// The default Calendar is lenient, so going past the month's end rolls over. For example,
		// January 31 plus one becomes February 1. The time of day stays as now.
		caendar.set(Calendar.DATE, caendar.get(Calendar.DATE) + 1);
		Date date = caendar.getTime();
		return df.format(date);

	}

	/**
	 * 获取两天之后日期
	 */
	public static synchronized String getAfterTomorrow() {
		Calendar caendar = Calendar.getInstance();
		caendar.set(Calendar.DATE, caendar.get(Calendar.DATE) + 2);
		Date date = caendar.getTime();
		return df.format(date);

	}

	/**
	 * 获取当前时间周的第一天
	 * 
	 * @return 2012-01-12
	 */
	public static synchronized String getFirstDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		// Moves within the current week to the locale's first weekday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		Date firstDate = calendar.getTime();
		return df.format(firstDate);
	}

	/**
	 * 获取当前时间周的最后一天
	 * 
	 * @return 2012-01-12
	 */
	public static synchronized String getLastDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		// For example, Sunday (1) plus 6 gives Saturday (7) in a week that starts on Sunday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + 6);
		Date lastDate = calendar.getTime();
		return df.format(lastDate);
	}

	/**
	 * 获取指定日期之后几天
	 */
	public static Date getDate(Date date, int to) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// add carries overflow into the month and year, and a negative to goes back in time.
		calendar.add(Calendar.DATE, to);
		return calendar.getTime();
	}

	/**
	 * 获取指定日期之后几个月
	 */
	public static Date getMonth(Date date, int to) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Adding months cuts the day to the new month's length. For example, January 31 plus one
		// month lands on the last day of February.
		calendar.add(Calendar.MONTH, to);
		return calendar.getTime();
	}

	/**
	 * 获取指定日期之后几年
	 */
	public static Date getYear(Date date, int to) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, to);
		return calendar.getTime();
	}

	// 快速点击，返回当次点击是否是快速点击
	private static long lastClickTime;

	/**
	 * Returns true if it is called less than 3000 ms after the last accepted call. A fast click
	 * does not move lastClickTime. For example, with an accept at 10000, a call at 12000 gives
	 * true, and a call at 13500 gives false and becomes the new mark.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 3000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
