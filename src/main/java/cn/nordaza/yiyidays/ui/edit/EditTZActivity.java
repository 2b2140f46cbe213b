package cn.nordaza.yiyidays.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.ui.BaseActivity;

/**
 * Checks the reminders of a task: row n (当天, 前1天 … 前5天) is bit n of the mask in "value".
 * The title-bar save hands the new mask back in "value".
 */
public class EditTZActivity extends BaseActivity {

	private ListView mListView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tz);
		setTitleText(R.string.title_edit_tz);
		initTitleBarButtons();

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setAdapter(ArrayAdapter.createFromResource(this, R.array.tz_items,
				android.R.layout.simple_list_item_multiple_choice));
		mListView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		int tz = getIntent().getIntExtra("value", 0);
		for (int i = 0; i < mListView1.getCount(); i++) {
			mListView1.setItemChecked(i, (tz & (1 << i)) > 0);
		}
	}

	@Override
	protected void processTitleBarButtonClick(View v) {
		super.processTitleBarButtonClick(v);
		if (v.getId() == R.id.titleBarButtonSave) {
			int tz = 0;
			for (int i = 0; i < mListView1.getCount(); i++) {
				if (mListView1.isItemChecked(i)) {
					tz |= 1 << i;
				}
			}
			Intent data = new Intent();
			data.putExtra("value", tz);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
