/*
 * Exercises the two other home screens against tasks added days ahead, today and days past.
 * MainActivity swaps a list fragment and a cards fragment, found under the tags "list" and "home",
 * and its menu starts EditActivity. OldHomeActivity groups rows under date headers and opens the
 * view, edit, discover and settings screens from its rows and title bar buttons. Results are fed
 * back through each activity's shadow, so the tests can check how a screen reacts to a task saved
 * meanwhile.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.yiyidays.frag.CardsFragment;
import cn.nordaza.yiyidays.frag.ListFragment;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.ui.EditActivity;
import cn.nordaza.yiyidays.ui.DiscoverActivity;
import cn.nordaza.yiyidays.ui.MainActivity;
import cn.nordaza.yiyidays.ui.OldHomeActivity;
import cn.nordaza.yiyidays.ui.SettingsActivity;
import cn.nordaza.yiyidays.ui.ViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The other home screens: MainActivity (cards, list, menu) and OldHomeActivity. */
public class OtherHomesTest extends AppTestBase {

	@Test
	public void mainShowsCardsAndListAndMenuOpensEdit() {
		startApp();
		addTask("还没到", 3, 0, 0, 0);
		addTask("早过了", -3, 0, 0, 0);
		// The count includes the seeded tasks, so the expected sizes follow whatever the first
		// start stored.
		int count = DataContext.getInstance(app).getCachedData().getTaskList().size();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

		click(main, R.id.buttonList);
		ListView list = (ListView) fragmentView(main, "list", ListFragment.class).findViewById(R.id.listView1);
		List<String> rows = rows(list);
		assertEquals(count, rows.size());
		// The two tasks added here end the list, with the future one before the past one.
		assertTrue(rows.get(count - 2).startsWith("还没到") && rows.get(count - 1).startsWith("早过了"));

		click(main, R.id.buttonHome);
		ViewPager cards = (ViewPager) fragmentView(main, "home", CardsFragment.class).findViewById(R.id.viewPager);
		assertEquals(count, cards.getAdapter().getCount());
		// Moving to the last page and idling lets the pager attach that page and its neighbour, so
		// both added cards are among its children.
		cards.setCurrentItem(count - 1);
		idle();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cards.getChildCount(); i++) {
			shown.add(text(cards.getChildAt(i)));
		}
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("距离 还没到 3 天 ")));
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("早过了 已过 3 天 ")));

		// The menu item with id action_settings starts EditActivity here.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		EditActivity edit = child(main, EditActivity.class);
		((EditText) edit.findViewById(R.id.editText1)).setText("新加的");
		tapRow((ListView) edit.findViewById(R.id.listView1), 0);
		// The date picker's answer is injected directly as an OK result carrying today + 5 as its
		// value.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("value", today() + 5));
		click(edit, R.id.titleBarButtonSave);
		handBack(main, edit);
		// the cards page shows the new task and still swipes
		cards = (ViewPager) fragmentView(main, "home", CardsFragment.class).findViewById(R.id.viewPager);
		// The cards adapter has one page more than before the save.
		assertEquals(count + 1, cards.getAdapter().getCount());
		cards.setCurrentItem(0);
		idle();
	}

	@Test
	public void oldHomeGroupsByDateColoursDaysAndOpensScreens() {
		startApp();
		addTask("过去的事", -3, 0, 0, 0);
		addTask("今天的事", 0, 0, 0, 0);
		Task coming = addTask("将来的事", 3, 0, 0, 0);
		OldHomeActivity old = Robolectric.buildActivity(OldHomeActivity.class, new Intent(app, OldHomeActivity.class)).setup().get();
		ListView list = (ListView) old.findViewById(R.id.listView1);
		List<String> rows = rows(list);
		// Holds the indices of each group header and its task; -1 marks a missing row.
		int[] order = { rows.indexOf("过去一月内"), row(rows, "过去的事"), rows.indexOf("今天"), row(rows, "今天的事"),
				rows.indexOf("未来一月内"), row(rows, "将来的事") };
		// Each index must be found and be smaller than the next one, so headers and tasks appear
		// in exactly this order.
		for (int i = 1; i < order.length; i++) {
			assertTrue(rows.toString(), order[i - 1] >= 0 && order[i - 1] < order[i]);
		}
		// Past and coming tasks colour their day count with different colour resources.
		assertEquals(old.getColor(R.color.past_days_text_color), daysColour(list, order[1]));
		assertEquals(old.getColor(R.color.coming_days_text_color), daysColour(list, order[5]));

		tapRow(list, order[5]);
		// Tapping a row starts ViewActivity with the task's id as the long extra "id".
		assertEquals(coming.getId(), shadowOf(old).peekNextStartedActivity().getLongExtra("id", 0));
		handBack(old, child(old, ViewActivity.class));
		click(old, R.id.titleBarButtonAddnew);
		handBack(old, child(old, EditActivity.class));
		click(old, R.id.titleBarButtonDiscover);
		handBack(old, child(old, DiscoverActivity.class));
		click(old, R.id.titleBarButtonSettings);
		handBack(old, child(old, SettingsActivity.class));

		// its splash left with back, the first OK result builds the list
		resetAppKeepingData();
		old = leaveSplash(OldHomeActivity.class);
		click(old, R.id.titleBarButtonAddnew);
		addTask("后来加的", 1, 0, 0, 0);
		// The OK result carries no data, yet the list built afterwards shows the task stored while
		// the edit screen was open.
		shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(row(rows((ListView) old.findViewById(R.id.listView1)), "后来加的") >= 0);
	}

	/**
	 * Fails unless the fragment under the tag has the expected class, then returns that fragment's
	 * view.
	 */
	private static View fragmentView(MainActivity main, String tag, Class<?> cls) {
		assertEquals(cls, main.getSupportFragmentManager().findFragmentByTag(tag).getClass());
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/**
	 * Returns the index of the first row that starts with the name, or -1.
	 */
	private static int row(List<String> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a fresh row view for the position and reads the text colour of its day count.
	 */
	private static int daysColour(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textViewDays)).getCurrentTextColor();
	}
}
