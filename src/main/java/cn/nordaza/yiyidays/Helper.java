/*
 * Stores a day as an int count of local days since 1970-01-01: dateToInteger encodes a Calendar,
 * integerToDate decodes it, and dateMakeTurns decodes, shifts by weeks, months, years or lunar
 * months and years, then re-encodes. The desc methods turn these day numbers, repeat modes,
 * reminder bit masks and weekdays into display strings through Android resources and
 * ChineseCalendar. doSaveAndShareView renders a View to a JPEG on external storage and then opens
 * a share chooser for it, and saving must finish before sharing starts.
 */
package cn.nordaza.yiyidays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.nordaza.common.util.ChineseCalendar;
import cn.nordaza.common.util.DateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Helper {
	/*！
	 * 方法描述：计算指定两个时间戳毫秒数间的天数
	 * 返回值：将降低精度，忽略比天小的时间度量。
	 * */
	public static Integer calcIntervalInDays(long tick1, long tick2){
		// Integer division truncates toward zero, so partial days are dropped either way: a
		// 36-hour gap gives 1 and a -36-hour gap gives -1.
		return (int) ((tick1 - tick2) / (1000L*60L*60L*24L));
	}
	
	/*!
	 * 方法描述：将日期转换成从整型，日期范围为：1970-1-1到最大时间,以天数为单位
	 * */
	public static Integer dateToInteger(int year,int month, int date){
		// clear() zeroes the time fields, so the day is taken at local midnight; month is
		// zero-based as in Calendar.set, so month 0 with date 31 means January 31.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, date);
		return dateToInteger(cal);
	}
	/*！
	 * 方法描述：计算指定日期距1970-1-1的天数
	 * */
	public static Integer dateToInteger(Calendar cal){
		// The epoch base is built the same way, so both sides carry matching offsets: in a UTC+8
		// zone, local 1970-01-02 00:00 is 57600000 ms, plus 28800000 makes 86400000, while the
		// base is -28800000 plus 28800000, which is 0, giving day 1.
		Calendar cal_std = Calendar.getInstance();
		cal_std.clear();
		cal_std.set(1970, 0, 1);
		final DateFormat df = SimpleDateFormat.getDateTimeInstance();
		
		// Both dates are only logged for debugging; the result does not depend on these lines.
		Log.d("date1", df.format(cal_std.getTime()));
		Log.d("date2", df.format(cal.getTime()));
		
		//按天计算
		// Local time: the zone and daylight-saving offsets are added, so summer days count whole.
		return (int) ((cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
				- cal_std.getTimeInMillis() - cal_std.get(Calendar.ZONE_OFFSET) - cal_std.get(Calendar.DST_OFFSET))
				/ (1000L*60L*60L*24L));
	}
	/*！
	 * 方法描述：将整数转换成日期
	 * */
	public static Calendar integerToDate(Integer dateInt){
		// Inverse of dateToInteger: start at local midnight on 1970-01-01 and move dateInt days,
		// so 1 yields January 2 and negative values go back before 1970; adding days rather than
		// milliseconds keeps the time at midnight across daylight-saving changes.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(1970,0,1);
		cal.add(Calendar.DAY_OF_MONTH, dateInt);
		return cal;
	}
	
	/*！
	 * 方法描述：保存并分享视图
	 * */
	public static void doSaveAndShareView(Context context,View view){
		
		// Nothing is written unless external storage is mounted; otherwise only a toast is shown.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "未安装SD卡！", Toast.LENGTH_SHORT).show();
		} else {
			// Images go in a folder named after the package at the storage root, each named by the
			// current time in milliseconds, so successive shares get distinct names unless two
			// happen in the same millisecond.
			File cache_dir = new File(Environment.getExternalStorageDirectory(),
					context.getPackageName());
			if (!cache_dir.exists()) {
				cache_dir.mkdir();
			}
			File tf = new File(cache_dir, System.currentTimeMillis() + ".jpg");
			// doShare runs only after doSave returns; an IOException is reported as a save
			// failure, and any other exception, including one from starting the chooser, as a
			// share failure.
			try {
				doSave(context,view, tf);
				doShare(context,view, tf);
			} catch (IOException e) {
				Toast.makeText(context, "未成功保存图片！", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				Toast.makeText(context, "未成功分享图片！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	private static void doSave(Context context, View view, File file)
			throws IOException {
		// The view must already be laid out: its current width and height size the bitmap, and
		// draw paints its whole hierarchy into it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		try {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			}

			// Quality 100 is the highest JPEG setting; the stream is flushed and closed before the
			// file is handed to the share intent.
			try {
				// 将Bitmap压缩写入文件
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			// The bitmap is recycled whether or not writing succeeded, freeing its pixel memory,
			// so it must not be used after this point.
			bitmap.recycle();
		}

	}

	private static void doShare(Context context, View view, File file) {
		// The file goes out as a file URI in EXTRA_STREAM with type image/jpeg, wrapped in a
		// chooser so the user picks the receiving app.
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND); // 设置分享行为
		share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 添加分享内容
		share_intent.setType("image/jpeg"); // 设置分享内容的MIME类型

		share_intent = Intent.createChooser(share_intent, "发送到");
		context.startActivity(share_intent);
	}
	
	public static String descTZ(Context context,int tz,String def){
		// Bit 0 of tz marks the day itself and bits 1 to 5 mark 1 to 5 days before; tz 5 (binary
		// 101) gives the day-itself entry and then the 2-days-before entry, each followed by a
		// comma, the last one included. Zero or negative tz returns def.
		if(tz>0){
			StringBuilder sb = new StringBuilder();
			//取出当天以及前5天的信息，因此相关bit运算如下。
			if((tz&0x1)>0){
				sb.append("当天,");
			}
			for(int i = 1; i < 6;i++){
				if(((0x1<<i)&tz)>0){
					sb.append(String.format("前%d天,",i));
				}
			}
			return sb.toString();
		}
		else{
			return def;
		}
	}
	
	/**
	 * Same as above, returning an empty string when tz is zero or negative.
	 */
	public static String descTZ(Context context,int tz){
		return descTZ(context,tz,"");
	}
	
	public static int dateMakeTurns(int originDate,int repeatMode,int turns){
		// Zero turns returns the input unchanged; negative turns move backward.
		if(turns != 0){
			Calendar cal = integerToDate(originDate);
			// A mode without a case leaves cal untouched, so the round trip through dateToInteger
			// returns the same day.
			switch (repeatMode) {
				//按周
				case C.RepeatMode_RepeatByWeek:
					cal.add(Calendar.DAY_OF_MONTH, turns*7);
					break;
				//按月
				case C.RepeatMode_RepeatByMonth:
					// Calendar clamps month and year steps to the length of the target month, so
					// January 31 plus one month becomes the last day of February.
					cal.add(Calendar.MONTH, turns);
					break;
				//按年
				case C.RepeatMode_RepeatByYear:
					cal.add(Calendar.YEAR, turns);
					break;
				//按农历月、农历年
				case C.RepeatMode_RepeatByLunarMonth:
				case C.RepeatMode_RepeatByLunarYear:
					// Lunar steps go through ChineseCalendar, and the Gregorian year, month and
					// day it lands on are copied back into cal, whose time fields stay at
					// midnight.
					ChineseCalendar cc = new ChineseCalendar(cal);
					switch (repeatMode) {
					case C.RepeatMode_RepeatByLunarMonth:
						//农历月字段
						cc.add(ChineseCalendar.CHINESE_MONTH, turns);
						break;
					case C.RepeatMode_RepeatByLunarYear:
						//农历年字段
						cc.add(ChineseCalendar.CHINESE_YEAR, turns);
						break;
					}
					cal.set(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH), cc.get(Calendar.DAY_OF_MONTH));
					break;
			}
			originDate = dateToInteger(cal);
		}
		return originDate;
	}
	/*！
	 * 方法描述：重复描述
	 * */
	public static String descRepeatMode(Context context,int repeatMode){
		String mode;
		// Any mode without a case, including no repeat, maps to the no-repeat string.
		switch(repeatMode){
		case C.RepeatMode_RepeatByWeek:
			mode = context.getString(R.string.str_repeat_mode_by_week);
			break;
		case C.RepeatMode_RepeatByMonth:
			mode = context.getString(R.string.str_repeat_mode_by_month);
			break;
		case C.RepeatMode_RepeatByYear:
			mode = context.getString(R.string.str_repeat_mode_by_year);
			break;
		case C.RepeatMode_RepeatByLunarMonth:
			mode = context.getString(R.string.str_repeat_mode_by_lunar_month);
			break;
		case C.RepeatMode_RepeatByLunarYear:
			mode = context.getString(R.string.str_repeat_mode_by_lunar_year);
			break;
		default:
			mode = context.getString(R.string.str_repeat_mode_none);
		}
		return mode;
	}
	public static String descWeekday(Context context, int weekday) {
		String weekdayDesc = "";
		// Expects Calendar.DAY_OF_WEEK values, SUNDAY through SATURDAY; any other value yields an
		// empty string.
		switch (weekday) {
		case Calendar.MONDAY:
			weekdayDesc = context.getString(R.string.str_weekday_monday);
			break;
		case Calendar.TUESDAY:
			weekdayDesc = context.getString(R.string.str_weekday_tuesday);
			break;
		case Calendar.WEDNESDAY:
			weekdayDesc = context.getString(R.string.str_weekday_wednesday);
			break;
		case Calendar.THURSDAY:
			weekdayDesc = context.getString(R.string.str_weekday_thursday);
			break;
		case Calendar.FRIDAY:
			weekdayDesc = context.getString(R.string.str_weekday_friday);
			break;
		case Calendar.SATURDAY:
			weekdayDesc = context.getString(R.string.str_weekday_saturday);
			break;
		case Calendar.SUNDAY:
			weekdayDesc = context.getString(R.string.str_weekday_sunday);
			break;
		}

		return weekdayDesc;
	}
	public static String descDateSimple(Context context,Calendar day){
		// Formats in the default locale's default date style; context is not read.
		DateFormat df = SimpleDateFormat.getDateInstance();
		String gdate = df.format(day.getTime());
		return gdate;
	}
	public static String descDate(Context context,Calendar day){
		String sep = ",";
		DateFormat df = SimpleDateFormat.getDateInstance();
		String gdate = df.format(day.getTime());
		String wd = descWeekday(context, day.get(Calendar.DAY_OF_WEEK));
		
		String lunar = (new ChineseCalendar(day)).getChineseDateString();
		// The result joins the Gregorian date, weekday name and lunar date with commas.
		return gdate + sep + wd + sep + lunar;
	}
	public static String descDate(Context context,Integer day){
		// Converts through DateUtil, not through this class's integerToDate.
		return descDate(context,DateUtil.integerToDate(day));
	}
}
