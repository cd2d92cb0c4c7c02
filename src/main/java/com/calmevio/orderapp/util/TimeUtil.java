/*
 * Formats second-based Unix timestamps for display, either as a coarse elapsed-time label measured
 * against the device clock or as a month-day hour:minute string, and orders two hour-minute
 * strings.
 */
package com.calmevio.orderapp.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String converTime(long timestamp) {
		long currentSeconds = System.currentTimeMillis() / 1000;
		// The timestamp is in seconds, so the clock is divided by 1000 first; a future timestamp
		// gives a negative gap and falls through to the last branch.
		long timeGap = currentSeconds - timestamp;// 与现在时间相差秒数
		String timeStr = null;
		// Bounds are strict and division floors, so a gap of 90000 seconds gives 1 day while
		// exactly 86400 gives 24 hours.
		if (timeGap > 24 * 60 * 60) {// 1天以上
			timeStr = timeGap / (24 * 60 * 60) + "天前";
		} else if (timeGap > 60 * 60) {// 1小时-24小时
			timeStr = timeGap / (60 * 60) + "小时前";
		} else if (timeGap > 60) {// 1分钟-59分钟
			timeStr = timeGap / 60 + "分钟前";
		} else {// 1分钟以内
			timeStr = "刚刚";
		}
		return timeStr;
	}

	public static String getStandardTime(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		// Seconds are scaled to milliseconds; output uses the device's default time zone and has
		// no year.
		Date date = new Date(timestamp * 1000);
		return sdf.format(date);

	}

	private String formateTime(int time) {
		return time < 10 ? ("0" + String.valueOf(time)) : String
				.valueOf(time);
	}

	/**
	 * "09-30" against "10-05" returns -1.
	 */
	public static int compare_date(String date1, String date2) {

		DateFormat df = new SimpleDateFormat("HH-mm");
		try {
			Date d1 = df.parse(date1);
			Date d2 = df.parse(date2);
			if (d1.getTime() > d2.getTime()) {
				return 1;
			} else if (d1.getTime() < d2.getTime()) {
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
