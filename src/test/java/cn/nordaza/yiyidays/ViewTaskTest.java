/*
 * Tests ViewActivity under Robolectric: every test starts the app, adds tasks with the inherited
 * addTask, restarts so the home pages load them, and opens a task by name. The checks then read
 * the view's text views and toasts, the result intent, the tasks stored through DataContext, the
 * shadow AlarmManager, and the files and intents a share produces. Three helpers support this:
 * stored reads the stored task list rather than the cache, shift computes the date one repeat turn
 * away in Gregorian or lunar fields, and tv fetches a text view.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.nordaza.common.util.ChineseCalendar;
import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.ui.HomeActivity;
import cn.nordaza.yiyidays.ui.ViewActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Viewing a task: step its turns, star, delete and share it. */
public class ViewTaskTest extends AppTestBase {

	@Test
	public void viewShowsDaysDateRepeatRemindersAndCategory() {
		startApp();
		// This is the id of the category with code 1, which the second case below expects to be
		// shown as "生日".
		long birthday = DataContext.getInstance(app).getCachedData().getCategoryList().findByCode(1).getId();
		Task past = addTask("TaskPast", -3, 0, 0, 0);
		// 0b101 sets bits 0 and 2, so the expected reminder text is "当天,前2天," with its trailing
		// comma. Repeat mode 3 is expected to read "每年".
		Task now = addTask("TaskToday", 0, 3, 0b101, birthday);
		Task coming = addTask("TaskComing", 5, 0, 0, 0);
		HomeActivity home = restart();
		// The columns are: the task, the value handed to openTask (its category id, or 0 for
		// none), the label, the day count, the colour resource, the repeat text, the reminder text
		// and the category name. For example, a task three days back shows "已过" and "3".
		Object[][] cases = { { past, 0L, "已过", "3", R.color.past_days_text_color, "不重复", "不提醒", "未分类" },
				{ now, birthday, "还有", "0", R.color.today_days_text_color, "每年", "当天,前2天,", "生日" },
				{ coming, 0L, "还有", "5", R.color.coming_days_text_color, "不重复", "不提醒", "未分类" } };
		ViewActivity view = null;
		for (Object[] c : cases) {
			Task t = (Task) c[0];
			// The view is reopened for each case, so after the loop it holds the last case.
			view = openTask(home, (Long) c[1], t.getName());
			assertEquals(t.getName(), tv(view, R.id.textViewName).getText().toString());
			assertEquals(c[2], tv(view, R.id.textView2).getText().toString());
			assertEquals(c[3], tv(view, R.id.textView3).getText().toString());
			// This compares the resolved colour int, not the resource id, because
			// getCurrentTextColor returns a colour.
			assertEquals(app.getResources().getColor((Integer) c[4]), tv(view, R.id.textView3).getCurrentTextColor());
			assertEquals(Helper.descDate(view, t.getCurrentDate()), tv(view, R.id.textView4).getText().toString());
			assertEquals("重复：" + c[5], tv(view, R.id.textView6).getText().toString());
			assertEquals("提醒：" + c[6], tv(view, R.id.textView7).getText().toString());
			assertEquals(c[7], tv(view, R.id.textViewCategoryName).getText().toString());
		}
		// the last one viewed is the coming task: its weekday and lunar date
		Calendar day = DateUtil.integerToDate(coming.getCurrentDate());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
		// string. For example, Saturday gives 7 - 1 = 6, which is "六".
		String weekday = ",星期" + "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1) + ",农历";
		String date = tv(view, R.id.textView4).getText().toString();
		// The full date text is the assertion message, so a failure shows what was displayed.
		assertTrue(date, date.contains(weekday) && date.endsWith(new ChineseCalendar(day).getChinese(803)));
	}

	@Test
	public void prevAndNextStepEachRepeatModeAndAreHiddenWithoutRepeat() {
		startApp();
		Task[] tasks = new Task[6];
		for (int mode = 0; mode <= 5; mode++) {
			// The day offset equals the mode, so task k starts k days ahead and repeats with mode
			// k. Mode 0 is today with no repeat.
			tasks[mode] = addTask("Repeat" + mode, mode, mode, 0, 0);
		}
		HomeActivity home = restart();
		ViewActivity once = openTask(home, 0, "Repeat0");
		// Without a repeat there is no turn to step to, so both step buttons must be gone.
		assertEquals(View.GONE, once.findViewById(R.id.buttonPrev).getVisibility());
		assertEquals(View.GONE, once.findViewById(R.id.buttonNext).getVisibility());
		// The array is indexed by repeat mode, and slot 0 is unused. The two lunar fields send
		// shift into its ChineseCalendar branch.
		int[] fields = { 0, Calendar.DATE, Calendar.MONTH, Calendar.YEAR, ChineseCalendar.CHINESE_MONTH, ChineseCalendar.CHINESE_YEAR };
		for (int mode = 1; mode <= 5; mode++) {
			Task t = tasks[mode];
			ViewActivity view = openTask(home, 0, t.getName());
			assertEquals(View.VISIBLE, view.findViewById(R.id.buttonNext).getVisibility());
			click(view, R.id.buttonNext);
			// One Next click is one turn forward: 7 days for the weekly mode 1, and one unit of
			// the field for every other mode.
			int next = shift(t.getInitialDate(), fields[mode], mode == 1 ? 7 : 1);
			// days gone by: a week, a month, a year, a lunar month, a lunar year
			int gone = next - t.getInitialDate();
			// Each mode has bounds on the day count: a week is exactly 7, a month 28–31, a year
			// 365–366, a lunar month 29–30, and a lunar year 353–385, where the high end covers a
			// leap year of 13 months.
			assertTrue(mode + ": " + gone, gone >= new int[] { 0, 7, 28, 365, 29, 353 }[mode] && gone <= new int[] { 0, 7, 31, 366, 30, 385 }[mode]);
			assertEquals(String.valueOf(next - today()), tv(view, R.id.textView3).getText().toString());
			// The step is read back from storage, which shows it was saved and not only displayed.
			assertEquals(next, stored(t.getId()).getCurrentDate());
			click(view, R.id.buttonPrev);
			// Two Prev clicks from one turn ahead land one turn before the initial date, which
			// should leave the turn count at -1.
			click(view, R.id.buttonPrev);
			int prev = shift(t.getInitialDate(), fields[mode], mode == 1 ? -7 : -1);
			assertEquals(prev, stored(t.getId()).getCurrentDate());
			assertEquals(-1, stored(t.getId()).getTurns());
			assertEquals(Helper.descDate(view, prev), tv(view, R.id.textView4).getText().toString());
		}
	}

	@Test
	public void starTogglesShowsOnStarPageAndSurvivesRestart() {
		startApp();
		Task t = addTask("TaskStar", 2, 0, 0, 0);
		HomeActivity home = restart();
		ViewActivity view = openTask(home, 0, "TaskStar");
		// There are three clicks: the first stars, the second unstars and the third stars again,
		// so the task ends starred.
		click(view, R.id.buttonHot);
		assertEquals("已添加星标", ShadowToast.getTextOfLatestToast());
		click(view, R.id.buttonHot);
		assertEquals("已移除星标", ShadowToast.getTextOfLatestToast());
		click(view, R.id.buttonHot);
		// The result intent's "modified" flag tells the caller to reload its pages.
		assertTrue(shadowOf(view).getResultIntent().getBooleanExtra("modified", false));
		handBack(home, view);
		// Page -1 is the star page, which is expected to list the task once the result is handed
		// back.
		assertTrue(rows(page(home, -1)).toString().contains("TaskStar"));

		// A restart that keeps the data shows the star was stored, not only cached.
		resetAppKeepingData();
		home = startApp();
		assertTrue(DataContext.getInstance(app).getCachedData().findTaskById(t.getId()).getIsHot());
		assertTrue(rows(page(home, -1)).toString().contains("TaskStar"));
	}

	@Test
	public void deleteAfterConfirmRemovesTaskAndCancelsItsReminder() {
		startApp();
		// Reminder bit 1 is set so that updateNotificationSettings schedules an alarm, which the
		// deletion must then cancel.
		Task t = addTask("TaskDel", 3, 0, 1, 0);
		AlarmHelper.updateNotificationSettings(app);
		HomeActivity home = restart();
		AlarmManager am = app.getSystemService(AlarmManager.class);
		Calendar at = DateUtil.integerToDate(t.getCurrentDate());
		// The expected trigger is the task's date as integerToDate gives it, plus the notify time
		// in minutes.
		at.add(Calendar.MINUTE, AppSettings.getSendNotifyTime());
		assertEquals(at.getTimeInMillis(), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);

		ViewActivity view = openTask(home, 0, "TaskDel");
		click(view, R.id.buttonDelete);
		// Nothing is deleted until the positive button of the confirmation dialog is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any work the click posted before the checks.
		idle();
		assertTrue(view.isFinishing());
		assertNull(stored(t.getId()));
		assertNull(DataContext.getInstance(app).getCachedData().findTaskById(t.getId()));
		// No alarm may remain once the only task with a reminder is gone.
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		handBack(home, view);
		assertFalse(rows(page(home, 0)).toString().contains("TaskDel"));
	}

	@Test
	public void shareWritesJpegAndOffersChooserOrToastsWithoutStorage() {
		startApp();
		addTask("TaskShare", 1, 0, 0, 0);
		ViewActivity view = openTask(restart(), 0, "TaskShare");
		File dir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
		// Earlier activity starts are cleared so the asserts below see only what sharing starts.
		shadowOf(app).clearNextStartedActivities();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(view, R.id.titleBarButtonShare);
		assertEquals("未安装SD卡！", ShadowToast.getTextOfLatestToast());
		// The folder may not exist at all, so both a missing folder and an empty one pass.
		assertFalse(dir.exists() && dir.list().length > 0);
		assertNull(shadowOf(view).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(view, R.id.titleBarButtonShare);
		File[] files = dir.listFiles();
		// Exactly one file is expected: the JPEG written into a folder named after the package.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
		// the file's Uri as its stream.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Starts again in a new process, so the pages show the tasks stored since. */
	private HomeActivity restart() {
		resetAppKeepingData();
		return startApp();
	}

	/**
	 * The scan goes over the whole list that DataContext.taskSelect returns and gives null when no
	 * task has the id, which the delete test relies on.
	 */
	private Task stored(long id) {
		for (Task t : DataContext.getInstance(app).taskSelect()) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Lunar fields need a ChineseCalendar so that add moves by lunar months or years. A Gregorian
	 * field is added directly, for example Calendar.DATE with n = 7 for one week.
	 */
	private static int shift(int date, int field, int n) {
		Calendar cal = DateUtil.integerToDate(date);
		if (field > 800) {
			cal = new ChineseCalendar(cal);
		}
		cal.add(field, n);
		return DateUtil.dateToInteger(cal);
	}

	/**
	 * The cast throws ClassCastException if the id is not a TextView.
	 */
	private static TextView tv(ViewActivity view, int id) {
		return (TextView) view.findViewById(id);
	}
}
