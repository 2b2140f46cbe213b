/*
 * Seeds the app's data on first launch, then loads the shared cache and closes with RESULT_OK.
 * onCreate records the current year and today's integer date and starts LoadDataTask. Its
 * background step reads AppSettings. Only while the initialized flag is unset, it stores four
 * categories, generates holiday and solar-term tasks for two of them, stores the tasks, sets the
 * flag and registers alarms. Every launch then has DataContext cache the data before the activity
 * finishes.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.nordaza.common.util.ChineseCalendar;
import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.AlarmDispatcher;
import cn.nordaza.yiyidays.AppSettings;
import cn.nordaza.yiyidays.C;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.ArrayList;
import java.util.Calendar;

public class SplashActivity extends Activity {

	/**
	 * Both are set once in onCreate and read by genJieRi and genJieQi, so the generators depend on
	 * onCreate having run first.
	 */
	private int mYear, mToday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_spalsh);
		Calendar cal = Calendar.getInstance();

		mYear = cal.get(Calendar.YEAR);
		mToday = DateUtil.dateToInteger(cal);

		new LoadDataTask().execute();
	}

	class HolidayData {
		public String Name;
		public int Month, Day;
		public int Type;

		public HolidayData(String name, int month, int day) {
			this.Name = name;
			this.Month = month;
			this.Day = day;
		}
	}

	/**
	 * Adds a yearly-repeating task for each fixed solar-date holiday and a lunar-yearly task for
	 * each lunar holiday, all under categoryId, with turns 0 and equal initial and current dates.
	 * Each date starts in mYear. When calcIntervalInDays between now and that date exceeds 30, the
	 * date is pushed one year on: solar dates by Calendar.YEAR, lunar dates by one Chinese year,
	 * after which cal is re-read from the shifted ChineseCalendar.
	 */
	private void genJieRi(TaskList tl, long categoryId) {
		ArrayList<HolidayData> list = new ArrayList<HolidayData>();

		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();

		list.add(new HolidayData("元旦", Calendar.JANUARY, 1));
		list.add(new HolidayData("情人节", Calendar.FEBRUARY, 14));
		list.add(new HolidayData("妇女节", Calendar.MARCH, 8));
		list.add(new HolidayData("植树节", Calendar.MARCH, 12));
		list.add(new HolidayData("愚人节", Calendar.APRIL, 1));
		list.add(new HolidayData("劳动节", Calendar.MAY, 1));
		list.add(new HolidayData("儿童节", Calendar.JUNE, 1));
		list.add(new HolidayData("国庆节", Calendar.OCTOBER, 1));
		list.add(new HolidayData("圣诞节", Calendar.DECEMBER, 25));

		// Clearing leaves the time fields at zero, so each set() below only changes year, month
		// and day.
		cal.clear();

		int dt;

		for (HolidayData hd : list) {

			cal.set(mYear, hd.Month, hd.Day);
			if (Helper.calcIntervalInDays(now.getTimeInMillis(), cal.getTimeInMillis()) > 30) {
				cal.add(Calendar.YEAR, 1);
			}

			dt = Helper.dateToInteger(cal);

			Task t = new Task();

			t.setCategoryId(categoryId);
			t.setName(hd.Name);
			t.setRepeatMode(C.RepeatMode_RepeatByYear);
			t.setTurns(0);
			t.setInitialDate(dt);
			t.setCurrentDate(dt);

			tl.add(t);
		}

		list.clear();

		// 农历月份从1开始
		list.add(new HolidayData("春节", 1, 1));
		list.add(new HolidayData("元宵节", 1, 15));
		list.add(new HolidayData("端午节", 5, 5));
		list.add(new HolidayData("七夕节", 7, 7));
		list.add(new HolidayData("中秋节", 8, 15));
		list.add(new HolidayData("重阳节", 9, 9));
		list.add(new HolidayData("腊八节", 12, 8));

		ChineseCalendar cc;

		for (HolidayData hd : list) {

			cc = new ChineseCalendar(true, mYear, hd.Month, hd.Day);

			cal.clear();
			cal.set(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH),
					cc.get(Calendar.DAY_OF_MONTH));

			if (Helper.calcIntervalInDays(now.getTimeInMillis(), cal.getTimeInMillis()) > 30) {
				// 农历年字段, 顺延一个农历年
				cc.add(ChineseCalendar.CHINESE_YEAR, 1);

				cal.clear();
				cal.set(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH),
						cc.get(Calendar.DAY_OF_MONTH));
			}

			dt = Helper.dateToInteger(cal);

			Task t = new Task();

			t.setCategoryId(categoryId);
			t.setName(hd.Name);
			t.setRepeatMode(C.RepeatMode_RepeatByLunarYear);
			t.setTurns(0);
			t.setInitialDate(dt);
			t.setCurrentDate(dt);

			tl.add(t);
		}
	}

	/**
	 * Builds non-repeating, non-notifying solar-term tasks for the current year and the nine after
	 * it, up to 240 tasks. Each term's moment is the base time plus 525948.76 minutes per year
	 * since 1900 plus its sTermInfo offset, cut to whole minutes. For example, for year 2024, y 0
	 * and i 0, num is 525948.76 × 124 = 65217646.24, so 65217646 minutes are added.
	 */
	private void genJieQi(TaskList tl, long categoryId) {
		// 二十四节气速算
		// 以1900-01-06 02:05为基准, sTermInfo为各节气在一年内的分钟偏移

		String[] SolarTerm = new String[] { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
				"小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪",
				"冬至" };

		int[] sTermInfo = new int[] { 0, 21208, 42467, 63836, 85337, 107014, 128867, 150921, 173149, 195551, 218072,
				240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447, 419210, 440795, 462224, 483532, 504758 };

		int year = Calendar.getInstance().get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();

		cal.clear();
		cal.set(1900, Calendar.JANUARY, 6, 2, 5);

		double num;

		int dt;

		for (int y = 0; y < 10; y++) {
			for (int i = 0; i < 24; i++) {
				num = 525948.76 * (year + y - 1900) + sTermInfo[i];

				// The clone keeps cal at the base moment, so each term is measured from the same
				// start instead of accumulating.
				Calendar cc = (Calendar) cal.clone();
				cc.add(Calendar.MINUTE, (int) num);

				dt = Helper.dateToInteger(cc);
				if (dt < mToday - 30)
					continue;

				String name;
				// The first two entries take the year before year + y in their label: for year
				// 2024 and y 0, entry 0 is labelled 2023, while entry 2 is labelled 2024.
				if (i < 2) {
					name = String.format("%s(%d)", SolarTerm[i], year + y - 1);
				} else {
					name = String.format("%s(%d)", SolarTerm[i], year + y);
				}

				Task t = new Task();

				t.setCategoryId(categoryId);
				t.setInitialDate(dt);
				t.setCurrentDate(dt);
				t.setName(name);
				t.setNotify(0);
				t.setRepeatMode(C.RepeatMode_NotRepeat);
				t.setTurns(0);

				tl.add(t);
			}
		}
	}

	private void addTasks(TaskList tl) {

		DataContext dc = DataContext.getInstance(this);
		dc.taskAddnew(tl);

	}

	private void genCategories(CategoryList cl) {
		Category c;

		c = new Category();
		c.setName("生日");
		c.setCode(C.CategoryCode_ShengRi);
		cl.add(c);

		c = new Category();
		c.setName("纪念日");
		c.setCode(C.CategoryCode_JiNianRi);
		cl.add(c);

		c = new Category();
		c.setName("节日");
		c.setCode(C.CategoryCode_JieRi);
		cl.add(c);

		c = new Category();
		c.setName("节气");
		c.setCode(C.CategoryCode_JieQi);
		cl.add(c);
	}

	private void addCategories(CategoryList cl) {

		DataContext dc = DataContext.getInstance(this);

		dc.categoryAddnew(cl);
	}

	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			setResult(RESULT_OK, null);
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppSettings.load(getApplicationContext());

			// The flag is saved only after the tasks are stored, so a failure before that point
			// leaves it unset and seeding runs again on the next launch.
			if (!AppSettings.getInitialized()) {

				CategoryList cl = new CategoryList();
				TaskList tl = new TaskList();

				genCategories(cl);
				// Categories are stored before the lookups below, so genJieRi and genJieQi get
				// whatever getId returns after categoryAddnew; a null lookup skips that generator.
				addCategories(cl);

				Category c;

				c = cl.findByCode(C.CategoryCode_JieRi);
				if (c != null) {
					genJieRi(tl, c.getId());
				}

				c = cl.findByCode(C.CategoryCode_JieQi);
				if (c != null) {
					genJieQi(tl, c.getId());
				}

				addTasks(tl);

				AppSettings.setInitialized(true);
				AppSettings.save(getApplicationContext());

				AlarmDispatcher.registerOrUpdateAlarm(getApplicationContext());
			}

			// This runs on every launch, seeded or not, before onPostExecute finishes the
			// activity.
			DataContext.getInstance(getApplicationContext()).doCacheData();

			return null;
		}
	}

}
