/*
 * Finds the earliest coming notify day among the cached tasks and sets one alarm for it, carrying
 * the text for every task due that day. updateNotificationSettings picks a start day and asks each
 * task for its next notify date, keeping the smallest. It then builds the text with
 * genNotifyContent and hands it to registerAlarm, or calls cancelAlarm when no task has a date.
 * The alarm intent matches AlarmDispatcher's in component, action and request code, so both
 * classes set and cancel the same PendingIntent; extras are not part of that match.
 */
package cn.nordaza.yiyidays;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.components.AlarmBroadcastReceiver;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmHelper {
	/**
	 * A one-shot alarm. Calling am.set with a PendingIntent that is already scheduled replaces the
	 * earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new content extra.
	 */
	private static void registerAlarm(Context context, Calendar cal, Bundle bundle){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		
		intent.setAction("abcdefg");
		intent.putExtras(bundle);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		am.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
	}
	
	private static void cancelAlarm(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction("abcdefg");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
		
		am.cancel(pendingIntent);
	}

	/**
	 * One line per task, e.g. "名称（3天后）", separated by CRLF. The difference from baseDay, the day
	 * the notification is shown, is shown as a day count.
	 */
	private static String genNotifyContent(int baseDay, TaskList tl) {
		StringBuffer buffer = new StringBuffer();
		for (Task t : tl) {
			buffer.append(t.getName());
			int n = t.getCurrentDate() - baseDay;
			if (n == 0)
				buffer.append("（今天）");
			else {
				buffer.append("（");
				buffer.append(n);
				buffer.append("天后）");
			}
			buffer.append("\r\n");
		}
		// Each line ends in CRLF, so the last two characters are cut to leave no trailing break.
		// An empty list gives an empty string.
		if (buffer.length() > 0) {
			buffer.delete(buffer.length() - 2, buffer.length());
		}
		return buffer.toString();

	}
	
	public static void updateNotificationSettings(Context context, boolean skipToday){
		Calendar cal = Calendar.getInstance();
		int baseDay = DateUtil.dateToInteger(cal);
		// Integer.MAX_VALUE means no date has been found yet; any real date is smaller.
		int destDay = Integer.MAX_VALUE;
		
		DataContext dc = DataContext.getInstance(context);
		// Nothing happens until DataContext.doCacheData has filled the cache; without it, any
		// existing alarm is left as it is.
		if (dc.getCachedData() != null) {
			Map<Task, Integer> map = new HashMap<Task, Integer>();
			
			TaskList tl = new TaskList();
			// Minutes since midnight compared with the notify time. At 09:30 (570) against 540,
			// today's slot is gone, so the search starts from tomorrow. In the same minute it
			// still counts as today, unless skipToday says today's alarm has just fired.
			if (skipToday || cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) > AppSettings.getSendNotifyTime()) {
				baseDay++;
			}
			for (Task t : dc.getCachedData().getTaskList()) {
				int d = t.calcNextNotifyDate(baseDay);
				// Negative results are skipped, so tasks without a next notify date drop out.
				if (d >= 0) {
					map.put(t, d);
					if (destDay > d){
						destDay = d;
					}
				}
							
			}
			
			if (map.size() > 0) {
				// Second pass: every task whose date equals the minimum goes into the same
				// notification. For example, dates 5, 3 and 3 give two tasks on day 3.
				for(Map.Entry<Task, Integer> entry : map.entrySet()){
					if(entry.getValue() == destDay){
						tl.add(entry.getKey());
					}
				}
			}

			if (tl.size() > 0) {
				// The alarm time is midnight of destDay plus the notify minutes. genNotifyContent
				// counts days from destDay, so a task whose current date is destDay reads 今天.
				cal = DateUtil.integerToDate(destDay);
				cal.add(Calendar.MINUTE, AppSettings.getSendNotifyTime());
				
				Bundle bundle = new Bundle();
				bundle.putString("content", genNotifyContent(destDay, tl));
				registerAlarm(context, cal, bundle);
			} else {
				cancelAlarm(context);
			}
		}
	}
	
	/**
	 * Same as passing skipToday false: today's slot still counts if the notify minute has not yet
	 * passed.
	 */
	public static void updateNotificationSettings(Context context){
		updateNotificationSettings(context, false);
	}
}
