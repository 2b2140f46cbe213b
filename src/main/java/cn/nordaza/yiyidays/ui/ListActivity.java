/*
 * Shows the tasks that should be notified on one integer date, taken from the "date" intent extra,
 * where a missing extra means today. The task data comes from the shared cache held by
 * DataContext. When that cache is still null, SplashActivity is started for a result, and the list
 * is built only after it returns RESULT_OK; otherwise the list is built at once. initData filters
 * the cached tasks into mTaskList, and the inner adapter reads that same list for its count,
 * items, ids and rows.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.CachedData;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.Calendar;

public class ListActivity extends BaseActivity {

	// 操作常量
	// ------------------------------------------------------------------------
	private static final int ACTION_INIT = 1;
	private static final int ACTION_VIEW = 3;

	// UI 变量
	// ------------------------------------------------------------------------
	private ListView mListView1;
	private XAdapter mAdapter;

	// 业务变量
	// ------------------------------------------------------------------------
	private TaskList mTaskList;
	/**
	 * Assigned only after the cache is known to be non-null, either in onCreate or on ACTION_INIT;
	 * initData and getView dereference it, so neither may run before then.
	 */
	private CachedData mCachedData;

	// 保存启动此 Activity 的页面传递过来的日期，此处存的是整型的日期
	private int mSendDate;

	// 保存今天的整型日期
	private int mToday;

	// 生命周期、菜单
	// ------------------------------------------------------------------------
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText(R.string.title_view);
		initTitleBarButtons();

		mListView1 = (ListView) findViewById(R.id.listView1);

		// 先把 mToday 变量初始化好
		mToday = DateUtil.dateToInteger(Calendar.getInstance());

		// 本日期，有可能与今天的日期一致，也可能不一致，要做个区分
		mSendDate = this.getIntent().getIntExtra("date", 0);
		// getIntExtra returns the supplied default 0 when no "date" extra exists, so an absent
		// extra and an explicit 0 both mean today.
		if (mSendDate == 0)
		{
			// 如果没传，为 0 的话，那么就是今天
			mSendDate = mToday;
		}

		// 根据传进来的日期设置标题
		if (mSendDate == mToday) {
			setTitleText("日期提醒（今天发出）");
		} else {
			Calendar cal = Helper.integerToDate(mSendDate);
			setTitleText("日期提醒（" + Helper.descDateSimple(this, cal)
					+ "发出）");
		}

		// Created in every path so that initData can always fill it, whichever branch below ends
		// up running it.
		mTaskList = new TaskList();

		// 缓存中没有数据时，先启动 SplashActivity 加载，再回来做列表
		if (DataContext.getInstance(this).getCachedData() == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			// No adapter is set in this branch; if the splash screen ends with any result other
			// than RESULT_OK, the list view stays empty.
			this.startActivityForResult(intent, ACTION_INIT);
		} else {
			mCachedData = DataContext.getInstance(this).getCachedData();
			this.initData();

			mAdapter = new ListActivity.XAdapter(this);
			mListView1.setAdapter(mAdapter);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTION_INIT:
				mCachedData = DataContext.getInstance(this).getCachedData();
				this.initData();

				mAdapter = new ListActivity.XAdapter(this);
				mListView1.setAdapter(mAdapter);

				break;
			default:
				break;
			}
		}
	}

	// 业务逻辑
	// ------------------------------------------------------------------------
	// 在作为视图显示时，此列表应该被初始化
	private void initData() {

		// Clearing first keeps repeated calls from appending duplicate tasks.
		mTaskList.clear();

		for (Task t : mCachedData.getTaskList()) {
			// 只保留需要在该日期提醒的任务
			if (t.shouldNotifyOnDate(mSendDate)) {
				mTaskList.add(t);
			}
		}
	}

	// 内部类
	// ------------------------------------------------------------------------
	class XAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public XAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Task t = mTaskList.get(position);
			return t.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			Task t = (Task) getItem(position);
			Category cat = null;
			// Ids of 0 or below skip the lookup; a null lookup result also falls through to the
			// uncategorized label below.
			if (t.getCategoryId() > 0) {
				cat = mCachedData.findCategoryById(t.getCategoryId());
			}

			// View holder
			ViewHolder vh;

			if (convertView == null) {

				view = mInflater.inflate(R.layout.lv_item_task_1, null);

				vh = new ViewHolder();
				vh.tvName = (TextView) view
						.findViewById(R.id.textViewName);
				vh.tvCategory = (TextView) view
						.findViewById(R.id.textViewCategory);
				vh.tvDate = (TextView) view.findViewById(R.id.textViewDate);
				vh.tvDays = (TextView) view.findViewById(R.id.textViewDays);
				// The holder rides on the view's tag, so recycled rows reuse the looked-up
				// TextViews instead of searching again.
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}

			vh.tvName.setText(t.getName());
			// The default label is reset on every bind because a recycled row may still show the
			// previous task's category.
			vh.tvCategory.setText(R.string.lbl_uncategoried);
			if (cat != null) {
				vh.tvCategory.setText(cat.getName());
			}
			vh.tvDate.setText(Helper.descDate(mContext, t.getInitialDate()));
			// Raw difference of the two integer dates: an initial date 5 above mToday shows "5" in
			// green, and one 3 below shows "-3" in red.
			int days = t.getInitialDate() - mToday;
			vh.tvDays.setText(String.valueOf(days));

			// 天数为负显示红色，否则显示绿色
			if (days >= 0) {
				vh.tvDays.setTextColor(Color.GREEN);
			} else {
				vh.tvDays.setTextColor(Color.RED);
			}

			return view;
		}
	}

	/**
	 * Caches the four row TextViews that getView fills on each bind.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvCategory;
		public TextView tvDate;
		public TextView tvDays;
	}
}
