/*
 * Lists the tasks of one category, picked by the "category" long argument, sorted and shown with a
 * colored day count. The host activity supplies the data through IUser.getData and receives row
 * clicks through IUser.onTaskItemClicked, with the task id as the row id. refresh fetches the list
 * again and notifies the adapter. initData uses mUser without a null check, so the host must
 * implement IUser before onActivityCreated runs; the click handler tolerates its absence.
 */
package cn.nordaza.yiyidays.frag;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.Refreshable;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import java.util.Calendar;
import java.util.Collections;

public class CategorizedListFragment extends Fragment implements Refreshable,
		AdapterView.OnItemClickListener {

	private static final String TAG = "CategorizedListFragment";

	/**
	 * Set only when the host activity implements IUser, and cleared on detach so the activity is
	 * not held afterward.
	 */
	private IUser mUser;
	private XAdapter mAdapter;
	private View mEmpty;
	private ListView mListView1;

	/**
	 * The list object the host returned, sorted in place by initData.
	 */
	private TaskList mTaskList;
	private int mPastDaysTextColor;
	private int mComingDaysTextColor;
	private int mTodayDaysTextColor;

	public interface IUser {
		TaskList getData(long categoryId);

		void onTaskItemClicked(long taskId);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
		if (activity instanceof IUser) {
			mUser = (IUser) activity;
		}
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		mUser = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.fragment_categorized_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		Resources r = getResources();
		// Colors are resolved once here and reused by every row the adapter binds.
		mPastDaysTextColor = r.getColor(R.color.past_days_text_color);
		mComingDaysTextColor = r.getColor(R.color.coming_days_text_color);
		mTodayDaysTextColor = r.getColor(R.color.today_days_text_color);

		initData();

		mAdapter = new XAdapter(getActivity());

		View view = getView();
		mEmpty = view.findViewById(R.id.empty);
		mListView1 = (ListView) view.findViewById(R.id.listView1);
		// The ListView shows mEmpty whenever the adapter count is zero.
		mListView1.setEmptyView(mEmpty);
		mListView1.setOnItemClickListener(this);
		mListView1.setAdapter(mAdapter);
	}

	private void initData() {
		// Arguments must be set; without a "category" key getLong returns 0.
		long categoryId = getArguments().getLong("category");

		mTaskList = mUser.getData(categoryId);
		Collections.sort(mTaskList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mUser != null) {
			// id is getItemId's value, which is the task's own id.
			mUser.onTaskItemClicked(id);
		}
	}

	@Override
	public void refresh() {
		// Needs onActivityCreated to have run first, because that is where mAdapter is created.
		initData();
		mAdapter.notifyDataSetChanged();
	}

	class XAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private int mToday;

		public XAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mToday = DateUtil.dateToInteger(Calendar.getInstance());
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
			return mTaskList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Task t = (Task) getItem(position);
			Category cat = null;
			View view = convertView;
			ViewHolder vh;

			if (view == null) {
				view = mInflater.inflate(R.layout.lv_item_task_3, null);

				vh = new ViewHolder();
				vh.tvName = (TextView) view.findViewById(R.id.textViewName);
				vh.tvCategory = (TextView) view
						.findViewById(R.id.textViewCategory);
				vh.tvDate = (TextView) view.findViewById(R.id.textViewDate);
				vh.tvDays = (TextView) view.findViewById(R.id.textViewDays);

				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.tvName.setText(t.getName());

			// Null checks let the row layout omit the category and date fields without a crash.
			if (vh.tvCategory != null) {
				vh.tvCategory.setText(R.string.lbl_uncategoried);
				if (false) {
					vh.tvCategory.setText(cat.getName());
				}
			}

			if (vh.tvDate != null) {
				vh.tvDate.setText(Helper.descDate(mContext,
						t.getInitialDate()));
			}
			// Counts from the current date, unlike the cards view. An offset of 0 uses the today
			// color, -4 the past color and 2 the coming color.
			int days = t.getCurrentDate() - mToday;
			vh.tvDays.setText(String.valueOf(days));
			if (days == 0) {
				vh.tvDays.setTextColor(mTodayDaysTextColor);
			} else if (days < 0) {
				vh.tvDays.setTextColor(mPastDaysTextColor);
			} else {
				vh.tvDays.setTextColor(mComingDaysTextColor);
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
