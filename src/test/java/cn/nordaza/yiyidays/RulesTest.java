/*
 * Tests model and store rules directly, mostly without screens: Task reminder bits,
 * Helper.dateMakeTurns, day numbers under summer time, category deletion, and what survives a
 * reload. The store tests call startApp first so DataContext holds the seeded presets, then drive
 * the store without going through a screen.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nordaza.common.exceptions.InvalidOperationException;
import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.exceptions.ObjectIsReferencedException;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/** Rules under the screens: reminder bits, turns, category deletion, what the store keeps. */
public class RulesTest extends AppTestBase {

	@Test
	public void reminderBitsCountDaysBeforeTheCurrentDate() {
		Task t = new Task();
		t.setCurrentDate(100);
		// Bit k of notify means k days before the current date, so 0b101 reminds on day 100 and on
		// day 98.
		t.setNotify(0b101);
		assertTrue(t.shouldNotifyOnDate(100) && t.shouldNotifyOnDate(98));
		assertFalse(t.shouldNotifyOnDate(99) || t.shouldNotifyOnDate(97) || t.shouldNotifyOnDate(101));
		// calcNextNotifyDate returns the earliest reminder day on or after its argument, or -1
		// when none is left: 98 from 90, 100 from 99, none from 101.
		assertEquals(98, t.calcNextNotifyDate(90));
		assertEquals(100, t.calcNextNotifyDate(99));
		assertEquals(-1, t.calcNextNotifyDate(101));
		t.setNotify(0);
		assertFalse(t.shouldNotifyOnDate(100));
		assertEquals(-1, t.calcNextNotifyDate(90));
	}

	@Test
	public void turnsMoveByWeeksMonthsAndYearsBothWays() {
		// Months are zero-based. Going by the results, mode 2 from 31 January clamps to 28
		// February, mode 3 from 29 February falls to 28 February in 2029 but gets the 29th back in
		// 2024, mode 1 moves seven days per turn, and zero turns keep the date.
		assertEquals(date(2027, 1, 28), Helper.dateMakeTurns(date(2027, 0, 31), 2, 1));
		assertEquals(date(2026, 11, 31), Helper.dateMakeTurns(date(2027, 0, 31), 2, -1));
		assertEquals(date(2029, 1, 28), Helper.dateMakeTurns(date(2028, 1, 29), 3, 1));
		assertEquals(date(2024, 1, 29), Helper.dateMakeTurns(date(2028, 1, 29), 3, -4));
		assertEquals(date(2027, 11, 20), Helper.dateMakeTurns(date(2028, 0, 3), 1, -2));
		assertEquals(date(2028, 0, 10), Helper.dateMakeTurns(date(2028, 0, 3), 1, 1));
		assertEquals(date(2028, 1, 29), Helper.dateMakeTurns(date(2028, 1, 29), 5, 0));
	}

	@Test
	public void dayNumbersCountWholeDaysInSummerTime() {
		TimeZone zone = TimeZone.getDefault();
		// Berlin is on summer time in July, so local midnight is not a UTC midnight; day numbers
		// must still equal LocalDate epoch days.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			int day = (int) LocalDate.of(2026, 7, 1).toEpochDay();
			assertEquals(day, (int) Helper.dateToInteger(2026, 6, 1));
			Calendar night = Calendar.getInstance();
			night.clear();
			night.set(2026, 6, 1, 0, 30);
			assertEquals(day, (int) DateUtil.dateToInteger(night));
			assertEquals(day, (int) DateUtil.dateToInteger(DateUtil.integerToDate(day)));
			assertEquals(1, Helper.integerToDate(day).get(Calendar.DAY_OF_MONTH));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void categoryDeleteRefusesUsedAndPresetCategories() throws Exception {
		startApp();
		DataContext dc = DataContext.getInstance(app);
		Category used = category("已用"), unused = category("未用");
		addTask("TaskUsing", 1, 0, 0, used.getId());
		try {
			// A category that a task uses is refused.
			dc.categoryDelete(used.getId());
			fail();
		} catch (ObjectIsReferencedException expected) {
		}
		try {
			// A preset category, found by its code, is refused with a different exception.
			dc.categoryDelete(dc.getCachedData().getCategoryList().findByCode(1).getId());
			fail();
		} catch (InvalidOperationException expected) {
		}
		// Four presets plus the two added here: neither refused delete removed anything.
		assertEquals(6, dc.categorySelect().size());
		dc.categoryDelete(unused.getId());
		assertNull(dc.categorySelect().findById(unused.getId()));
		// Deleting drops the category from both the store and the cached data.
		assertNull(dc.getCachedData().findCategoryById(unused.getId()));
		assertEquals(5, dc.getCachedData().getCategoryList().size());
	}

	@Test
	public void storeKeepsPresetCodesAndStars() {
		startApp();
		Task t = addTask("TaskStar", 0, 0, 0, 0);
		t.setIsHot(true);
		DataContext.getInstance(app).taskModify(t);
		// The reload reads everything back from storage, so the star and the preset codes must
		// survive it.
		resetAppKeepingData();
		DataContext dc = DataContext.getInstance(app);
		dc.doCacheData();
		for (int code = 1; code <= 4; code++) {
			assertEquals(code, dc.getCachedData().getCategoryList().get(code - 1).getCode());
		}
		assertTrue(dc.getCachedData().findTaskById(t.getId()).getIsHot());
		// Category id 0 selects uncategorized tasks, and only those.
		List<Task> uncategorized = dc.serverTaskSelect(0);
		assertTrue(uncategorized.stream().anyMatch(x -> x.getId() == t.getId())
				&& uncategorized.stream().allMatch(x -> x.getCategoryId() == 0));
	}

	private Category category(String name) {
		Category c = new Category();
		c.setName(name);
		DataContext.getInstance(app).categoryAddnew(c);
		return c;
	}

	private static int date(int year, int month, int day) {
		return Helper.dateToInteger(year, month, day);
	}
}
