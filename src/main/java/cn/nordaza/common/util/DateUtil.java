package cn.nordaza.common.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
	/// 说明：
	/// 此类主要是针对日期类型的一些辅助方法。
	/// 含义是选择日期之间的天数差。

	/// <summary>
	/// 将日期类型转化成对应到整数
	/// </summary>
	/// <param name="cal">将要被转换的日期</param>
	/// <returns>【int】返回表示日期的整数</returns>
	public static Integer dateToInteger(Calendar cal) {
		// 说明：由于整数表示的日期转换成日期形式是基于1970年1月1日。所以在
		// 将日期转换到整数是也要使用到1970年1月1日。
		Calendar fd = Calendar.getInstance();
		fd.set(1970, 0, 1, 0, 0, 0);
		// set() keeps the milliseconds from now; zeroing them makes the base exact local midnight.
		fd.set(Calendar.MILLISECOND, 0);
		DateFormat df = SimpleDateFormat.getDateTimeInstance();
		Log.d("date1", df.format(fd.getTime()));
		Log.d("date2", df.format(cal.getTime()));
		// Integer division drops the time of day, so 1970-01-03 15:00 local gives 2. The zone and
		// daylight-saving offsets are added, so summer days count whole.
		return (int) ((cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
				- fd.getTimeInMillis() - fd.get(Calendar.ZONE_OFFSET) - fd.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000));
	}

	/// <summary>
	/// 将int到日期类型。整数表示到日期一般是基于1970年1月1日为基准。
	/// </summary>
	/// <param name="n">将要被转换的整数</param>
	/// <returns>返回转换后到日期类型。</returns>
	public static Calendar integerToDate(Integer n) {
		Calendar fd = Calendar.getInstance();
		// Clearing first zeroes the time fields, so integerToDate(2) is 1970-01-03 00:00 local.
		fd.clear();
		fd.set(1970, 0, 1);
		fd.add(Calendar.DATE, n);
		return fd;
	}
}
