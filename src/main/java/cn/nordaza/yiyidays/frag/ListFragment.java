/*
 * Lists every cached task in one flat list with its name, category, initial date and day offset.
 * The adapter reads the shared cache on each call rather than holding a copy, so its count and
 * rows follow the cache's current task list. No click handling or refresh happens here.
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

import java.util.Calendar;

public class ListFragment extends Fragment {

	private ListView mListView1;
	private XAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {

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

		mAdapter = new XAdapter(getActivity());
		mListView1 = (ListView) getView().findViewById(R.id.listView1);
		mListView1.setAdapter(mAdapter);
	}

	// Adapter
	class XAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		private CachedData mCachedData;

		private int mToday;

		/**
		 * Today's value is taken once when the adapter is built, so offsets are counted from that
		 * day.
		 */
		public XAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mCachedData = DataContext.getInstance(context).getCachedData();

			mToday = DateUtil.dateToInteger(Calendar.getInstance());
		}

		@Override
		public int getCount() {
			// Count and items come straight from the cache's list, so positions match its current
			// order.
			return mCachedData.getTaskList().size();
		}

		@Override
		public Object getItem(int position) {
			return mCachedData.getTaskList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return mCachedData.getTaskList().get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Task t = (Task) getItem(position);

			// Category ids of 0 or below are not looked up and show the uncategorised label.
			Category cat = null;
			if (t.getCategoryId() > 0) {
				cat = mCachedData.findCategoryById(t.getCategoryId());
			}

			View view = convertView;
			ViewHolder vh;
			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_task_1, null);
				vh = new ViewHolder();
				vh.tvName = (TextView) view.findViewById(R.id.textViewName);
				vh.tvCategory = (TextView) view.findViewById(R.id.textViewCategory);
				vh.tvDate = (TextView) view.findViewById(R.id.textViewDate);
				vh.tvDays = (TextView) view.findViewById(R.id.textViewDays);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.tvName.setText(t.getName());
			// Set before the category check, so a recycled view does not keep a previous task's
			// category.
			vh.tvCategory.setText(R.string.lbl_uncategoried);

			if (cat != null) {
				vh.tvCategory.setText(cat.getName());
			}
			vh.tvDate.setText(Helper.descDate(mContext, t.getInitialDate()));

			// Counts from the task's initial date, unlike the home list's current date. Zero or
			// more shows green and below zero shows red; for example -3 is red and 0 is green.
			int days = t.getInitialDate() - mToday;
			vh.tvDays.setText(String.valueOf(days));
			if (days >= 0) {
				vh.tvDays.setTextColor(Color.GREEN);
			} else {
				vh.tvDays.setTextColor(Color.RED);
			}

			return view;
		}
	}

	class ViewHolder {
		public TextView tvName;
		public TextView tvCategory;
		public TextView tvDate;
		public TextView tvDays;
	}

}
