/*
 * A month calendar widget: a vertical layout holding a header row with previous and next buttons
 * around a year-month caption, a row of seven column labels, and a seven-column grid of 42 day
 * cells. The shown month lives in mCurrentYear and mCurrentMonth. After each change to them,
 * calcFirstDay recomputes mFirstDate, the Sunday on or before the 1st. The adapter is then told to
 * redraw, and it renders cell n as mFirstDate plus n days. Tapping a cell stores that date as
 * mSelectedDate and reports it to the optional listener.
 */
package cn.nordaza.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.nordaza.common.R;
import cn.nordaza.common.util.ChineseCalendar;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.util.Calendar;

public class CalendarView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public CalendarView(Context context) {
		this(context, null);
	}

	/**
	 * Order matters here: mContext must be set before new XAdapter(), whose field initializers
	 * read it, and calcFirstDay must run before setAdapter because getView reads mFirstDate.
	 */
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		createViewHeader();
		createDaysHeader();
		createDaysGrid();
		mAdapter = new XAdapter();

		mToday = Calendar.getInstance();
		mSelectedDate = Calendar.getInstance();
		mCurrentYear = mSelectedDate.get(Calendar.YEAR);
		mCurrentMonth = mSelectedDate.get(Calendar.MONTH);

		calcFirstDay();
		mDaysGrid.setAdapter(mAdapter);
		mHeaderText.setText(String.format("%04d年%02d月", mCurrentYear, mCurrentMonth + 1));
	}

	/**
	 * Keeps the caller's Calendar object itself as the selection and jumps the view to that date's
	 * month.
	 */
	public void setSelectedDate(Calendar cal) {
		mSelectedDate = cal;
		mCurrentYear = mSelectedDate.get(Calendar.YEAR);
		mCurrentMonth = mSelectedDate.get(Calendar.MONTH);

		calcFirstDay();
		mAdapter.notifyDataSetChanged();
		mHeaderText.setText(String.format("%04d年%02d月", mCurrentYear, mCurrentMonth + 1));
	}

	public void SetOnSelectedDateChangedListener(OnSelectedDateChangedListener listener){
		mOnSelectedDateChangedListener = listener;
	}

	// Moves back to the start of the week containing the first day of the month
	private void calcFirstDay() {
		Calendar cal = Calendar.getInstance();
		cal.set(mCurrentYear, mCurrentMonth, 1);
		// DAY_OF_WEEK counts Sunday as 1, so this subtracts DAY_OF_WEEK - 1 days: if the 1st is a
		// Wednesday (4), it goes back 3 days to the Sunday before.
		cal.add(Calendar.DATE, cal.get(Calendar.DAY_OF_WEEK) * -1 + 1);
		mFirstDate = cal;
	}

	private void createDaysGrid() {
		LinearLayout.LayoutParams llp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDaysGrid = new GridView(mContext);
		// Seven columns make each grid row one week starting on Sunday, matching mFirstDate.
		mDaysGrid.setNumColumns(7);
		mDaysGrid.setVerticalSpacing(0);
		addView(mDaysGrid, llp);
		mDaysGrid.setOnItemClickListener(this);
	}

	private void createDaysHeader() {
		LinearLayout.LayoutParams llp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDaysHeader = new TableRow(mContext);
		TableRow.LayoutParams tlp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(mContext);
			// Labels the seven columns with the digits 0 to 6.
			tv.setText(String.valueOf(i));
			tv.setGravity(Gravity.CENTER);
			mDaysHeader.addView(tv, tlp);
		}

		addView(mDaysHeader, llp);
	}

	private TableRow mDaysHeader;
	private GridView mDaysGrid;
	private LinearLayout mViewHeader;
	private TextView mHeaderText;
	private Button mNextMonthButton;
	private Button mPrevMonthButton;

	private void createViewHeader() {
		LinearLayout.LayoutParams llp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mViewHeader = new LinearLayout(mContext);
		mViewHeader.setOrientation(LinearLayout.HORIZONTAL);
		addView(mViewHeader);

		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPrevMonthButton = new Button(mContext);
		mPrevMonthButton.setTypeface(FontAwesome.getFont(getContext()));
		mPrevMonthButton.setText(FontAwesome.getUnicode("fa-chevron-left"));
		// These ids are what onClick switches on to tell the two buttons apart.
		mPrevMonthButton.setId(_PrevButtonId);
		mViewHeader.addView(mPrevMonthButton, lp);
		
		LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		lp1.gravity = Gravity.CENTER;
		mHeaderText = new TextView(mContext);
		mHeaderText.setGravity(Gravity.CENTER);
		mViewHeader.addView(mHeaderText, lp1);

		LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mNextMonthButton = new Button(mContext);
		mNextMonthButton.setTypeface(FontAwesome.getFont(getContext()));
		mNextMonthButton.setText(FontAwesome.getUnicode("fa-chevron-right"));
		mNextMonthButton.setId(_NextButtonId);
		mViewHeader.addView(mNextMonthButton, lp2);

		mPrevMonthButton.setOnClickListener(this);
		mNextMonthButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A view with any other id leaves the month unchanged, but the grid and caption are still
		// refreshed below.
		switch (v.getId()) {
		case _PrevButtonId:
			// Stepping back from January (0) wraps to December (11) of the previous year.
			mCurrentMonth--;
			if (mCurrentMonth < 0) {
				mCurrentMonth = 11;
				mCurrentYear--;
			}
			break;
		case _NextButtonId:
			mCurrentMonth++;
			if (mCurrentMonth > 11) {
				mCurrentMonth = 0;
				mCurrentYear++;
			}
			break;
		}
		calcFirstDay();
		mAdapter.notifyDataSetChanged();
		mHeaderText.setText(String.format("%04d年%02d月", mCurrentYear,
				mCurrentMonth + 1));
	}

	private Context mContext;
	private XAdapter mAdapter;
	private Calendar mToday;
	private Calendar mFirstDate;
	private Calendar mSelectedDate;
	private int mCurrentYear;
	private int mCurrentMonth;

	/**
	 * Caches a cell's two text views, the day number and the Chinese calendar date, on the
	 * recycled view through setTag so findViewById runs only when a cell is first inflated.
	 */
	class ViewHolder {
		public TextView tv1;
		public TextView tv2;
	}

	class XAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(mContext);
		private Calendar mCal = Calendar.getInstance();
		private ChineseCalendar mCCal = new ChineseCalendar();

		public XAdapter() {
		}

		@Override
		public int getCount() {
			// Six weeks of seven days: the lead-in before the 1st is at most 6 days, and 6 + 31 =
			// 37 fits in 42.
			return 42;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// mCal and mCCal are shared by every call and reset from mFirstDate each time, so the
			// cell date depends only on position; for example, position 10 is mFirstDate plus 10
			// days.
			mCal.setTimeInMillis(mFirstDate.getTimeInMillis());
			mCal.add(Calendar.DATE, position);
			mCCal.setTimeInMillis(mFirstDate.getTimeInMillis());
			mCCal.add(Calendar.DATE, position);

			ViewHolder vh;
			int textcolor1 = Color.BLACK;
			int textcolor2 = Color.GRAY;
			int backcolor = Color.TRANSPARENT;
			View view = convertView;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.gv_item_date, null);
				vh = new ViewHolder();
				vh.tv1 = (TextView) view.findViewById(R.id.textView1);
				vh.tv2 = (TextView) view.findViewById(R.id.textView2);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.tv1.setText(String.format("%02d", mCal.get(Calendar.DATE)));
			vh.tv2.setText(mCCal.getChinese(ChineseCalendar.CHINESE_DATE));
			
			// A selected cell gets a blue background with white text, whether or not it is today.
			// Today unselected gets green with white text. Any other cell gets a transparent
			// background with black and grey text.
			if ((mCal.get(Calendar.YEAR) == mToday.get(Calendar.YEAR))
					&& (mCal.get(Calendar.MONTH) == mToday.get(Calendar.MONTH))
					&& (mCal.get(Calendar.DATE) == mToday.get(Calendar.DATE))) {
				if ((mCal.get(Calendar.YEAR) == mSelectedDate
						.get(Calendar.YEAR))
						&& (mCal.get(Calendar.MONTH) == mSelectedDate
								.get(Calendar.MONTH))
						&& (mCal.get(Calendar.DATE) == mSelectedDate
								.get(Calendar.DATE))) {
					textcolor1 = Color.WHITE;
					textcolor2 = Color.WHITE;
					backcolor = Color.BLUE;
				} else {
					textcolor1 = Color.WHITE;
					textcolor2 = Color.WHITE;
					backcolor = Color.GREEN;
				}
			} else {
				if ((mCal.get(Calendar.YEAR) == mSelectedDate
						.get(Calendar.YEAR))
						&& (mCal.get(Calendar.MONTH) == mSelectedDate
								.get(Calendar.MONTH))
						&& (mCal.get(Calendar.DATE) == mSelectedDate
								.get(Calendar.DATE))) {
					textcolor1 = Color.WHITE;
					textcolor2 = Color.WHITE;
					backcolor = Color.BLUE;
				} else {
					textcolor1 = Color.BLACK;
					textcolor2 = Color.GRAY;
					backcolor = Color.TRANSPARENT;
				}
			}
			view.setBackgroundColor(backcolor);
			vh.tv1.setTextColor(textcolor1);
			vh.tv2.setTextColor(textcolor2);
			// Days from the neighbouring months keep their background but have both texts
			// overridden to light grey.
			if(mCal.get(Calendar.MONTH)!=mCurrentMonth){
				vh.tv1.setTextColor(Color.LTGRAY);
				vh.tv2.setTextColor(Color.LTGRAY);
			}
			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cloning keeps mFirstDate unchanged; the clone becomes both the new selection and the
		// object handed to the listener.
		Calendar cal = (Calendar)mFirstDate.clone();
		cal.add(Calendar.DATE, position);
		mSelectedDate = cal;
		if(mOnSelectedDateChangedListener != null)
			mOnSelectedDateChangedListener.onSelectedDateChanged(this, cal);
	}

	public static interface OnSelectedDateChangedListener{
		public void onSelectedDateChanged(CalendarView view, Calendar date);
	}
	
	private OnSelectedDateChangedListener mOnSelectedDateChangedListener;
	/**
	 * Small fixed ids assigned to the two header buttons in createViewHeader.
	 */
	private static final int _NextButtonId = 2;
	private static final int _PrevButtonId = 1;
}
