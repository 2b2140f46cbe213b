/*
 * Gives activities a shared title bar: setTitleText writes the title view, and initTitleBarButtons
 * gives each title bar button that is present a FontAwesome icon and routes its clicks through one
 * listener to processTitleBarButtonClick. A subclass calls both after setContentView, since they
 * look views up in the current layout, and overrides processTitleBarButtonClick to handle more
 * buttons.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nordaza.yiyidays.R;

import com.beardedhen.androidbootstrap.FontAwesome;

public class BaseActivity extends Activity {
	
	/**
	 * One shared listener, so a subclass changes click handling by overriding a single method.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			processTitleBarButtonClick(v);
		}
	};
	
	protected void setTitleText(int stringId) {
		setTitleText(getString(stringId));
	}
	
	protected void setTitleText(String text) {
		TextView tv = (TextView) findViewById(R.id.textViewTitle);
		// Layouts without a title view are skipped silently.
		if (tv != null) {
			tv.setText(text);
		}
	}
	
	protected void initTitleBarButtons() {
		Button button = null;
		
		// Each button is optional: a layout that lacks one yields null and that button is skipped,
		// so a layout can carry any subset.
		button = (Button) findViewById(R.id.titleBarButtonSettings);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-gear"));
			button.setOnClickListener(mButtonClickListener);
		}
		
		button = (Button) findViewById(R.id.titleBarButtonDiscover);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-compass"));
			button.setOnClickListener(mButtonClickListener);
		}
		
		button = (Button) findViewById(R.id.titleBarButtonBack);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-arrow-left"));
			button.setOnClickListener(mButtonClickListener);		}
		
		button = (Button) findViewById(R.id.titleBarButtonEdit);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-edit"));
			button.setOnClickListener(mButtonClickListener);
		}
		
		button = (Button) findViewById(R.id.titleBarButtonSave);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-check"));
			button.setOnClickListener(mButtonClickListener);
		}
		
		button = (Button) findViewById(R.id.titleBarButtonAddnew);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-plus"));
			button.setOnClickListener(mButtonClickListener);
		}
		
		button = (Button) findViewById(R.id.titleBarButtonShare);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-share-alt"));
			button.setOnClickListener(mButtonClickListener);
		}
	}
	
	/**
	 * Only the back button has a default action; an override that neither handles it nor calls
	 * super loses the finish.
	 */
	protected void processTitleBarButtonClick(View v) {
		switch (v.getId()) {
		case R.id.titleBarButtonBack:
			finish();
			break;
		}
	}
}
