package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.model.Task;
import android.support.v4.app.Fragment;

import cn.nordaza.yiyidays.frag.HomeFragment;
import cn.nordaza.yiyidays.ui.HomeActivity;
import cn.nordaza.yiyidays.ui.SplashActivity;
import cn.nordaza.yiyidays.ui.ViewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does and drives activities started for a result: the child is built
 * from the Intent the parent started, and its result is handed back to the parent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetAppKeepingData();
		// AsyncTasks run at once; their results still arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Forgets what the process holds, as a new process would; the database and settings stay. */
	protected void resetAppKeepingData() {
		try {
			Field f = DataContext.class.getDeclaredField("mSingletonInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppSettings.setSendNotifyTime(0);
		AppSettings.setInitialized(false);
	}

	/** Sends the launcher Intent and lets SplashActivity hand its result back to HomeActivity. */
	protected HomeActivity startApp() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		if (shadowOf(home).peekNextStartedActivityForResult() != null) {
			handBack(home, child(home, SplashActivity.class));
		}
		idle();
		return home;
	}

	/** Starts cls with no cache and leaves its splash with back; the splash's load runs on. */
	protected <T extends Activity> T leaveSplash(Class<T> cls) {
		T activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
		child(activity, SplashActivity.class);
		idle();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		return activity;
	}

	/** The list of HomeActivity's page for category (-1 星标, 0 近期, else that category). */
	protected static ListView page(HomeActivity home, long category) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getLong("category") == category && (f instanceof HomeFragment) == (category == 0)) {
				return (ListView) f.getView().findViewById(R.id.listView1);
			}
		}
		throw new AssertionError("no page " + category);
	}

	/** Taps the row of the named task on a page of HomeActivity; returns the ViewActivity it starts. */
	protected ViewActivity openTask(HomeActivity home, long category, String name) {
		ListView list = page(home, category);
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(name + " ")) {
				tapRow(list, i);
				return child(home, ViewActivity.class);
			}
		}
		throw new AssertionError(name + " not in " + rows);
	}

	/** Builds the activity that parent started last, from the Intent it started. */
	protected <T extends Activity> T child(Activity parent, Class<T> cls) {
		Intent intent = shadowOf(parent).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands child's result back to parent as Android does when the child finishes. */
	protected void handBack(Activity parent, Activity child) {
		idle();
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Stores a task through DataContext, as EditActivity does; date is days from today. */
	protected Task addTask(String name, int days, int repeatMode, int notify, long categoryId) {
		Task t = new Task();
		t.setName(name);
		t.setInitialDate(today() + days);
		t.setCurrentDate(today() + days);
		t.setRepeatMode(repeatMode);
		t.setNotify(notify);
		t.setCategoryId(categoryId);
		DataContext.getInstance(app).taskAddnew(t);
		return t;
	}

	protected static int today() {
		return DateUtil.dateToInteger(Calendar.getInstance());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Taps row position of a list as a user would. */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		idle();
	}

	/** The text each row of a list shows, its text views joined by spaces. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(text(adapter.getView(i, null, list)));
		}
		return rows;
	}

	protected static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String s = text(group.getChildAt(i));
				if (s.length() > 0) {
					sb.append(sb.length() > 0 ? " " : "").append(s);
				}
			}
		}
		return sb.toString();
	}
}
