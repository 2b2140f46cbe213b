package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.nordaza.yiyidays.components.AlarmBroadcastHandlerService;
import cn.nordaza.yiyidays.components.BootCompletedBroadcastReceiver;
import cn.nordaza.yiyidays.components.BootCompletedProcessingService;
import cn.nordaza.yiyidays.ui.HomeActivity;
import cn.nordaza.yiyidays.ui.ListActivity;
import cn.nordaza.yiyidays.ui.SettingsActivity;
import cn.nordaza.yiyidays.ui.settings.RemindSettingsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Remind settings, the daily reminder notification, next-reminder scheduling, boot. */
public class ReminderTest extends AppTestBase {

	@Test
	public void remindSettingsSaveStoresTimeAndRegistersDailyAlarm() {
		HomeActivity home = startApp();
		click(home, R.id.titleBarButtonSettings);
		SettingsActivity settings = child(home, SettingsActivity.class);
		tapRow((ListView) settings.findViewById(R.id.listView1), 1);
		RemindSettingsActivity remind = child(settings, RemindSettingsActivity.class);
		TimePicker picker = (TimePicker) remind.findViewById(R.id.timePicker1);
		assertEquals(540, picker.getCurrentHour() * 60 + picker.getCurrentMinute());
		// a minute ago: today's slot is gone, so the first run is tomorrow (today just after midnight)
		int time = (nowMinutes() + 1439) % 1440;
		picker.setCurrentHour(time / 60);
		picker.setCurrentMinute(time % 60);
		click(remind, R.id.titleBarButtonSave);
		assertTrue(remind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(remind).getResultCode());
		handBack(settings, remind);
		assertEquals(time, app.getSharedPreferences("settings.xml", 0).getInt("send-notify-time", -1));
		assertDaily(time);
	}

	@Test
	public void alarmPostsTodaysRemindersThenSchedulesTheNextOrCancels() throws Exception {
		startApp();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// seeded tasks remind nothing: the services cancel an earlier reminder and the alarm
		nm.notify(2, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		for (Intent started : fireAlarm()) {
			runService(started);
		}
		assertNull(shadowOf(nm).getNotification(2));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		AppSettings.setSendNotifyTime(1439);
		AppSettings.save(app);
		addTask("交房租", 0, 0, 1, 0);
		addTask("妈妈生日", 2, 0, 1 << 2, 0);
		addTask("十天后", 10, 0, 1 << 1, 0);
		addTask("不提醒", 0, 0, 0, 0);
		AlarmHelper.updateNotificationSettings(app); // as a save does: today at 23:59
		resetAppKeepingData(); // a new process whose first act is the alarm
		List<Intent> started = fireAlarm();
		runService(started.get(0));
		assertEquals(1439, AppSettings.getSendNotifyTime());
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("依依days提醒：", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今天交房租后天妈妈生日", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the next alarm is the 前1天 of the task ten days on, not today again
		runService(started.get(1));
		assertEquals(at(9, 1439), alarms().peekNextScheduledAlarm().triggerAtTime);

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(today(), open.getIntExtra("date", 0));
		ListActivity list = Robolectric.buildActivity(ListActivity.class, open).setup().get();
		String shown = rows((ListView) list.findViewById(R.id.listView1)).toString();
		assertTrue(shown, shown.contains("交房租") && shown.contains("妈妈生日") && !shown.contains("不提醒"));

		// that process kept the settings: remind settings show and save them, and nothing is seeded again
		HomeActivity home = startApp();
		click(home, R.id.titleBarButtonSettings);
		SettingsActivity settings = child(home, SettingsActivity.class);
		tapRow((ListView) settings.findViewById(R.id.listView1), 1);
		RemindSettingsActivity remind = child(settings, RemindSettingsActivity.class);
		assertEquals(23, (int) ((TimePicker) remind.findViewById(R.id.timePicker1)).getCurrentHour());
		click(remind, R.id.titleBarButtonSave);
		resetAppKeepingData();
		startApp();
		assertEquals(4, DataContext.getInstance(app).categorySelect().size());
	}

	@Test
	public void nextReminderIsScheduledAtEarliestReminderDayOrCancelled() {
		startApp();
		AppSettings.setSendNotifyTime(1439);
		// reminded two days before a date that is tomorrow: nothing ahead, the daily alarm goes too
		addTask("已提醒过", 1, 0, 1 << 2, 0);
		AlarmHelper.updateNotificationSettings(app);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// 当天 + 前2天, due in 5 days: day 3 first
		addTask("五天后", 5, 0, 0b101, 0);
		AlarmHelper.updateNotificationSettings(app);
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(0, alarm.getIntervalMs());
		assertEquals(at(3, 1439), alarm.triggerAtTime);
		// counted from the day it shows
		assertEquals("五天后（2天后）", shadowOf(alarm.operation).getSavedIntent().getStringExtra("content"));

		// today's reminder still counts before the notify time
		addTask("今天", 0, 0, 1, 0);
		AlarmHelper.updateNotificationSettings(app);
		assertEquals(at(0, 1439), alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootRegistersDailyAlarmAndProcessingServiceReschedules() throws Exception {
		startApp();
		addTask("三天后", 3, 0, 1, 0);
		int time = (nowMinutes() + 2) % 1440;
		app.getSharedPreferences("settings.xml", 0).edit().putInt("send-notify-time", time).commit();

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(BootCompletedBroadcastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		app.sendBroadcast(boot);
		idle();
		assertDaily(time);

		resetAppKeepingData();
		runService(new Intent(app, BootCompletedProcessingService.class));
		assertNotNull(DataContext.getInstance(app).getCachedData());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(0, alarm.getIntervalMs());
		assertEquals(at(3, time), alarm.triggerAtTime);
	}

	/** Fires the scheduled alarm's broadcast; returns the service Intents the receiver started. */
	private List<Intent> fireAlarm() throws Exception {
		alarms().peekNextScheduledAlarm().operation.send();
		idle();
		List<Intent> started = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			started.add(i);
		}
		assertEquals(AlarmBroadcastHandlerService.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(BootCompletedProcessingService.class.getName(), started.get(1).getComponent().getClassName());
		return started;
	}

	/** Runs a started IntentService as Android does. */
	@SuppressWarnings("unchecked")
	private void runService(Intent intent) throws Exception {
		Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName()),
				intent).create().handleIntent();
	}

	private void assertDaily(int minutes) {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long at = at(0, minutes) < System.currentTimeMillis() ? at(1, minutes) : at(0, minutes);
		// the app keeps the milliseconds of the moment it registered
		assertEquals(at / 1000, alarm.triggerAtTime / 1000);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	private static int nowMinutes() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Milliseconds at minutes after midnight, days from today. */
	private static long at(int days, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, minutes / 60);
		c.set(Calendar.MINUTE, minutes % 60);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
