/*
 * Shows one discovered task from the extras DiscoverActivity sends: its name, category, date and
 * distance of that date from today, with buttons to add the task through EditActivity or to share
 * the detail view. initToolBarButtons must run before showDetail, which dereferences the add
 * button to enable or disable it.
 */
package cn.nordaza.yiyidays.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.util.Calendar;

public class DiscoverViewActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTextViewName;
	private TextView mTextView2;
	private TextView mTextView3;
	private TextView mTextView4;
	private TextView mTextView5;
	private TextView mTextView6;
	private TextView mTextView7;
	private TextView mTextViewCategoryName;
	private Button mButtonAddnew;
	private Button mButtonShare;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discover_view);
		setTitleText(R.string.title_view);
		initTitleBarButtons();
		initToolBarButtons();
		
		mTextViewName = (TextView) findViewById(R.id.textViewName);
		mTextView2 = (TextView) findViewById(R.id.textView2);
		mTextView3 = (TextView) findViewById(R.id.textView3);
		mTextView4 = (TextView) findViewById(R.id.textView4);
		mTextView5 = (TextView) findViewById(R.id.textView5);
		mTextView6 = (TextView) findViewById(R.id.textView6);
		mTextView7 = (TextView) findViewById(R.id.textView7);
		mTextViewCategoryName = (TextView) findViewById(R.id.textViewCategoryName);
		
		showDetail();
	}

	@SuppressWarnings("unused")
	private void showDetail() {
		// reset all
		mButtonAddnew.setEnabled(false);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The add button is enabled only once extras exist, so startAddnewActivity always
				// has extras to forward.
				mButtonAddnew.setEnabled(true);
				int today = DateUtil.dateToInteger(Calendar.getInstance());
				String name = bundle.getString("name");
				String categoryName = bundle.getString("category-name");
				// Defaults are date -1 and repeat mode 0 when a key is absent.
				int date = bundle.getInt("date", -1);
				int repeatMode = bundle.getInt("repeat-mode", 0);
				// Example with today 15: date 20 gives -5, so the first label and 5 are shown;
				// date 10 gives 5, so the second label and 5 are shown.
				int days = today - date;
				mTextViewName.setText(name);
				if (days <= 0) {
					mTextView2.setText("还有");
				}
				else {
					mTextView2.setText("已过");
				}
				mTextView3.setText("" + Math.abs(days));
				mTextView4.setText(Helper.descDate(this, date));
				mTextView5.setText("");
				mTextView6.setText("");
				mTextView7.setText("");
				mTextViewCategoryName.setText(categoryName);
			}
		}
	}
	
	private void initToolBarButtons() {
		// Both toolbar buttons are looked up without a null check, so the layout must contain
		// both.
		mButtonAddnew = (Button) findViewById(R.id.buttonAddnew);
		mButtonAddnew.setTypeface(FontAwesome.getFont(this));
		mButtonAddnew.setText(FontAwesome.getUnicode("fa-plus"));
		mButtonAddnew.setOnClickListener(this);

		mButtonShare = (Button) findViewById(R.id.buttonShare);
		mButtonShare.setTypeface(FontAwesome.getFont(this));
		mButtonShare.setText(FontAwesome.getUnicode("fa-share-alt"));
		mButtonShare.setOnClickListener(this);
	}
	
	private void startAddnewActivity() {
		Intent intent = new Intent(this, EditActivity.class);
		// Passes the received extras on unchanged, so EditActivity gets the same keys this
		// activity read.
		intent.putExtras(getIntent().getExtras());
		startActivity(intent);		
	}
	
	private void doShare() {
		// Shares the layout1 container; if the layout has none, nothing happens.
		View view = findViewById(R.id.layout1);
		if (view != null) {
			Helper.doSaveAndShareView(this, view);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both toolbar buttons use this activity as their listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.buttonAddnew:
			startAddnewActivity();
			break;
		case R.id.buttonShare:
			doShare();
			break;
		}
	}
}
