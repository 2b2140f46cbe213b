/*
 * Shows a home list of cached tasks grouped into past, today and upcoming sections, limited to
 * dates within 30 days of today, and hands clicks on task rows to the host activity.
 * updateDataList flattens the groups into one list of row objects (headers, dividers, task rows,
 * placeholder text), and XAdapter passes every ListView query to those rows. Each row subclass
 * picks its own view type and builds or recycles its own view. The fragment shares the inflater,
 * today's value, the text colours and the cache with the rows, so all of them are set in
 * onActivityCreated before the adapter is attached.
 */
package cn.nordaza.yiyidays.frag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.CachedData;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.Refreshable;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class HomeFragment extends Fragment implements Refreshable, OnItemClickListener {

	private static final String TAG = "CategorizedListFragment";

	/**
	 * View type codes returned by the rows; each stays below the 6 from getViewTypeCount, as
	 * ListView requires for type values.
	 */
	private static final int LV_ITEM_TYPE_CONTENT = 1;
	private static final int LV_ITEM_TYPE_SECTION_HEADER = 2;
	private static final int LV_ITEM_TYPE_DIVIDER = 3;
	private static final int LV_ITEM_TYPE_BUTTON = 4;
	private static final int LV_ITEM_TYPE_TEXT = 5;


	/**
	 * Callback the host activity may implement; onItemClick passes it the id of a tapped task row.
	 */
	public static interface IUser {
		public void onTaskItemClicked(long id);
		public TaskList getData(long catId);
	}

	private int mPastDaysTextColor;
	private int mComingDaysTextColor;
	private int mTodayDaysTextColor;

	/**
	 * Today's date as an integer, taken once in onActivityCreated; subtracting it from a task date
	 * gives the signed offset both the grouping and the row colours use.
	 */
	private int mToday;

	private CachedData mCachedData;
	private IUser mUser;

	private ListView mListView1;
	private XAdapter mAdapter;

	private LayoutInflater mInflater;

	/**
	 * Flat row list that the adapter indexes directly; position n in the ListView is element n
	 * here.
	 */
	private ArrayList<ListViewItem> mDataList;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement IUser, mUser stays null and onItemClick does nothing.
		if (activity instanceof IUser) {
			mUser = (IUser) activity;
		}
	}


	@Override
	public void onDetach() {
		// Cleared so a click arriving after detach is not sent to the old activity.
		mUser = null;
		super.onDetach();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPastDaysTextColor = getResources().getColor(R.color.past_days_text_color);
		mComingDaysTextColor = getResources().getColor(R.color.coming_days_text_color);
		mTodayDaysTextColor = getResources().getColor(R.color.today_days_text_color);

		mToday = DateUtil.dateToInteger(Calendar.getInstance());
		mInflater = LayoutInflater.from(getActivity());
		// The cache's task list is read on every updateDataList, so refresh picks up changes made
		// through it.
		mCachedData = DataContext.getInstance(getActivity()).getCachedData();

		mDataList = new ArrayList<ListViewItem>();
		// Runs before the adapter is created so the first layout pass already sees the rows.
		updateDataList();

		mAdapter = new XAdapter(getActivity());
		mListView1 = (ListView) getView().findViewById(R.id.listView1);
		mListView1.setOnItemClickListener(this);
		mListView1.setAdapter(mAdapter);
	}


	@Override
	public void refresh() {
		updateDataList();
		mAdapter.notifyDataSetChanged();
	}


	// Builds the past / today / upcoming sections from tasks within 30 days of today.
	private void updateDataList() {
		// Cleared first so a refresh rebuilds the rows instead of appending to them.
		mDataList.clear();

		// With no tasks at all, the list stays empty: no headers and no placeholders are shown.
		if (mCachedData.getTaskList().size() == 0) return;

		TaskList todayList = new TaskList();
		TaskList upcomingList = new TaskList();
		TaskList pastList = new TaskList();

		for (Task t : mCachedData.getTaskList()) {
			// Example: an offset of 0 goes to today, 5 to upcoming, -30 to past, and 31 or -31
			// matches no branch and is left out.
			int days = t.getCurrentDate() - mToday;
			if (days == 0) {
				todayList.add(t);
			} else if (days > 0 && days <= 30) {
				upcomingList.add(t);
			} else if (days < 0 && days >= -30) {
				pastList.add(t);
			}
		}
		// Each group is ordered by Task's natural ordering, so Task must be Comparable.
		Collections.sort(todayList);
		Collections.sort(upcomingList);
		Collections.sort(pastList);

		// Every section adds a header and a 3-pixel divider, then either a task row plus a 1-pixel
		// divider for each task or one placeholder text row. Example: 2 past, 0 today and 1
		// upcoming task give 4 + 3 + 4 = 11 rows.
		mDataList.add(new SectionHeaderItem("刚刚过去"));
		mDataList.add(new DividerItem(3, 0xffdadada));

		if (pastList.size() > 0) {
			for (Task t : pastList) {
				mDataList.add(new ContentItem(t));
				mDataList.add(new DividerItem(1, Color.LTGRAY));
			}
		} else {
			mDataList.add(new TextItem("无", LV_ITEM_TYPE_TEXT));
		}

		mDataList.add(new SectionHeaderItem("今天"));
		mDataList.add(new DividerItem(3, 0xffdadada));

		if (todayList.size() > 0) {
			for (Task t : todayList) {
				mDataList.add(new ContentItem(t));
				mDataList.add(new DividerItem(1, Color.LTGRAY));
			}
		} else {
			mDataList.add(new TextItem("无", LV_ITEM_TYPE_TEXT));
		}

		mDataList.add(new SectionHeaderItem("即将到来"));
		mDataList.add(new DividerItem(3, 0xffdadada));

		if (upcomingList.size() > 0) {
			for (Task t : upcomingList) {
				mDataList.add(new ContentItem(t));
				mDataList.add(new DividerItem(1, Color.LTGRAY));
			}
		} else {
			mDataList.add(new TextItem("无", LV_ITEM_TYPE_TEXT));
		}

	}


	/**
	 * The id comes from XAdapter.getItemId. Only task rows are enabled, so it is normally a task
	 * id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mUser != null) {
			mUser.onTaskItemClicked(id);
		}
	}


	class XAdapter extends BaseAdapter {

		public XAdapter(Context context) {

		}

		@Override
		public int getItemViewType(int position) {
			return mDataList.get(position).getViewType();
		}

		@Override
		public int getViewTypeCount() {
			// Larger than the highest type code, 5, so every row type gets its own pool of
			// recycled views.
			return 6;
		}

		@Override
		public boolean isEnabled(int position) {
			// Headers, dividers and text rows return false, so they cannot be tapped or selected.
			return mDataList.get(position).isEnabled();
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mDataList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// ListView only passes back a convertView of the same view type, so each row class can
			// reuse a view it inflated itself.
			return mDataList.get(position).getView(convertView);
		}
	}



	/**
	 * Base class for a single flat row. Subclasses give a view type and a view. By default a row
	 * is enabled and has id 0.
	 */
	abstract class ListViewItem {
		public abstract int getViewType();
		public abstract View getView(View convertView);

		public Boolean isEnabled() { return true; }
		public long getId() { return 0; }

		public void onClick() { }
		public Boolean onLongClick() { return false; }
	}


	class SectionHeaderItem extends ListViewItem {

		private String mTitle;

		public SectionHeaderItem(String title) {
			mTitle = title;
		}

		@Override
		public Boolean isEnabled() { return false; }

		@Override
		public int getViewType() {
			return LV_ITEM_TYPE_SECTION_HEADER;
		}

		@Override
		public View getView(View convertView) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_section_header_1, null);
			}

			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			tv1.setText(mTitle);

			return view;
		}

	}


	class DividerItem extends ListViewItem {

		private int mHeight;
		private int mColor;

		public DividerItem(int height, int color) {
			mHeight = height;
			mColor = color;
		}

		@Override
		public Boolean isEnabled() { return false; }

		@Override
		public int getViewType() {
			return LV_ITEM_TYPE_DIVIDER;
		}

		/**
		 * Height is in pixels, and the layout params are replaced on every call, so a recycled
		 * divider takes on this row's height and colour.
		 */
		@Override
		public View getView(View view) {
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_divider, null);
			}

			View v = view.findViewById(R.id.view1);
			LinearLayout.LayoutParams lp =
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, mHeight);
			v.setLayoutParams(lp);
			v.setBackgroundColor(mColor);

			return view;
		}

	}


	class TextItem extends ListViewItem {

		private String mText;
		private int mTextAlignment;

		public TextItem(String text, int textAlignment) {
			mText = text;
			mTextAlignment = textAlignment;
		}

		@Override
		public Boolean isEnabled() { return false; }

		@Override
		public int getViewType() {
			return LV_ITEM_TYPE_TEXT;
		}

		@Override
		public View getView(View convertView) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_text, null);
			}

			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			tv1.setText(mText);

			return view;
		}

	}


	class ButtonItem extends ListViewItem {

		private String mTitle;

		public ButtonItem(String title) {
			mTitle = title;
		}

		@Override
		public Boolean isEnabled() { return true; }

		@Override
		public int getViewType() {
			return LV_ITEM_TYPE_BUTTON;
		}

		@Override
		public View getView(View convertView) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_text, null);
			}

			TextView tv1 = (TextView) view.findViewById(R.id.textView1);
			tv1.setText(mTitle);

			return view;
		}

	}


	/**
	 * Row for one task, with its id taken from the task so that clicks report it.
	 */
	class ContentItem extends ListViewItem {

		private Task mTask;

		public ContentItem(Task t) {
			mTask = t;
		}


		@Override
		public long getId() { return mTask.getId(); }


		@Override
		public int getViewType() {
			return LV_ITEM_TYPE_CONTENT;
		}

		@Override
		public View getView(View convertView) {

			// The ViewHolder stored in the tag saves the findViewById lookups when a view is
			// recycled.
			View view = convertView;
			ViewHolder vh;
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_task_3, null);
				vh = new ViewHolder();
				vh.tvName = (TextView) view.findViewById(R.id.textViewName);
				vh.tvCategory = (TextView) view.findViewById(R.id.textViewCategory);
				vh.tvDate = (TextView) view.findViewById(R.id.textViewDate);
				vh.tvDays = (TextView) view.findViewById(R.id.textViewDays);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.tvName.setText(mTask.getName());

			// Uses the task's current date, the same value updateDataList grouped it by. Zero
			// takes the today colour, negatives the past colour, positives the coming colour.
			int days = mTask.getCurrentDate() - mToday;
			vh.tvDays.setText(String.valueOf(days));

			if (days == 0) {
				vh.tvDays.setTextColor(mTodayDaysTextColor);
			} else if (days < 0) {
				vh.tvDays.setTextColor(mPastDaysTextColor);
			} else {
				vh.tvDays.setTextColor(mComingDaysTextColor);
			}

			// Category and date views are null-checked, so the row still fills in when the layout
			// lacks them.
			if (vh.tvCategory != null) {
				Category cat = null;
				if (mTask.getCategoryId() > 0 ) {
					cat = mCachedData.findCategoryById(mTask.getCategoryId());
				}
				// The fallback label is set first, so a recycled view never keeps an earlier
				// task's category. Category ids of 0 or below skip the lookup.
				vh.tvCategory.setText(R.string.lbl_uncategoried);

				if (cat != null) {
					vh.tvCategory.setText(cat.getName());
				}
			}
			if (vh.tvDate != null) {
				vh.tvDate.setText(Helper.descDate(getActivity(), mTask.getCurrentDate()));
			}

			return view;
		}

	}



	/**
	 * Caches the four text views of a task row in the view's tag.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvCategory;
		public TextView tvDate;
		public TextView tvDays;
	}

}
