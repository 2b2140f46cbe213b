/*
 * Builds two lists in onCreate: row labels for the adapter, and mIdList holding the id of each
 * row. Because both are filled in the same order, a row position maps straight to its category id.
 * The id passed in picks the checked row, and a tap finishes with RESULT_OK.
 */
package cn.nordaza.yiyidays.ui.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists 未分类 (id 0) and the cached categories. The tapped category's id goes back in "value".
 */
public class ChooseCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Index n holds the id of row n, so this list and the adapter's names must always be filled
	 * together and in the same order.
	 */
	private List<Long> mIdList = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitleText(R.string.title_choose_category);
		initTitleBarButtons();

		List<String> names = new ArrayList<String>();
		names.add(getString(R.string.lbl_uncategoried));
		// The no-category row takes position 0 with id 0, which is also the id assumed when the
		// caller passes no "value".
		mIdList.add(0L);
		for (Category c : DataContext.getInstance(this).getCachedData().getCategoryList()) {
			names.add(c.getName());
			mIdList.add(c.getId());
		}
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// indexOf turns the passed id into its row position; an id missing from the list yields -1
		// here.
		listView.setItemChecked(mIdList.indexOf(getIntent().getLongExtra("value", 0)), true);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position indexes mIdList directly, which holds only while mIdList and the adapter
		// rows stay in step.
		data.putExtra("value", mIdList.get(position).longValue());
		setResult(RESULT_OK, data);
		finish();
	}
}
