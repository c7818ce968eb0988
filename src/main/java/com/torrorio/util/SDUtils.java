package com.torrorio.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SDUtils {

	/**
	 * Formats a date with the given pattern.
	 * 
	 * @param date
	 *            the date to format
	 * @param pattern
	 *            the pattern the date is represented
	 * @return formatted string, or null if date is null
	 */
	public static String dateToString(Date date, String pattern) {
	
		if (date == null)
			return null;

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	/**
	 * A null or "" string returns null without being parsed.
	 */
	public static final Date stringToDate(String strDate, String pattern)
			throws ParseException {

		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		if (strDate != null && !strDate.equals(""))
			date = df.parse(strDate);

		return date;
	}

	/**
	 * hour and min count whole hours and minutes including full days, so a gap of 1 day 2 h 30 min
	 * gives day 1, hour 26 and min 1590. unit "h" or "d", in any case, picks hours or days;
	 * anything else picks min. A parse failure returns 0.
	 */
	public static Long dateDiff(String startTime, String endTime, String format,
			String unit) {
		// 按照传入的格式生成一个simpledateformate对象
		SimpleDateFormat sd = new SimpleDateFormat(format);
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		long ns = 1000;// 一秒钟的毫秒数
		long diff;
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;

		long result;

		try {
			diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();// 获得两个时间的毫秒时间差异

			day = diff / nd;// 计算差多少天
			hour = diff % nd / nh + day * 24;// 计算差多少小时
			min = diff % nd / nm + day * 24 * 60;// 计算差多少分钟
			sec = diff % nd % nh % nm / ns;// 计算差多少秒//输出结果
			System.out.println("时间相差：" + day + "天" + (hour - day * 24) + "小时"
					+ (min - hour * 60) + "分钟" + sec + "秒。");

			System.out.println("hour=" + hour + ",min=" + min);
			if (unit.equalsIgnoreCase("h"))
				result = hour;
			else if (unit.equalsIgnoreCase("d"))
				result = day;
			else
				result = min;

		} catch (ParseException e) {

			e.printStackTrace();
			if (unit.equalsIgnoreCase("h"))
				result = hour;
			else if (unit.equalsIgnoreCase("d"))
				result = day;
			else
				result = min;
		}

		return result;
	}

	/**
	 * 计算半天扣减值: 开始时间在12点以后扣0.5, 结束时间在12点及以前扣0.5
	 * 
	 * @param begin_time
	 * @param end_time
	 * @return
	 */
	public static Double dateDiffZh(String begin_time, String end_time) {
		// The start is deducted 0.5 only from 13:00 on, because 12:xx has hour 12; the end is
		// deducted when its hour is 12 or less. A 13:00 start and 12:00 end give -1.0, and 09:00
		// to 18:00 gives 0.0. An empty or unparsable time counts as hour 0.
		Double zj = 0.0;
		Date begin;
		Date end;
		int khour = 0;
		int jhour = 0;

		try {
			begin = stringToDate(begin_time, "yyyy-MM-dd HH:mm");
		
			khour = begin == null ? 0 : begin.getHours();

		} catch (ParseException e) {

			e.printStackTrace();

		}

		try {
			end = stringToDate(end_time, "yyyy-MM-dd HH:mm");
			jhour = end == null ? 0 : end.getHours();

		} catch (ParseException e) {

			e.printStackTrace();

		}

		if (khour > 12)
			zj = zj - 0.5;
		if (jhour <= 12)
			zj = zj - 0.5;
		return zj;

	}
	
	
	
	/**
	 * Adds day calendar days, going back when it is negative; Calendar rolls over month and year,
	 * so adding 3 to the 30th of a 31-day month gives the 2nd of the next month. A string not in
	 * yyyy-MM-dd form gives null.
	 */
	public static  String StrToAddDate(String curDatetime,Integer day){
	    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	    Date date = null;
	    try {
	        date = formatter.parse(curDatetime);
	    } catch (ParseException e) {
	        e.printStackTrace();
	        return null;
	    }
	    Calendar calendar = Calendar.getInstance();  
	    calendar.setTime(date);
	    calendar.add(Calendar.DATE, day);
	    String ttime = formatter.format(calendar.getTime());
	    return ttime;
	}
}
