/*
 * Turns second counts into Chinese duration text, and Dates into strings through four shared
 * SimpleDateFormat instances chosen by an integer code. formatNow and formatMillis both route
 * through formatDate.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换工具类
 */
public class DateUtils {

	private static SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Picks a branch by magnitude: 45 gives "45秒", 125 gives "2分5秒", and any value of 86400 or
	 * more gives "大于一天". Zero seconds are dropped at the end, so 120 gives "2分".
	 */
	public static String formatDuration(int duringSeconds) {
		int hour, minute, seconds;
		StringBuffer time = new StringBuffer();
		if (duringSeconds < 60) {
			//秒
			time.append(duringSeconds);
			time.append("秒");
		} else if (duringSeconds < 3600) {
			//分秒
			minute = duringSeconds / 60;
			seconds = duringSeconds % 60;
			time.append(minute);
			time.append("分");
			if (seconds != 0) {
				time.append(seconds);
				time.append("秒");
			}
		} else if (duringSeconds < 86400) {
			// Hours branch: 3660 gives "1时1分" and 3600 gives "1时". When minutes are zero and
			// seconds are not, a literal zero minute is kept, so 3605 gives "1时0分5秒".
			hour = duringSeconds / 3600;
			duringSeconds = duringSeconds % 3600;
			minute = duringSeconds / 60;
			seconds = duringSeconds % 60;
			time.append(hour);
			time.append("时");
			if (minute == 0) {
				if (seconds != 0) {
					time.append(minute);
					time.append("分");
					//秒
					time.append(seconds);
					time.append("秒");
				}
			} else {
				time.append(minute);
				time.append("分");
				if (seconds != 0) {
					time.append(seconds);
					time.append("秒");
				}
			}
		} else {
			time.append("大于一天");
		}
		return time.toString();
	}

	/**
	 * 日期转日期字符串
	 * @param date		日期
	 * @param format	格式类型：1 日期时间，2 日期，3 时间，其它为紧凑格式
	 * @return	格式化后的字符串
	 */
	public static String formatDate(Date date, int format) {
		if (format == 2)
			return dateFormat.format(date);
		else if (format == 3)
			return timeFormat.format(date);
		else if (format == 1)
			return dateTimeFormat.format(date);
		else
			return compactFormat.format(date);
	}

	/**
	 * 获取当前的日期字符串
	 * @param format	格式类型，同 formatDate
	 * @return	返回当前时间的字符串
	 */
	public static String formatNow(int format) {
		return formatDate(new Date(), format);
	}

	/**
	 * 从毫秒得到时间
	 * @param times	毫秒
	 */
	public static String formatMillis(long times) {
		// Treats times as epoch milliseconds and formats with code 1, giving "yyyy-MM-dd HH:mm:ss"
		// in the default time zone.
		return formatDate(new Date(times), 1);
	}

	/**
	 * 获取当前日期，线程安全
	 */
	public static Date getNow() {
		synchronized(DateUtils.class) {
			return new Date();
		}
	}
}
