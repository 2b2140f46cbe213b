/*
 * Checks lunar date conversion and stepping in ChineseCalendar, the lunar ending of
 * Helper.descDate, and the month grid of CalendarView. The show helper prints a calendar's
 * Gregorian date next to its fields 801, 802 and 803, so each expectation pairs both calendars in
 * one string. The CalendarView test keeps a single GridView reference across month changes, and
 * tapping it after a change reports dates of the new month.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.nordaza.common.util.ChineseCalendar;
import cn.nordaza.common.util.DateUtil;
import cn.nordaza.common.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** Lunar rules (ChineseCalendar, Helper.descDate) and the month view (CalendarView). */
public class LunarCalendarTest extends AppTestBase {

	@Test
	public void chineseCalendarConvertsNamesAndStepsLunarMonthsAndYears() {
		ChineseCalendar spring = new ChineseCalendar(true, 2026, 1, 1);
		assertEquals("2026-02-17 2026/1/1", show(spring));
		ChineseCalendar autumn = new ChineseCalendar(true, 2026, 8, 15);
		assertEquals("2026-09-25 2026/8/15", show(autumn));
		assertEquals("农历八月十五", autumn.getChineseDateString());

		// 正月 of 2026 has 30 days
		String[] names = { "初一", "初十", "十五", "二十", "廿三", "三十" };
		int[] offsets = { 0, 9, 14, 19, 22, 29 };
		for (int i = 0; i < names.length; i++) {
			// Each name starts from a fresh copy of 正月初一 and moves whole Gregorian days, so offset
			// 9 is the tenth day, 初十.
			ChineseCalendar c = new ChineseCalendar(spring);
			c.add(Calendar.DATE, offsets[i]);
			assertEquals(names[i], c.getChinese(803));
		}

		// Adding 1 to field 802 keeps the day, taking 8/15 to 9/15. Adding -8 crosses back into
		// the previous lunar year at 12/15. Adding 1 to field 801 gives the next year's 8/15.
		assertEquals("2026-10-24 2026/9/15", show(added(autumn, 802, 1)));
		assertEquals("2026-02-02 2025/12/15", show(added(autumn, 802, -8)));
		assertEquals("2027-09-15 2027/8/15", show(added(autumn, 801, 1)));
		// 二月 has 29 days: the 30th of 正月 lands on its last day
		assertEquals("2026-04-16 2026/2/29", show(added(new ChineseCalendar(true, 2026, 1, 30), 802, 1)));

		// Helper months are zero-based, so (2026, 8, 25) is 25 September, the same day as lunar
		// 8/15 above.
		String desc = Helper.descDate(app, Helper.dateToInteger(2026, 8, 25));
		assertTrue(desc, desc.endsWith(",星期五,农历八月十五"));
	}

	@Test
	public void calendarViewTurnsMonthsShowsLunarDaysAndReportsTappedDate() {
		CalendarView cv = new CalendarView(app);
		List<Calendar> picked = new ArrayList<Calendar>();
		cv.SetOnSelectedDateChangedListener((v, date) -> picked.add(date));
		Calendar now = Calendar.getInstance();
		// A new view shows the current month; Calendar.MONTH is zero-based, hence the + 1.
		assertEquals(String.format("%04d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), header(cv));

		cv.setSelectedDate(DateUtil.integerToDate(Helper.dateToInteger(2026, 8, 25)));
		assertEquals("2026年09月", header(cv));
		GridView grid = (GridView) cv.getChildAt(2);
		// All 42 cells, six weeks from Sunday 2026-08-30, carry the lunar day name of their own
		// date.
		for (int pos = 0; pos < 42; pos++) {
			View cell = grid.getAdapter().getView(pos, null, grid);
			Calendar day = DateUtil.integerToDate(Helper.dateToInteger(2026, 7, 30) + pos);
			assertEquals(new ChineseCalendar(day).getChinese(803), text(cell.findViewById(cn.nordaza.common.R.id.textView2)));
		}
		// cell 0 is Sunday 08-30, so 09-25 (中秋) is cell 26
		assertEquals("25 十五", text(grid.getAdapter().getView(26, null, grid)));
		tap(grid, 26);
		assertEquals("2026-09-25", String.format("%tF", picked.get(0)));

		// The view with id 2 moves one month on and the one with id 1 moves one month back, as the
		// headers show: December 2026 on to January 2027, then back twice to November.
		cv.setSelectedDate(DateUtil.integerToDate(Helper.dateToInteger(2026, 11, 10)));
		cv.findViewById(2).performClick();
		assertEquals("2027年01月", header(cv));
		// Cell 0 of January 2027 is Sunday 2026-12-27, because 1 January 2027 is a Friday.
		tap(grid, 0);
		assertEquals("2026-12-27", String.format("%tF", picked.get(1)));
		cv.findViewById(1).performClick();
		cv.findViewById(1).performClick();
		assertEquals("2026年11月", header(cv));
	}

	private static void tap(GridView grid, int pos) {
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	/**
	 * The header text is the second child of the view's first child.
	 */
	private static String header(CalendarView cv) {
		return text(((ViewGroup) cv.getChildAt(0)).getChildAt(1));
	}

	private static ChineseCalendar added(ChineseCalendar c, int field, int amount) {
		ChineseCalendar copy = new ChineseCalendar(c);
		copy.add(field, amount);
		return copy;
	}

	private static String show(ChineseCalendar c) {
		return String.format("%tF %d/%d/%d", c, c.get(801), c.get(802), c.get(803));
	}
}
