/*
 * Launches the app through AppTestBase.startApp and can swap to DiscoverActivity. It then prints
 * the screen's title, followed by either the text of its layout2 panel or the pager's page titles
 * and the rows of the current page. Last, it forces the window's decor view to a fixed 480×800
 * layout and draws it into a bitmap that is saved as a PNG.
 */
package cn.nordaza.yiyidays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.yiyidays.ui.DiscoverActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from its launcher Intent and prints what its first screen
 * shows; -Dscreen=discover then opens DiscoverActivity. Writes a PNG of the screen under target/.
 * Not a test: surefire runs it only when asked for by name (README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void start() throws IOException {
		FragmentActivity screen = startApp();
		// With any other value of the property, or none, the screen stays the one that startApp
		// returned.
		if ("discover".equals(System.getProperty("screen"))) {
			screen = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
			// Idling lets work the new activity posted to the main looper reach its views before
			// they are read.
			idle();
		}
		System.out.println("== " + ((TextView) screen.findViewById(R.id.textViewTitle)).getText());
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		// A pager with no adapter has no pages to list, so the layout2 panel's text is printed
		// instead.
		if (pager.getAdapter() == null) {
			System.out.println(text(screen.findViewById(R.id.layout2)));
		} else {
			StringBuilder titles = new StringBuilder("pages:");
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				// Brackets mark the current page: with pages A and B and current page 0, this
				// builds "pages: [A] B".
				titles.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
						.append(i == pager.getCurrentItem() ? "]" : "");
			}
			System.out.println(titles);
			View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
			for (String row : rows((ListView) page.findViewById(R.id.listView1))) {
				// Rows with no text are skipped, and the others are indented by two spaces.
				System.out.print(row.length() > 0 ? "  " + row + "\n" : "");
			}
		}

		View decor = screen.getWindow().getDecorView();
		// Measuring with EXACTLY specs and then laying out at the same bounds gives the view tree
		// a fixed 480×800 size before it is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Named after the shown activity's class and relative to the working directory; a file
		// already there is overwritten.
		String png = "target/" + screen.getClass().getSimpleName() + ".png";
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + png);
	}
}
