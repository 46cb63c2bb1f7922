/*
 * Formats message timestamps and decides when the chat shows a time header. getTime produces the
 * string stored with a message, and compare_date parses two such strings back to test them against
 * a five-minute gap. getChatTime builds the display label by counting calendar days between the
 * message time and now.
 */
package com.ralleno.photograph.xmpp.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天时间工具
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	/** 消息时间格式，按字符串比较即按时间先后 */
	private static final String MESSAGE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 两条消息相隔超过该时长（毫秒）才显示时间栏 */
	private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

	/**
	 * 消息时间，例如 "2015-03-08 14:05:09"。该字符串随消息保存，并用于消息排序和时间栏判断。
	 */
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat(MESSAGE_DATE_FORMAT);
		return format.format(new Date(time));
	}

	/**
	 * 聊天显示用的友好时间：今天 14:05、昨天 14:05、前天 14:05；今年更早的为 03-01 14:05，往年的为
	 * 2014-12-31 14:05。
	 */
	public static String getChatTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		String hourMinute = new SimpleDateFormat("HH:mm").format(new Date(time));

		// Counted in calendar days, not 24-hour blocks, so 23:50 yesterday and 00:10 today are one
		// day apart.
		int days = daysBetween(then, now);
		if (days == 0) {
			return "今天 " + hourMinute;
		} else if (days == 1) {
			return "昨天 " + hourMinute;
		} else if (days == 2) {
			return "前天 " + hourMinute;
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
		} else {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
		}
	}

	/**
	 * 判断两条消息之间是否需要显示时间栏：两个 getTime 格式的时间相差超过 5 分钟时返回 true。
	 * 任一时间为空或无法解析时返回 false。
	 * 
	 * @param DATE1
	 *            上一条消息时间
	 * @param DATE2
	 *            当前消息时间
	 */
	public static boolean compare_date(String DATE1, String DATE2) {
		if (DATE1 == null || DATE2 == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(MESSAGE_DATE_FORMAT);
		try {
			Date dt1 = format.parse(DATE1);
			Date dt2 = format.parse(DATE2);
			// Uses the absolute difference, so argument order does not matter; messages exactly
			// five minutes apart return false.
			return Math.abs(dt2.getTime() - dt1.getTime()) > SHOW_TIME_INTERVAL;
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 两个时间之间相隔的自然日数，then 在 now 之后时为负数 */
	private static int daysBetween(Calendar then, Calendar now) {
		// Works on clones, so clearTime does not change the callers' calendars.
		Calendar a = (Calendar) then.clone();
		Calendar b = (Calendar) now.clone();
		clearTime(a);
		clearTime(b);
		long diff = b.getTimeInMillis() - a.getTimeInMillis();
		// 四舍五入以抵消夏令时造成的一小时偏差
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	private static void clearTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
