/*
 * Schedules and cancels a daily broadcast to AlarmBroadcastReceiver at the configured minute of
 * the day. Both methods build the same intent: the same component, the same action and request
 * code 1. Because of this, cancelAlarm matches the PendingIntent that registerOrUpdateAlarm set.
 */
package cn.nordaza.yiyidays;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.nordaza.yiyidays.components.AlarmBroadcastReceiver;

import java.util.Calendar;

public class AlarmDispatcher {
	/**
	 * 更新闹钟
	 * @param context
	 */
	public static void registerOrUpdateAlarm(Context context){
		Calendar cal = Calendar.getInstance();
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        
        // The calendar now holds midnight today plus the configured minutes. With 540 and a
        // current time of 10:00, 09:00 today has already passed, so the first firing moves to
        // 09:00 tomorrow.
        cal.add(Calendar.MINUTE, AppSettings.getSendNotifyTime());
        if(cal.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
        	cal.add(Calendar.DATE, 1);
        }
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction("abcdefg");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC does not wake a sleeping device. The fixed request code and FLAG_UPDATE_CURRENT make
		// each call replace the earlier repeating alarm instead of adding a second one.
		am.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	public static void cancelAlarm(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setAction("abcdefg");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
		
		am.cancel(pendingIntent);
	}
}
