/*
 * Edits one task. onCreate builds the working Task from the launching intent. That is either the
 * clone() result of a cached task found by the "id" extra, or a new task seeded from the name,
 * date and repeat-mode extras. It then fills the name field and a four-row list. Each row is
 * tagged with an action constant; tapping a row starts a chooser activity with that constant as
 * request code, and onActivityResult writes the returned "value" into the task, rebuilds that
 * row's text and redraws the list. The title-bar save button checks name and date and hands the
 * task to SaveTask, which stores it, updates notification settings and returns the task id to the
 * caller.
 */
package cn.nordaza.yiyidays.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordaza.yiyidays.AlarmHelper;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.ui.edit.ChooseCategoryActivity;
import cn.nordaza.yiyidays.ui.edit.ChooseRepeatModeActivity;
import cn.nordaza.yiyidays.ui.edit.EditTZActivity;
import cn.nordaza.yiyidays.ui.edit.PickDateActivity;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Each action constant is used three ways: as a request code for startActivityForResult, as a
     * key into mMap1, and as an element of mDataList. Only date, repeat mode, notify and category
     * appear as rows.
     */
    private static final int ActionCategory = 1;
    private static final int ActionDesc = 2;
    private static final int ActionTags = 3;
    private static final int ActionDate = 4;
    private static final int ActionTime = 5;
    private static final int ActionRepeatMode = 6;
    private static final int ActionTZ = 7;
    private static final int ActionTX = 8;
    
	private EditText mEditText1;
	private ListView mListView1;
	private XAdapter mAdapter;
	
	/**
	 * The task being edited; it is only written to the data store by SaveTask or onClick.
	 */
	private Task mTask;
	
	/**
	 * Row order for the list; each element is an action constant, and the adapter returns it as
	 * the item.
	 */
	private List<Integer> mDataList = new ArrayList<Integer>();
	
    /**
     * Display data per action. initData creates the entries once; updateContent rewrites only
     * their content text.
     */
    private Map<Integer, ListViewItem> mMap1 = new HashMap<Integer, ListViewItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent != null) {
        	// A missing extra also yields 0, and id 0 means a task that has not been stored, as
        	// the checks in onCreate and SaveTask also assume.
        	long id = intent.getLongExtra("id", 0);
        	if (id != 0) {
        		// If the id is not in the cache, mTask stays null and the blank task below is
        		// used.
        		Task task = DataContext.getInstance(this).getCachedData().findTaskById(id);
        		if (task != null) {
        			mTask = (Task)task.clone();
        		}
        	}
        	else {
        		Bundle bundle = intent.getExtras();
        		if (bundle != null) {
        			mTask = new Task();
        			mTask.setName(bundle.getString("name"));
        			// A missing "date" extra gives -1 for both initial and current date, which
        			// doSave later rejects as no date chosen.
        			mTask.setInitialDate(bundle.getInt("date", -1));
        			mTask.setCurrentDate(bundle.getInt("date", -1));
        			mTask.setRepeatMode(bundle.getInt("repeat-mode", 0));
            	}
        	}
        }
        // Reached with no intent, an unknown id, or an intent with no extras.
        if (mTask == null) {
			mTask = new Task();
    	}
        
        setContentView(R.layout.activity_edit);
        
        if (mTask.getId() == 0) {
        	setTitleText(R.string.title_addnew);
        }
        else {
            setTitleText(R.string.title_modify);
        }
        initTitleBarButtons();
        
        mEditText1 = (EditText)findViewById(R.id.editText1);
        mListView1 = (ListView)findViewById(R.id.listView1);
        
        // initData must come first, because updateContent only writes to rows that already exist
        // in mMap1.
        initData();
        updateContents();
        
        // mDataList must be filled before the adapter is attached, since getCount and getView read
        // it.
        pickData();
        
        mAdapter = new XAdapter(this);
        mListView1.setAdapter(mAdapter);
        mListView1.setOnItemClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// A cancelled chooser leaves the task unchanged. The request code is the action constant
    	// passed in onItemClick, so it selects which field receives "value".
    	if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case ActionCategory:
        		mTask.setCategoryId(data.getLongExtra("value", 0));
        		break;
        	case ActionRepeatMode:
        		mTask.setRepeatMode(data.getIntExtra("value", 0));
        		// A new repeat mode restarts the turns from the initial date.
        		mTask.setCurrentDate(mTask.getInitialDate());
        		mTask.setTurns(0);
        		break;
        	case ActionTZ:
        		mTask.setNotify(data.getIntExtra("value", 0));
        		break;
        	// A new date resets both initial and current date and the turn count; a missing extra
        	// stores -1.
        	case ActionDate:
        		mTask.setInitialDate(data.getIntExtra("value", -1));
        		mTask.setCurrentDate(data.getIntExtra("value", -1));
        		mTask.setTurns(0);
        		break;
        	}
    		// Only the row for this request code is recomputed, then the order is rebuilt and the
    		// adapter notified so getView reads the new content.
    		updateContent(requestCode);
    		pickData();
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Fixed order: date, repeat mode, notify, category. ActionDesc has an entry in mMap1 but is
     * never listed here, so it is not shown.
     */
    private void pickData() {
    	mDataList.clear();
    	mDataList.add(ActionDate);
    	mDataList.add(ActionRepeatMode);
    	mDataList.add(ActionTZ);
    	mDataList.add(ActionCategory);
    }
    
    /**
     * Icon strings are FontAwesome keys passed to setIcon in getView; content starts null until
     * updateContents fills it.
     */
    private void initData() {
    	String s = getString(R.string.lbl_category);
    	ListViewItem lvi;
    	
    	lvi = new ListViewItem("fa-folder-o", s, null, null);
    	mMap1.put(ActionCategory, lvi);
    	
    	s = getString(R.string.lbl_desc);
    	lvi = new ListViewItem("fa-list", s, null, null);
    	mMap1.put(ActionDesc, lvi);
    	
    	s = getString(R.string.lbl_date);
    	lvi = new ListViewItem("fa-calendar", s, null, null);
    	mMap1.put(ActionDate, lvi);
    	
    	s = getString(R.string.lbl_tz);
    	lvi = new ListViewItem("fa-comment-o", s, null, null);
    	mMap1.put(ActionTZ, lvi);
    	
    	s = getString(R.string.lbl_repeat);
    	lvi = new ListViewItem("fa-repeat", s, null, null);
    	mMap1.put(ActionRepeatMode, lvi);
    }
    
    private void updateContents() {
    	// ActionTime and ActionTX have no entry in mMap1, so those calls return without effect;
    	// ActionDesc keeps its null content.
    	updateContent(ActionCategory);
        
        updateContent(ActionDate);
        updateContent(ActionTime);
        
        updateContent(ActionRepeatMode);
        updateContent(ActionTZ);
        
        updateContent(ActionTX);
        
        mEditText1.setText(mTask.getName());
    }
    
    private void updateContent(int action) {
        ListViewItem lvi;
        String content;
        
        // Content starts from the row's current text, so an action with no case below, such as
        // ActionTime, keeps what it had.
        lvi = mMap1.get(action);
        if (lvi != null) {
        	content = lvi.getContent();
        	switch (action) {
        	case ActionCategory:
        		Category cat = DataContext.getInstance(this).getCachedData().findCategoryById(mTask.getCategoryId());
        		// A category id not found in the cache shows the uncategorised label instead of a
        		// name.
        		if (cat == null) {
        			content = getString(R.string.lbl_uncategoried);
        		}
        		else {
                    content = cat.getName();
        		}
        		break;
        	case ActionDate:
        		// Dates of 0 or less show as empty text; for example, a new task with date -1 gets
        		// a blank date row.
        		if (mTask.getInitialDate() > 0) {
            		content = Helper.descDate(this, mTask.getInitialDate());
        		}
        		else {
        			content = "";
        		}
        		break;
        	case ActionTime:
        		break;
        	case ActionTZ:
        		content = Helper.descTZ(this, mTask.getNotify());
        		break;
        	case ActionRepeatMode:
        		content = Helper.descRepeatMode(this, mTask.getRepeatMode());
        		break;
        	}
    		lvi.setContent(content);
        }
    }
    
    private void doSave() {
    	String name = mEditText1.getText().toString();
    	// Checks run in order: an empty name shows a toast and stops; a negative date shows a
    	// toast and stops; otherwise the save runs in the background.
    	if (name.length() == 0) {
    		Toast.makeText(this, "未输入名称！", Toast.LENGTH_SHORT).show();
    	}
    	else {
    		mTask.setName(name);
    		
    		// Only a negative date counts as not chosen; 0 passes here even though updateContent
    		// shows it as blank.
    		if (mTask.getInitialDate() < 0) {
    			Toast.makeText(this, "未选择日期！", Toast.LENGTH_SHORT).show();
    		}
    		else {
        		SaveTask t = new SaveTask();
        		t.execute();
    		}
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Stores the typed name, adds the task through DataContext on the calling thread, and
		// returns its id with RESULT_OK.
		mTask.setName(mEditText1.getText().toString());
		DataContext.getInstance(this).taskAddnew(mTask);
		
		Intent intent = new Intent();
		intent.putExtra("id", mTask.getId());
        setResult(RESULT_OK, intent);
        finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		// Adapter items are the action constants, so the tapped row maps straight to a request
		// code.
		int action = (Integer)parent.getAdapter().getItem(position);
		switch (action) {
		case ActionCategory:
			intent = new Intent(this, ChooseCategoryActivity.class);
			intent.putExtra("value", mTask.getCategoryId());
			break;
		case ActionTZ:
			intent = new Intent(this, EditTZActivity.class);
			intent.putExtra("value", mTask.getNotify());
			break;
		case ActionDate:
			intent = new Intent(this, PickDateActivity.class);
			intent.putExtra("value", mTask.getInitialDate());
			break;
		case ActionRepeatMode:
			intent = new Intent(this, ChooseRepeatModeActivity.class);
			intent.putExtra("value", mTask.getRepeatMode());
			break;
		}
		if (intent != null) {
			// The current value goes out under "value" so the chooser can preselect it;
			// onActivityResult reads the answer under the same key.
			startActivityForResult(intent, action);
		}
	}
	
    @Override
    protected void processTitleBarButtonClick(View v) {
    	super.processTitleBarButtonClick(v);
        // The base class handles its own buttons first; only the save button is handled here.
        if (v.getId() == R.id.titleBarButtonSave) {
        	doSave();
        }
    }
    
    /**
     * Stores mTask off the UI thread. Any exception is kept in mException, because doInBackground
     * may not touch views, and is reported in onPostExecute, which runs on the UI thread.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
    	private Exception mException = null;
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
	        DataContext dc = DataContext.getInstance(EditActivity.this.getApplicationContext());
	        try {
        		// Id 0 selects an add, any other id a modify; onPostExecute then returns whatever
        		// id mTask holds after the call.
        		if (mTask.getId() == 0) {
        	        dc.taskAddnew(mTask);
        		}
        		else {
        	        dc.taskModify(mTask);
        		}
	        }
	        catch (Exception ex) {
	        	mException = ex;
	        }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mException != null) {
				// Only the exception's class name is shown, and the activity stays open so the
				// user can try again.
				Toast.makeText(EditActivity.this, mException.getClass().getName(), Toast.LENGTH_SHORT).show();
			}
			else {
				// Notification settings are recomputed after every successful save, before the
				// result is returned.
				AlarmHelper.updateNotificationSettings(EditActivity.this.getApplicationContext());
				
				Intent intent = new Intent();
				intent.putExtra("id", mTask.getId());
		        setResult(RESULT_OK, intent);
		        finish();
			}
		}
    }
    
    class XAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public XAdapter(Context context) {  
            mInflater = LayoutInflater.from(context);
        }

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable ids, so the position serves as id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            int action = mDataList.get(position);
            ListViewItem lvi = mMap1.get(action);
            View view = convertView;
            // Recycled row views are reused; all three fields are set below, so no old text
            // remains.
            if (view == null) {
            	view = mInflater.inflate(R.layout.lv_item_edit, null);
            }
            FontAwesomeText t0 = (FontAwesomeText)view.findViewById(R.id.textView0);
            TextView t1 = (TextView)view.findViewById(R.id.textView1);
            TextView t2 = (TextView)view.findViewById(R.id.textView2);
            t0.setIcon(lvi.getIcon());
            t1.setText(lvi.getTitle());
            t2.setText(lvi.getContent());
            return view;
		}

    }
    
    /**
     * Display data for one row: a FontAwesome icon key, a title, and the content text shown under
     * it.
     */
    class ListViewItem {
        private String mIcon;
        private String mName;
        private String mValue;
        private Class<?> cls;
        private int mRequestCode;
        
        public ListViewItem() {
        }
        
        public ListViewItem(String icon, String title, String content, Class<?> cls) {
            mIcon = icon;
        	mName = title;
        	mValue = content;
        	this.cls = cls;
        }
        
        public String getIcon() {
        	return mIcon;
        }
        
        public void setIcon(String icon) {
        	mIcon = icon;
        }
        
        public String getTitle() {
        	return mName;
        }
        
        public void setTitle(String title) {
        	mName = title;
        }
        
        public String getContent() {
            return mValue;
        }
        
        public void setContent(String content) {
        	mValue = content;
        }
        
        public int getRequestCode() {
        	return mRequestCode;
        }
        
        public void setRequestCode(int requestCode) {
        	mRequestCode = requestCode;
        }

		public Class<?> getCls() {
			return cls;
		}

		public void setCls(Class<?> cls) {
			this.cls = cls;
		}
    }
}
