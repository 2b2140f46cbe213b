/*
 * Tests the discover feed against a local HTTP server that DiscoverServer starts from a stub TSV
 * file, and also with nothing serving. The server's URL is set in the endpoint system property,
 * which stopServer restores after each test. One test walks DiscoverActivity's pages, opens a
 * served task, adds it to the user's tasks through EditActivity and shares it as a JPEG. The
 * others check the error views in DiscoverActivity and in MainActivity's discover page.
 */
package cn.nordaza.yiyidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.ui.DiscoverActivity;
import cn.nordaza.yiyidays.ui.DiscoverViewActivity;
import cn.nordaza.yiyidays.ui.EditActivity;
import cn.nordaza.yiyidays.ui.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** The discover feed from the replacement web service, in DiscoverActivity and MainActivity's page. */
public class DiscoverTest extends AppTestBase {
	private static final String ENDPOINT = "yiyidays.ws.endpoint";
	/**
	 * The property's value when the class loads, restored after every test so a server address
	 * does not carry into the next test.
	 */
	private static final String DEFAULT = System.getProperty(ENDPOINT);
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 stops the server without waiting for open exchanges.
			server.stop(0);
		}
		System.setProperty(ENDPOINT, DEFAULT);
	}

	private void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address
		// to build the endpoint URL.
		server = webservice.DiscoverServer.start(0, Path.of("stubs/webservice/discover-data.tsv"));
		System.setProperty(ENDPOINT, "http://127.0.0.1:" + server.getAddress().getPort() + "/ws1.asmx");
	}

	@Test
	public void discoverListsServedTasksAndAddsOneToMyOwn() throws Exception {
		// The app starts before the server is up; only the DiscoverActivity built afterwards loads
		// from it.
		startApp();
		serve();
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, new Intent(app, DiscoverActivity.class)).setup().get();
		idle();
		assertEquals(View.GONE, discover.findViewById(R.id.layout1).getVisibility());
		// layout2 is the view that serviceDownKeepsTheErrorView finds showing 暂无数据; once served
		// data arrives it is hidden.
		assertEquals(View.GONE, discover.findViewById(R.id.layout2).getVisibility());
		ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		assertEquals("[热门, 传统节日, 国际节日, 名人纪念日]", titles.toString());
		Fragment hotPage = discover.getSupportFragmentManager().getFragments().get(0);
		ListView hot = (ListView) hotPage.getView().findViewById(R.id.listView1);
		List<String> rows = rows(hot);
		assertEquals(3, rows.size());
		// The hot page is fragment 0 and shows three served tasks in this order; the rows go into
		// the failure message.
		assertTrue(rows.toString(), rows.get(0).startsWith("鲁迅诞辰") && rows.get(1).startsWith("春节") && rows.get(2).startsWith("中秋节"));

		tapRow(hot, 0);
		DiscoverViewActivity view = child(discover, DiscoverViewActivity.class);
		// The served date as a day count since 1970-01-01, the unit the app stores dates in.
		int date = (int) LocalDate.of(2026, 9, 25).toEpochDay();
		assertEquals("鲁迅诞辰", text(view.findViewById(R.id.textViewName)));
		// A date today or later shows 还有 and a past date shows 已过, each followed by the absolute
		// gap; a date 10 days ahead gives 还有 and 10.
		assertEquals(date >= today() ? "还有" : "已过", text(view.findViewById(R.id.textView2)));
		assertEquals(String.valueOf(Math.abs(today() - date)), text(view.findViewById(R.id.textView3)));
		assertEquals(Helper.descDate(view, date), text(view.findViewById(R.id.textView4)));
		assertEquals("名人纪念日", text(view.findViewById(R.id.textViewCategoryName)));

		click(view, R.id.buttonAddnew);
		EditActivity edit = child(view, EditActivity.class);
		assertEquals("鲁迅诞辰", text(edit.findViewById(R.id.editText1)));
		click(edit, R.id.titleBarButtonSave);
		assertTrue(edit.isFinishing());
		int found = 0;
		for (Task t : DataContext.getInstance(app).taskSelect()) {
			// Counts tasks that match the name, the served date and repeat mode 0, so a total of 1
			// means the save stored exactly one copy.
			found += t.getName().equals("鲁迅诞辰") && t.getCurrentDate() == date && t.getRepeatMode() == 0 ? 1 : 0;
		}
		assertEquals(1, found);

		// External storage is reported as mounted before sharing, and the share is expected to
		// write a non-empty .jpg and offer it through a chooser.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(view, R.id.buttonShare);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send Intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		File jpg = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(jpg.getPath(), jpg.getName().endsWith(".jpg") && jpg.length() > 0);
	}

	@Test
	public void serviceDownKeepsTheErrorView() {
		startApp();
		// serve() is not called here, so the endpoint keeps its default value and this test
		// expects the load to fail.
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, new Intent(app, DiscoverActivity.class)).setup().get();
		idle();
		assertEquals(View.GONE, discover.findViewById(R.id.layout1).getVisibility());
		assertEquals(View.VISIBLE, discover.findViewById(R.id.layout2).getVisibility());
		// the view shows from the start, so its words hold while loading too
		assertEquals("暂无数据", text(discover.findViewById(R.id.layout2)));
		// After the failed load, no adapter is set on the pager.
		assertNull(((ViewPager) discover.findViewById(R.id.viewPager)).getAdapter());
	}

	@Test
	public void mainDiscoverPageListsServedTasksOrNamesTheError() throws Exception {
		startApp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		click(main, R.id.buttonDiscover);
		View page = main.getSupportFragmentManager().findFragmentByTag("discover").getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout2).getVisibility());
		// With nothing listening, the page shows the class name of the exception the load raised.
		assertEquals("java.net.ConnectException", text(page.findViewById(R.id.textView2)));

		serve();
		// A fresh MainActivity is built after serve() so that its discover page loads from the
		// running server.
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		click(main, R.id.buttonDiscover);
		page = main.getSupportFragmentManager().findFragmentByTag("discover").getView();
		assertEquals(View.GONE, page.findViewById(R.id.layout2).getVisibility());
		// This page lists all eight served tasks in one list, while DiscoverActivity's hot page
		// shows only three.
		assertEquals("[春节, 端午节, 中秋节, 元旦, 劳动节, 孔子诞辰, 鲁迅诞辰, 孙中山诞辰]",
				rows((ListView) page.findViewById(R.id.listView1)).toString());
		// a menu add rebuilds the page, whose new list loads again
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// getNextStartedActivityForResult removes the Intent that the menu started, and its result
		// comes back as OK with no data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		page = main.getSupportFragmentManager().findFragmentByTag("discover").getView();
		// After the reload only the count is checked, and it must still match the eight rows
		// listed above.
		assertEquals(8, rows((ListView) page.findViewById(R.id.listView1)).size());
	}
}
