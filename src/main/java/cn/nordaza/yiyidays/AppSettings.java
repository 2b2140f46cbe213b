/*
 * Holds the app settings in static fields, backed by a private SharedPreferences file. load fills
 * every field and uses a default for each missing key. The setters change only the in-memory
 * values until save writes all six back at once. Before the first load the getters return Java
 * defaults, so getSendNotifyTime gives 0, which the alarm code adds to midnight.
 */
package cn.nordaza.yiyidays;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
	private static String sNotifyRingtoneUri;
	private static String sRemindRingtoneUri;
	/**
	 * The alarm code adds this to midnight, so 570 means 09:30.
	 */
	private static int sSendNotifyTime;
	private static int sFirstWeekday;
	private static boolean sShowStatusIcon;
	/**
	 * Saved and loaded with a default of false; this class only stores it.
	 */
	private static boolean sInitialized;
	
	public static final int DEFAULT_SEND_NOTIFY_TIME = 9*60; //发送通知时间为09:00
	
	public static String getNotifyRingtoneUri() {
		return sNotifyRingtoneUri;
	}

	public static void setNotifyRingtoneUri(String sNotifyRingtoneUri) {
		AppSettings.sNotifyRingtoneUri = sNotifyRingtoneUri;
	}

	public static String getRemindRingtoneUri() {
		return sRemindRingtoneUri;
	}

	public static void setRemindRingtoneUri(String sRemindRingtoneUri) {
		AppSettings.sRemindRingtoneUri = sRemindRingtoneUri;
	}

	public static int getSendNotifyTime() {
		return sSendNotifyTime;
	}
	/**
	 * 发送通知时间
	 * @param sSendNotifyTime 单位分钟
	 */
	public static void setSendNotifyTime(int sSendNotifyTime) {
		AppSettings.sSendNotifyTime = sSendNotifyTime;
	}
	
	public static void save(Context context){
		SharedPreferences sp = context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("notify-ringtone-uri", sNotifyRingtoneUri);
		editor.putString("remind-ringtone-uri", sRemindRingtoneUri);
		editor.putInt("send-notify-time", sSendNotifyTime);
		editor.putInt("first-weekday", sFirstWeekday);
		editor.putBoolean("show-status-icon", sShowStatusIcon);
		editor.putBoolean("initialized", sInitialized);
		// commit writes on the calling thread before returning, and its boolean result is not
		// checked.
		editor.commit();
	}
	
	public static void load(Context context){
		SharedPreferences sp = context.getSharedPreferences("settings.xml", Context.MODE_PRIVATE);
		sNotifyRingtoneUri = sp.getString("notify-ringtone-uri", null);
		sRemindRingtoneUri = sp.getString("remind-ringtone-uri", null);
		// Each default applies only when its key is absent: notify time 540, first weekday 1,
		// status icon shown, and not initialized.
		sSendNotifyTime = sp.getInt("send-notify-time", DEFAULT_SEND_NOTIFY_TIME);
		sFirstWeekday = sp.getInt("first-weekday", 1);
		sShowStatusIcon = sp.getBoolean("show-status-icon", true);
		sInitialized = sp.getBoolean("initialized", false);
	}

	public static int getFirstWeekday() {
		return sFirstWeekday;
	}

	public static void setFirstWeekday(int sFirstWeekday) {
		AppSettings.sFirstWeekday = sFirstWeekday;
	}

	public static boolean getShowStatusIcon() {
		return sShowStatusIcon;
	}

	public static void setShowStatusIcon(boolean sShowStatusIcon) {
		AppSettings.sShowStatusIcon = sShowStatusIcon;
	}

	public static boolean getInitialized() {
		return sInitialized;
	}

	public static void setInitialized(boolean value) {
		AppSettings.sInitialized = value;
	}

	
}
