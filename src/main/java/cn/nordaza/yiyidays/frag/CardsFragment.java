/*
 * Shows every cached task as a swipeable card in a ViewPager, or a text view in its place when the
 * cache held no tasks at view creation. XAdapter reads the DataContext cached task list on every
 * call, so page count and contents follow that shared list. A RESULT_OK activity result triggers
 * notifyDataSetChanged, and getItemPosition returns POSITION_NONE so every page is rebuilt. Pages
 * removed by destroyItem go into a pool that instantiateItem reuses before inflating new ones.
 */
package cn.nordaza.yiyidays.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.CachedData;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;

import java.util.ArrayList;
import java.util.Calendar;

public class CardsFragment extends Fragment {
	private ViewPager mViewPager1;
	private TextView mTextView1;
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
		return inflater.inflate(R.layout.fragment_cards, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		mViewPager1 = (ViewPager) view.findViewById(R.id.viewPager);
		mTextView1 = (TextView) view.findViewById(R.id.textView1);
		
		// Requires the DataContext cache to be filled before this runs; a null cache throws here.
		if (DataContext.getInstance(getActivity()).getCachedData()
				.getTaskList().size() > 0) {
			mViewPager1.setVisibility(View.VISIBLE);
			mTextView1.setVisibility(View.GONE);

			mAdapter = new XAdapter(getActivity());
			mViewPager1.setAdapter(mAdapter);
		} else {
			mViewPager1.setVisibility(View.GONE);
			mTextView1.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without tasks at creation there is no adapter to notify.
		if (resultCode == Activity.RESULT_OK && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class XAdapter extends PagerAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private CachedData mCachedData;
		/**
		 * mViewList2 is the pool of detached card views waiting for reuse.
		 */
		private ArrayList<View> mViewList1;
		private ArrayList<View> mViewList2;
		/**
		 * Fixed when the adapter is built, so day counts are measured from that date.
		 */
		private int mToday;

		public XAdapter(Context context) {
			mContext = context;
			mCachedData = DataContext.getInstance(context).getCachedData();
			mViewList1 = new ArrayList<View>();
			mViewList2 = new ArrayList<View>();
			mInflater = LayoutInflater.from(context);
			mToday = DateUtil.dateToInteger(Calendar.getInstance());
		}

		@Override
		public int getCount() {
			// Logs the task count each time the pager asks for it.
			Log.i("Homefragment",
					String.valueOf(mCachedData.getTaskList().size()));
			return mCachedData.getTaskList().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is rebuilt on notifyDataSetChanged, so edited tasks show their new data.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is pooled before it leaves the container, so the next instantiateItem can
			// reuse it with its ViewHolder tag.
			mViewList2.add((View) object);
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Task t = mCachedData.getTaskList().get(position);
			Category cat = null;
			View view = null;
			ViewHolder vh;
			
			// A category id of zero or below skips the lookup and leaves the uncategorized label.
			if (t.getCategoryId() > 0) {
				cat = mCachedData.findCategoryById(t.getCategoryId());
			}

			// Counts from the task's initial date. Initial date mToday+5 shows "距离, name, 5, 天",
			// while mToday-3 shows "name, 已过, 3, 天".
			int days = t.getInitialDate() - mToday;

			if (mViewList2.size() == 0) {
				view = mInflater.inflate(R.layout.vp_item_card, null);

				vh = new ViewHolder();
				vh.tv1 = (TextView) view.findViewById(R.id.textView1);
				vh.tv2 = (TextView) view.findViewById(R.id.textView2);
				vh.tv3 = (TextView) view.findViewById(R.id.textView3);
				vh.tv4 = (TextView) view.findViewById(R.id.textView4);
				vh.tv5 = (TextView) view.findViewById(R.id.textView5);
				vh.tv6 = (TextView) view.findViewById(R.id.textView6);
				view.setTag(vh);
			} else {
				// Takes the oldest pooled view; its holder still points at that view's six text
				// fields.
				view = mViewList2.remove(0);
				vh = (ViewHolder) view.getTag();
			}

			if (days >= 0) {
				vh.tv1.setText("距离");
				vh.tv2.setText(t.getName());
			} else {
				vh.tv1.setText(t.getName());
				vh.tv2.setText("已过");
			}

			vh.tv3.setText(String.valueOf(Math.abs(days)));
			vh.tv4.setText("天");
			vh.tv5.setText(Helper.descDate(mContext, t.getInitialDate()));
			// Reset first so a recycled card never keeps the previous task's category name.
			vh.tv6.setText(R.string.lbl_uncategoried);
			if (cat != null) {
				vh.tv6.setText(cat.getName());
			}

			container.addView(view);
			return view;
		}
	}

	/**
	 * Caches the card's six text views in the view tag so reuse skips findViewById.
	 */
	class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
	}
}
