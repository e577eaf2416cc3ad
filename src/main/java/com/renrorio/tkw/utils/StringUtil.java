/*
 * Formats server time strings and millisecond timestamps for display. Each call creates new
 * SimpleDateFormat instances in the default locale and time zone.
 */
package com.renrorio.tkw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 字符串（日期）格式化 */
public class StringUtil {

	/**
	 * 服务器时间（yyyy-MM-dd HH:mm:ss）转为日期（yyyy-MM-dd）显示
	 * @param time
	 * @return 不能解析时原样返回
	 */
	public static String pareData(String time) {
		if (time == null) {
			return null;
		}
		try {
			// parse reads from the start of the string; any text that does not parse is returned
			// unchanged by the catch.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss（列表刷新时间）
	 * @param time
	 * @return
	 */
	public static String pareHMSData(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
