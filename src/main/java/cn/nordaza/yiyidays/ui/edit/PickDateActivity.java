package cn.nordaza.yiyidays.ui.edit;

import android.content.Intent;
import android.os.Bundle;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.common.widgets.CalendarView;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.BaseActivity;

import java.util.Calendar;

/**
 * Picks a date on a month calendar. Extra "value" is the current day number (-1 opens on today);
 * the tapped date goes back as the day number in "value".
 */
public class PickDateActivity extends BaseActivity implements CalendarView.OnSelectedDateChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_date);
		setTitleText(R.string.title_pick_date);
		initTitleBarButtons();

		CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView1);
		int value = getIntent().getIntExtra("value", -1);
		if (value >= 0) {
			calendarView.setSelectedDate(DateUtil.integerToDate(value));
		}
		calendarView.SetOnSelectedDateChangedListener(this);
	}

	@Override
	public void onSelectedDateChanged(CalendarView view, Calendar date) {
		Intent data = new Intent();
		data.putExtra("value", DateUtil.dateToInteger(date).intValue());
		setResult(RESULT_OK, data);
		finish();
	}
}
