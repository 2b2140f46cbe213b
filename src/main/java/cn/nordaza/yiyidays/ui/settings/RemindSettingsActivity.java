package cn.nordaza.yiyidays.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import cn.nordaza.yiyidays.AlarmDispatcher;
import cn.nordaza.yiyidays.AppSettings;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.BaseActivity;

/**
 * Sets the time of day of the daily reminder (AppSettings send-notify-time, minutes after
 * midnight). Save stores it and registers the daily alarm again at that time.
 */
public class RemindSettingsActivity extends BaseActivity {

	private TimePicker mTimePicker1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_settings);
		setTitleText(R.string.title_settings_remind);
		initTitleBarButtons();

		int time = AppSettings.getSendNotifyTime();
		mTimePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		mTimePicker1.setIs24HourView(true);
		mTimePicker1.setCurrentHour(time / 60);
		mTimePicker1.setCurrentMinute(time % 60);
	}

	@Override
	protected void processTitleBarButtonClick(View v) {
		super.processTitleBarButtonClick(v);
		if (v.getId() == R.id.titleBarButtonSave) {
			AppSettings.setSendNotifyTime(mTimePicker1.getCurrentHour() * 60 + mTimePicker1.getCurrentMinute());
			AppSettings.save(this);
			AlarmDispatcher.registerOrUpdateAlarm(this);
			setResult(RESULT_OK);
			finish();
		}
	}
}
