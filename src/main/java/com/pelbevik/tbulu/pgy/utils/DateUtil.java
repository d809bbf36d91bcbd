/*
 * Converts epoch milliseconds to display strings, time-of-day buckets and day keys in the device
 * time zone. Formatting goes through format, which builds a new SimpleDateFormat on each call. Day
 * arithmetic goes through dayStart, which truncates a time to local midnight.
 */
package com.pelbevik.tbulu.pgy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. 时间参数均为毫秒 (epoch ms), 按本地时区计算.
 */
public class DateUtil {

	/** 日期键格式 (保存在 date_search 列中, 不可更改) */
	private static final String YMD = "yyyy-MM-dd";

	/**
	 * A fresh formatter on each call means no SimpleDateFormat, which is not thread-safe, is
	 * shared between threads.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 时段: 1 上午 (0:00-10:59), 2 中午 (11:00-12:59), 3 下午 (13:00-17:59), 4 晚上 (18:00-23:59).
	 */
	public static int getTimeInterval(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// The boundaries fall on whole hours: 10:59 gives 1, 11:00 gives 2, 17:59 gives 3 and
		// 18:00 gives 4.
		if (hour < 11) {
			return 1;
		} else if (hour < 13) {
			return 2;
		} else if (hour < 18) {
			return 3;
		}
		return 4;
	}

	/**
	 * 两个日期相隔的天数, 按日历日计算并包含首尾 (同一天为 1).
	 */
	public static int getDateMargin(Date start, Date end) {
		// 四舍五入以抵消夏令时造成的非整日差
		return (int) Math.round((dayStart(end.getTime()) - dayStart(start.getTime())) / (24d * 60 * 60 * 1000)) + 1;
	}

	/**
	 * Local midnight of the day that contains time; getDateMargin and getTimeFormat1 compare these
	 * day starts rather than raw timestamps. For example, 23:00 on one day and 01:00 two days
	 * later give day starts 48 h apart, so getDateMargin returns 3.
	 */
	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** yyyy-MM-dd */
	public static String getYMD(long time) {
		return format(YMD, time);
	}

	/**
	 * getYMD 的逆运算: 当天 00:00 的毫秒值, 无法解析时为 0.
	 */
	public static long getStringByYMD(String ymd) {
		try {
			// Parses to local midnight, so the result round-trips with getYMD. Any text that
			// cannot be parsed maps to 0, the epoch itself.
			return new SimpleDateFormat(YMD, Locale.CHINA).parse(ymd).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** HH:mm */
	public static String getHM(long time) {
		return format("HH:mm", time);
	}

	/** MM-dd */
	public static String getMMDD(long time) {
		return format("MM-dd", time);
	}

	/** MM-dd 上午/下午 */
	public static String getMMDD_AM_PM(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Hour 12 and later count as afternoon, so 12:00 prints 下午.
		return format("MM-dd", time) + (c.get(Calendar.HOUR_OF_DAY) < 12 ? " 上午" : " 下午");
	}

	/** yyyy.MM.dd */
	public static String getYYYY_MM_DD(long time) {
		return format("yyyy.MM.dd", time);
	}

	/** yyyy年MM月dd日 */
	public static String getYYYYMMDD(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/** yyyy年M月d日 HH:mm */
	public static String get_yyyyMD_HM(long time) {
		return format("yyyy年M月d日 HH:mm", time);
	}

	/** MM-dd HH:mm:ss */
	public static String getMDHMS(long time) {
		return format("MM-dd HH:mm:ss", time);
	}

	/**
	 * 相对时间: 刚刚 / N分钟前 / N小时前 (当天) / 昨天 HH:mm / MM-dd HH:mm (当年) / yyyy-MM-dd.
	 */
	public static String getTimeFormat1(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		long today = dayStart(now);
		// Only non-negative differences get the relative forms; a future time skips them.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			// Integer division truncates, so 59 min 59 s shows 59分钟前.
			return diff / (60 * 1000L) + "分钟前";
		}
		if (time >= today && time < today + 24 * 60 * 60 * 1000L) {
			// Hours truncate too: 90 minutes ago today shows 1小时前, and a later time today shows
			// only HH:mm.
			return diff >= 0 ? diff / (60 * 60 * 1000L) + "小时前" : getHM(time);
		}
		if (time >= today - 24 * 60 * 60 * 1000L && time < today) {
			return "昨天 " + getHM(time);
		}
		// The current year is read before c is moved to time, so both years come from one
		// Calendar.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(time);
		if (c.get(Calendar.YEAR) == year) {
			return format("MM-dd HH:mm", time);
		}
		return format(YMD, time);
	}

	/**
	 * 月份标签, month 为 1-12.
	 */
	public static String getMonth(int month) {
		return month + "月";
	}
}
