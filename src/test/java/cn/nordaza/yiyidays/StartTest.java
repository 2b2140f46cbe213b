/*
 * Runs the app's first start and checks what it seeds: four preset categories, fixed and lunar
 * yearly holidays, about ten years of solar terms, the initialized flag and a daily alarm. It then
 * checks the home screen built over that data, that a later start with the data kept adds nothing,
 * and that a start whose splash is left with back still builds its pages. A second test compares
 * the seeded 中秋节 date against its known Gregorian dates.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.frag.HomeFragment;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;
import cn.nordaza.yiyidays.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The first start seeds presets, holidays and solar terms; a second start seeds nothing. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartSeedsThenShowsPagesAndSecondStartSeedsNothing() {
		HomeActivity home = startApp();

		DataContext dc = DataContext.getInstance(app);
		CategoryList cats = dc.categorySelect();
		assertEquals(4, cats.size());
		String[] names = { "生日", "纪念日", "节日", "节气" };
		for (int code = 1; code <= 4; code++) {
			assertEquals(names[code - 1], cats.findByCode(code).getName());
		}
		TaskList tasks = dc.taskSelect();
		// Holidays are counted by repeat mode; every task in the solar term category counts as one
		// term.
		int yearly = 0, lunarYearly = 0, terms = 0;
		for (Task t : tasks) {
			if (t.getCategoryId() == cats.findByCode(C.CategoryCode_JieRi).getId()) {
				yearly += t.getRepeatMode() == C.RepeatMode_RepeatByYear ? 1 : 0;
				lunarYearly += t.getRepeatMode() == C.RepeatMode_RepeatByLunarYear ? 1 : 0;
			} else if (t.getCategoryId() == cats.findByCode(C.CategoryCode_JieQi).getId()) {
				terms++;
			}
		}
		assertEquals(9, yearly);
		assertEquals(7, lunarYearly);
		// ten years of 24 terms, less those of the first year more than 30 days gone
		assertTrue(terms > 9 * 24 && terms <= 10 * 24);
		assertTrue(app.getSharedPreferences("settings.xml", 0).getBoolean("initialized", false));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		assertEquals("依依days", ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString());
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		assertEquals("[星标, 近期, 生日, 纪念日, 节日, 节气, 未分类]", titles.toString());
		// The pages are starred, recent, one per preset category, then uncategorized, and the
		// pager opens on the recent page.
		assertEquals(1, pager.getCurrentItem());
		// The second fragment is taken as the recent page; its headers show the past, today and
		// coming groups in that order.
		HomeFragment near = (HomeFragment) home.getSupportFragmentManager().getFragments().get(1);
		String shown = rows((ListView) near.getView().findViewById(R.id.listView1)).toString();
		assertTrue(shown, shown.indexOf("刚刚过去") < shown.indexOf("今天") && shown.indexOf("今天") < shown.indexOf("即将到来"));

		// the next start, in a new process, finds the data and seeds nothing
		int before = dc.taskSelect().size();
		resetAppKeepingData();
		startApp();
		assertEquals(4, DataContext.getInstance(app).categorySelect().size());
		assertEquals(before, DataContext.getInstance(app).taskSelect().size());

		// a start whose splash is left with back builds its pages from the first OK result
		resetAppKeepingData();
		home = leaveSplash(HomeActivity.class);
		click(home, R.id.titleBarButtonAddnew);
		addTask("后来加的", 0, 0, 0, 0);
		// An OK result with no data makes home build its pages, which then include a task stored
		// while the edit screen was open.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(rows(page(home, 0)).toString().contains("后来加的"));
	}

	@Test
	public void lunarHolidaysLandOnTheirGregorianDates() {
		startApp();
		// 中秋节 (8/15) of this year, or of the next when this year's is over 30 days gone
		assertEquals(expected(new int[][] { { 2026, 9, 25 }, { 2027, 9, 15 }, { 2028, 10, 3 }, { 2029, 9, 22 } }), dateOf("中秋节"));
	}

	/**
	 * Returns the current date of the first cached task with that name; a missing task fails the
	 * test.
	 */
	private int dateOf(String name) {
		for (Task t : DataContext.getInstance(app).getCachedData().getTaskList()) {
			if (t.getName().equals(name)) {
				return t.getCurrentDate();
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Picks the first listed date, in this year or later, that is at most 30 days gone. For
	 * example, on 2026-10-20 the date 2026-09-25 is 25 days back and is chosen; on 2026-10-30 it
	 * is 35 days back, so 2027-09-15 is chosen.
	 */
	private static int expected(int[][] dates) {
		int today = DateUtil.dateToInteger(Calendar.getInstance());
		for (int[] d : dates) {
			// The table lists months from 1, so 1 is subtracted for the zero-based Helper.
			int day = Helper.dateToInteger(d[0], d[1] - 1, d[2]);
			if (d[0] >= Calendar.getInstance().get(Calendar.YEAR) && today - day <= 30) {
				return day;
			}
		}
		throw new AssertionError("no date known for this year");
	}
}
