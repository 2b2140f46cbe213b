/*
 * Shows the repeat modes as a single-choice list built by looping from C.RepeatMode_NotRepeat to
 * C.RepeatMode_RepeatByLunarYear, each row labelled by Helper.descRepeatMode. The incoming mode is
 * used as the row to check, and a tap returns the row position with RESULT_OK.
 */
package cn.nordaza.yiyidays.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.nordaza.yiyidays.C;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the six repeat modes; row n is mode n. The tapped mode goes back in "value".
 */
public class ChooseRepeatModeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText(R.string.title_choose_repeat_mode);
		initTitleBarButtons();

		List<String> modes = new ArrayList<String>();
		// Inclusive at both ends, and rows are added in ascending mode order; onItemClick depends
		// on that order to return a position as a mode.
		for (int mode = C.RepeatMode_NotRepeat; mode <= C.RepeatMode_RepeatByLunarYear; mode++) {
			modes.add(Helper.descRepeatMode(this, mode));
		}
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, modes));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The passed mode is used directly as a row position, which lines up only while the first
		// mode is numbered 0.
		listView.setItemChecked(getIntent().getIntExtra("value", C.RepeatMode_NotRepeat), true);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position goes back unchanged as the chosen mode.
		data.putExtra("value", position);
		setResult(RESULT_OK, data);
		finish();
	}
}
