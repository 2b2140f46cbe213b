/*
 * Drives EditActivity as a user would: it adds a task through its date, repeat, reminder and
 * category pickers, it refuses a save with no name or date, and it edits a task opened from
 * ViewActivity. Each picker is opened by tapping a row of the edit screen's list, and its result
 * is handed back before the next row is tapped, so the edit screen holds every choice when it
 * saves. After a save the tests read the task back from DataContext by name and check the stored
 * fields, the scheduled alarm and the refreshed screen.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.ui.EditActivity;
import cn.nordaza.yiyidays.ui.HomeActivity;
import cn.nordaza.yiyidays.ui.ViewActivity;
import cn.nordaza.yiyidays.ui.edit.ChooseCategoryActivity;
import cn.nordaza.yiyidays.ui.edit.ChooseRepeatModeActivity;
import cn.nordaza.yiyidays.ui.edit.EditTZActivity;
import cn.nordaza.yiyidays.ui.edit.PickDateActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Add a task through EditActivity and its pickers; edit a task from ViewActivity. */
public class EditTaskTest extends AppTestBase {

	@Test
	public void addTaskThroughPickersStoresItSchedulesReminderAndRefreshesHome() {
		HomeActivity home = startApp();
		click(home, R.id.titleBarButtonAddnew);
		EditActivity edit = child(home, EditActivity.class);
		((EditText) edit.findViewById(R.id.editText1)).setText("新任务");
		ListView rows = (ListView) edit.findViewById(R.id.listView1);

		tapRow(rows, 0);
		PickDateActivity pick = child(edit, PickDateActivity.class);
		// A new task has no date yet, so the date picker is started with -1 as its value.
		assertEquals(-1, shadowOf(edit).peekNextStartedActivity().getIntExtra("value", 0));
		ViewGroup cv = (ViewGroup) pick.findViewById(R.id.calendarView1);
		// The month grid is found by type among the calendar view's children; the last GridView
		// found wins.
		GridView grid = null;
		for (int i = 0; i < cv.getChildCount(); i++) {
			grid = cv.getChildAt(i) instanceof GridView ? (GridView) cv.getChildAt(i) : grid;
		}
		// The grid starts on the Sunday on or before the 1st of this month. For example, if the
		// 1st is a Wednesday (DAY_OF_WEEK 4), adding 1 - 4 = -3 days reaches that Sunday.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DATE, 1);
		first.add(Calendar.DATE, 1 - first.get(Calendar.DAY_OF_WEEK));
		// The cell index is the distance in day numbers from that first cell, so today + 4 has to
		// fall inside the grid shown for the current month.
		int date = today() + 4, pos = date - DateUtil.dateToInteger(first);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		handBack(edit, pick);

		tapRow(rows, 1);
		ChooseRepeatModeActivity repeat = child(edit, ChooseRepeatModeActivity.class);
		// Repeat mode constants double as row positions in the repeat picker.
		tapRow((ListView) repeat.findViewById(R.id.listView1), C.RepeatMode_RepeatByYear);
		handBack(edit, repeat);

		tapRow(rows, 2);
		EditTZActivity tz = child(edit, EditTZActivity.class);
		// Rows 0 and 2 are both switched on, and the save stores them as the notify bits 0b101 = 5
		// asserted below.
		tapRow((ListView) tz.findViewById(R.id.listView1), 0);
		tapRow((ListView) tz.findViewById(R.id.listView1), 2);
		click(tz, R.id.titleBarButtonSave);
		handBack(edit, tz);

		tapRow(rows, 3);
		ChooseCategoryActivity category = child(edit, ChooseCategoryActivity.class);
		// Row 1 of the category picker selects the first category of the cached list, which is the
		// id checked after the save.
		tapRow((ListView) category.findViewById(R.id.listView1), 1);
		handBack(edit, category);
		long birthday = DataContext.getInstance(app).getCachedData().getCategoryList().get(0).getId();

		click(edit, R.id.titleBarButtonSave);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Task saved = find("新任务");
		assertEquals(date, saved.getInitialDate());
		assertEquals(date, saved.getCurrentDate());
		assertEquals(C.RepeatMode_RepeatByYear, saved.getRepeatMode());
		assertEquals(5, saved.getNotify());
		assertEquals(birthday, saved.getCategoryId());
		// 前2天 of the date is the earliest reminder: its midnight plus the notify time
		Calendar alarm = DateUtil.integerToDate(date - 2);
		// The notify time is in minutes after midnight and is added to the midnight of the
		// reminder day.
		alarm.add(Calendar.MINUTE, AppSettings.getSendNotifyTime());
		assertEquals(alarm.getTimeInMillis(),
				shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().triggerAtTime);

		handBack(home, edit);
		// Handing the result back refreshes home, so the task appears on its category's page and
		// on page 0.
		assertTrue(rows(page(home, birthday)).toString().contains("新任务"));
		assertTrue(rows(page(home, 0)).toString().contains("新任务"));
	}

	@Test
	public void saveWithoutNameOrDateIsRefusedWithToast() {
		HomeActivity home = startApp();
		int before = DataContext.getInstance(app).taskSelect().size();
		click(home, R.id.titleBarButtonAddnew);
		EditActivity edit = child(home, EditActivity.class);
		click(edit, R.id.titleBarButtonSave);
		// An empty name is checked first; the date is checked only once a name is set.
		assertEquals("未输入名称！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editText1)).setText("无日期");
		click(edit, R.id.titleBarButtonSave);
		assertEquals("未选择日期！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The unchanged count shows that neither refused save stored anything.
		assertEquals(before, DataContext.getInstance(app).taskSelect().size());
	}

	@Test
	public void editFromViewModifiesTheTaskAndViewRefreshes() {
		Task t = addTask("旧名", 3, C.RepeatMode_RepeatByWeek, 0, 0);
		HomeActivity home = startApp();
		int before = DataContext.getInstance(app).taskSelect().size();
		ViewActivity view = openTask(home, 0, "旧名");
		click(view, R.id.buttonNext);
		click(view, R.id.buttonEdit);
		EditActivity edit = child(view, EditActivity.class);
		// The title shows the screen in modify mode, with the task's name filled in.
		assertEquals("修改日期项", text(edit.findViewById(R.id.textViewTitle)));
		EditText name = (EditText) edit.findViewById(R.id.editText1);
		assertEquals("旧名", name.getText().toString());
		name.setText("新名");
		tapRow((ListView) edit.findViewById(R.id.listView1), 1);
		ChooseRepeatModeActivity repeat = child(edit, ChooseRepeatModeActivity.class);
		tapRow((ListView) repeat.findViewById(R.id.listView1), C.RepeatMode_RepeatByMonth);
		handBack(edit, repeat);
		click(edit, R.id.titleBarButtonSave);

		// The count is unchanged and the id is the same, so the save modified the task rather than
		// adding one.
		assertEquals(before, DataContext.getInstance(app).taskSelect().size());
		Task saved = find("新名");
		assertEquals(t.getId(), saved.getId());
		assertEquals(C.RepeatMode_RepeatByMonth, saved.getRepeatMode());
		// the new repeat mode starts its turns from the initial date
		assertEquals(t.getInitialDate(), saved.getCurrentDate());
		assertEquals(0, saved.getTurns());
		handBack(view, edit);
		assertEquals("新名", text(view.findViewById(R.id.textViewName)));
		assertEquals("重复：每月", text(view.findViewById(R.id.textView6)));
	}

	/**
	 * Searches the stored tasks in order. The first task with exactly that name wins, and a
	 * missing name fails the test with the name as its message.
	 */
	private Task find(String name) {
		for (Task t : DataContext.getInstance(app).taskSelect()) {
			if (name.equals(t.getName())) {
				return t;
			}
		}
		throw new AssertionError(name);
	}
}
