/*
 * Converts dates into relative Chinese labels (days, weeks, months or years ago), week counts and
 * zodiac signs, and converts between strings, longs and Date objects. The relative helpers measure
 * either against the current clock or against a second parsed date. The zodiac lookup pairs a
 * per-month cutoff day with the list of signs.
 */
package com.telrolin.htsg.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static final int YEAR = 365 * 24 * 60 * 60 * 1000;// 年（int运算溢出）
	public static final int DAY = 24 * 60 * 60 * 1000;// 天
	public static final int HOUR = 60 * 60 * 1000;// 时
	public static final int MINUTE = 60 * 1000;// 分
	public static final int SECOND = 1000;// 秒

	public static String getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy.MM.dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Both strings are parsed as yyyy.MM.dd and the millisecond gap is integer-divided by
			// DAY. A sj1 ten days after sj2 gives 10, which the weeks branch turns into "1周前". Any
			// parse failure returns an empty string.
			day = (date.getTime() - mydate.getTime()) / DAY;
		} catch (Exception e) {
			return "";
		}

		String dayNum = day + "";
		if (dayNum.equals("0")) {
			dayNum = "今天";
		} else if (dayNum.equals("1")) {
			dayNum = "昨天";
		} else {
			Integer temp = Integer.valueOf(dayNum);
			if (temp < 7) {
				dayNum += "天前";
			} else if (temp < 30) {
				dayNum = temp / 7 + "周前";
			} else if (temp < 365) {
				dayNum = temp / 30 + "月前";
			} else {
				dayNum = temp / 365 + "年前";
			}
		}
		return dayNum;
	}

	/**
	 * 获得给定时间距离当前多少天前或者几个小时前
	 * 
	 * @param date
	 *            给定时间
	 * @return
	 */
	public static String getShortDate(Date date) {

		long now = new Date().getTime();
		long deltime = 0;
		String shortstring = null;
		if (date != null) {
			// Elapsed seconds. Each branch needs strictly more than its unit, so 90000 s becomes
			// "1天前". Sixty seconds or less, including a date in the future, gives "1分钟前", and a
			// null date returns null.
			deltime = (now - date.getTime()) / SECOND;
			if (deltime > 365 * 24 * 60 * 60) {
				shortstring = (int) (deltime / (365 * 24 * 60 * 60)) + "年前";
			} else if (deltime > 30 * 24 * 60 * 60) {
				shortstring = (int) (deltime / (30 * 24 * 60 * 60)) + "月前";
			} else if (deltime > 60 * 60 * 24) {
				shortstring = (int) (deltime / (60 * 60 * 24)) + "天前";
			} else if (deltime > 60 * 60) {
				shortstring = (int) (deltime / (60 * 60)) + "小时前";
			} else if (deltime > 60) {
				shortstring = (int) (deltime / (60)) + "分钟前";
			} else
				shortstring = "1分钟前";
		}
		return shortstring;
	}

	public static String getPeriodWithCurrent(Date date) {

		long now = new Date().getTime();
		
		//差距的时间
		long deltime = 0;
		//返回的时间周数
		String shortstring = null;
		if (date != null) {
			deltime = (now - date.getTime()) / SECOND;
			// Counts whole elapsed weeks plus one, so 8 days (691200 s) gives "2周" and anything
			// under a week gives "1周".
			shortstring = (int)(deltime / (7 * 24 * 60 * 60))+1 + "周";
		} 
		
		return shortstring;
	
	}
	
	
	public static final int[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22,
			23, 23, 23, 23, 22, 22 };

	public static final String[] constellationArr = { "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };

	/**
	 * 根据给定日期计算是哪个星座
	 * @return
	 */
	public static String date2Constellation(Calendar calendar) {
		if (calendar == null)
			return null;
		// MONTH is 0-based and indexes the cutoff table. A day before the month's cutoff belongs
		// to the previous month's sign: the 10th of month index 1 is below cutoff 19, so index 0
		// gives 水瓶座.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < constellationEdgeDay[month]) {
			month = month - 1;
		}
		// Only January days before its cutoff of 20 drop to -1; they skip this branch and return
		// 魔羯座 at index 11.
		if (month >= 0) {
			return constellationArr[month];
		}
		// default to return 魔羯

		return constellationArr[11];
	}

	/**
	 * 获取时间Calendar
	 * @param dateStr 格式为：yyyy-mm-dd
	 * @return
	 */
	public static Calendar  getCalendar(String dateStr) {
		if(dateStr == null)
			return null;
		int firstIndex = dateStr.indexOf('-');
		int secondIndex = dateStr.indexOf('-', firstIndex + 1);
		// A leading dash, fewer than two dashes, or nothing after the second dash all yield null.
		// Non-numeric parts still throw NumberFormatException from parseInt.
		if(secondIndex == -1 || firstIndex == 0)
			return null;
		if(secondIndex + 1 == dateStr.length())
			return null;
		int year, month, day;
		year = Integer.parseInt(dateStr.substring(0, firstIndex));
		month = Integer.parseInt(dateStr.substring(firstIndex+1, secondIndex));
		day = Integer.parseInt(dateStr.substring(secondIndex+1, dateStr.length()));
		Calendar calendar = Calendar.getInstance();
		// The deprecated Date constructor takes years since 1900 and a 0-based month, hence the
		// offsets. The result is midnight in the default time zone.
		Date date = new Date(year - 1900, month - 1, day);
		calendar.setTime(date);
		return calendar;
	}
	
	public static Date longToDate(long dateTime) {
		return new Date(dateTime);
	}
	
	public static Long dateToLong(Date date){
		return date.getTime();
	}
	
	public static String longToDateStr(long dateTime) {
		Date date = longToDate(dateTime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	
	
	/**
	 * 转换为"年.月.日."格式
	 * @param date
	 * @return
	 */
	public  static String dateToymd(Date date){
		// The pattern keeps a trailing dot, giving the form yyyy.MM.dd. with no space.
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.");
		return df.format(date);
	}
	
}
