/*
 * Shows one task, picked by the long extra id, from DataContext's cached data. The user can edit
 * it, step it to the previous or next turn, toggle its star, delete it or share a JPEG snapshot of
 * its layout. After each change, showDetail re-reads the task from the cache, so the views follow
 * the stored state. Changes put modified=true onto mResultIntent, the intent handed to setResult
 * in onCreate, so the caller can tell whether to refresh.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordaza.common.util.DateUtil;
import cn.nordaza.yiyidays.AlarmHelper;
import cn.nordaza.yiyidays.C;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.Helper;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class ViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for EditActivity; onActivityResult reacts to it only together with RESULT_OK.
	 */
	private static final int ACTION_EDIT = 1;
	
	private Button mButtonEdit, mButtonPrev, mButtonNext, mButtonDelete, mButtonHot;
	private TextView mTextViewName, mTextView2, mTextView3, mTextView4, mTextView5, mTextView6, mTextView7;
	private TextView mTextViewCategoryName;
	
	/**
	 * mToday is an integer date that showDetail subtracts from the task's current date to get the
	 * day count shown.
	 */
	private int mToday, mPastDaysTextColor, mComingDaysTextColor, mTodayDaysTextColor;
	
	private long mId;
	
	private Intent mResultIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getLongExtra("id", 0);
		mToday = DateUtil.dateToInteger(Calendar.getInstance());
		
		// The result is set up front with modified false, so leaving without changes still returns
		// RESULT_OK; later methods put true onto this same intent object.
		mResultIntent = new Intent();
		mResultIntent.putExtra("modified", false);
		setResult(Activity.RESULT_OK, mResultIntent);
		
		setContentView(R.layout.activity_view);
		
		setTitleText(R.string.title_view);
		
		// The tool bar buttons must exist before showDetail runs, because it sets their visibility
		// and text.
		initTitleBarButtons();
		initToolBarButtons();
		
		mTextViewName = (TextView)findViewById(R.id.textViewName);
		mTextView2 = (TextView)findViewById(R.id.textView2);
		mTextView3 = (TextView)findViewById(R.id.textView3);
		mTextView4 = (TextView)findViewById(R.id.textView4);
		mTextView5 = (TextView)findViewById(R.id.textView5);
		mTextView6 = (TextView)findViewById(R.id.textView6);
		mTextView7 = (TextView)findViewById(R.id.textView7);
		mTextViewCategoryName = (TextView)findViewById(R.id.textViewCategoryName);
		
		mPastDaysTextColor = getResources().getColor(R.color.past_days_text_color);
		mComingDaysTextColor = getResources().getColor(R.color.coming_days_text_color);
		mTodayDaysTextColor = getResources().getColor(R.color.today_days_text_color);
		
		showDetail();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled edit or any other request code leaves the views and the modified flag
		// untouched.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == ACTION_EDIT) {
				showDetail();
				mResultIntent.putExtra("modified", true);
			}
		}
	}

	/**
	 * The day count is the current date minus mToday, shown without its sign. The label reads 还有
	 * when the count is zero or more and 已过 when it is negative, and zero, past and coming counts
	 * each get their own color. For example, a current date 3 below mToday shows 已过 and 3 in the
	 * past color. A category id of 0 or less, or a null lookup, leaves 未分类 as the category name.
	 */
	private void showDetail() {
		DataContext dc = DataContext.getInstance(this);
		
		Task t = dc.getCachedData().findTaskById(mId);
		Category cat = null;
		if(t.getCategoryId() > 0) {
			cat = dc.getCachedData().findCategoryById(t.getCategoryId());
		}
		
		int days = t.getCurrentDate() - mToday;
		
		mTextViewName.setText(t.getName());
		
		if(days >= 0) {
			mTextView2.setText("还有");
		}else {
			mTextView2.setText("已过");
		}
		mTextView3.setText(String.valueOf(Math.abs(days)));
		
		if(days == 0) {
			mTextView3.setTextColor(mTodayDaysTextColor);
		}else if(days < 0){
			mTextView3.setTextColor(mPastDaysTextColor);
		}else{
			mTextView3.setTextColor(mComingDaysTextColor);
		}
		
		mTextView4.setText(Helper.descDate(this, t.getCurrentDate()));
		mTextView5.setText("");
		mTextView6.setText("重复：" + Helper.descRepeatMode(this, t.getRepeatMode()));
		mTextView7.setText("提醒：" + Helper.descTZ(this, t.getNotify(), "不提醒"));
		
		mTextViewCategoryName.setText("未分类");
		if(cat != null) {
			mTextViewCategoryName.setText(cat.getName());
		}
		// 不重复的日期项没有上一轮/下一轮
		if(t.getRepeatMode() == C.RepeatMode_NotRepeat) {
			mButtonPrev.setVisibility(View.GONE);
			mButtonNext.setVisibility(View.GONE);
		}else {
			mButtonPrev.setVisibility(View.VISIBLE);
			mButtonNext.setVisibility(View.VISIBLE);
		}
		
		// The star glyph reflects the hot flag; initToolBarButtons starts it hollow.
		if(t.getIsHot()) {
			mButtonHot.setText(FontAwesome.getUnicode("fa-star"));
		}else {
			mButtonHot.setText(FontAwesome.getUnicode("fa-star-o"));
		}
	}
	
	/**
	 * Does nothing when the layout1_major view is absent. The snapshot goes into a folder named
	 * after the package under external storage, and its file name is the current time in
	 * milliseconds plus .jpg. An IOException from saving shows the save-failed toast; any other
	 * exception, from saving or from starting the chooser, shows the share-failed toast.
	 */
	private void doSaveShare() {
		View view = findViewById(R.id.layout1_major);
		
		if(view != null) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	            Toast.makeText(this, "未安装SD卡！", Toast.LENGTH_SHORT).show();
	        }else{
	        	File cacheDir = new File(Environment.getExternalStorageDirectory(), getPackageName() );
	        	
	        	if(!cacheDir.exists()) {
	        		cacheDir.mkdir();
	        	}
	        	File tf = new File(cacheDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
	        	
	        	try{
	        		doSave(view, tf);
	        		
	        		doShare(tf);
	        	}
	        	catch(IOException ioex) {
	        		Toast.makeText(this, "未成功保存图片！", Toast.LENGTH_SHORT).show();
	        	}
	        	catch(Exception ex) {
	        		Toast.makeText(this, "未成功分享图片！", Toast.LENGTH_SHORT).show();
	        	}
	        }
		}
	}
	
	private void doSave(View view, File file) throws IOException {
		// The bitmap takes the view's current size; a zero width or height makes createBitmap
		// throw IllegalArgumentException, which doSaveShare reports as a share failure.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		view.draw(canvas);
		
		// The inner finally closes the stream whether compress succeeds or not, and the outer
		// finally recycles the bitmap after writing, including when an exception is rethrown.
		try {
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		            fos.flush();
				} finally {
		            fos.close();
				}
			}catch(FileNotFoundException fnfe) {
				fnfe.printStackTrace();
				throw fnfe;
			}catch(IOException ioex) {
				ioex.printStackTrace();
				throw ioex;
			}
		}finally{
			bitmap.recycle();
		}
	}
	
	private void doShare(File file) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);        
        // The image goes out as a file URI in EXTRA_STREAM, and the chooser lets the user pick the
        // receiving app.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        sendIntent.setType("image/jpeg");
        
        startActivity(Intent.createChooser(sendIntent, "发送到"));
	}
	
	@Override
	protected void processTitleBarButtonClick(View v) {
		super.processTitleBarButtonClick(v);
		
		if(v.getId() == R.id.titleBarButtonShare) {
			
			doSaveShare();

		}
	}
	
	private void initToolBarButtons() {
		mButtonEdit = (Button)findViewById(R.id.buttonEdit);
		mButtonEdit.setTypeface(FontAwesome.getFont(this));
		mButtonEdit.setText(FontAwesome.getUnicode("fa-edit"));
		mButtonEdit.setOnClickListener(this);	

		mButtonPrev = (Button)findViewById(R.id.buttonPrev);
		mButtonPrev.setTypeface(FontAwesome.getFont(this));
		mButtonPrev.setText(FontAwesome.getUnicode("fa-step-backward"));
		mButtonPrev.setOnClickListener(this);
		
		mButtonNext = (Button)findViewById(R.id.buttonNext);
		mButtonNext.setTypeface(FontAwesome.getFont(this));
		mButtonNext.setText(FontAwesome.getUnicode("fa-step-forward"));
		mButtonNext.setOnClickListener(this);
		
		mButtonDelete = (Button)findViewById(R.id.buttonDelete);
		mButtonDelete.setTypeface(FontAwesome.getFont(this));
		mButtonDelete.setText(FontAwesome.getUnicode("fa-remove"));
		mButtonDelete.setOnClickListener(this);		

		mButtonHot = (Button)findViewById(R.id.buttonHot);
		mButtonHot.setTypeface(FontAwesome.getFont(this));
		mButtonHot.setText(FontAwesome.getUnicode("fa-star-o"));
		mButtonHot.setOnClickListener(this);		
	}
	
	private void startEditActivity() {
		Intent intent = new Intent(this, EditActivity.class);
		
		intent.putExtra("id", mId);
		
		startActivityForResult(intent, ACTION_EDIT);
	}

	/**
	 * Moves a repeating task back one turn. The current date is recomputed from the initial date,
	 * the repeat mode and the new turn count, not from the old current date: turns 2 become 1, and
	 * the date becomes dateMakeTurns(initial, mode, 1). Non-repeating tasks are left as they are,
	 * and the modified flag is not set for them.
	 */
	private void doEdit_PrevTurn() {
		DataContext dc = DataContext.getInstance(this);
		Task t = dc.getCachedData().findTaskById(mId);
		
		if (t.getRepeatMode() != C.RepeatMode_NotRepeat) {
			Task t1 = (Task)t.clone();
			t1.setTurns(t1.getTurns() - 1);
			t1.setCurrentDate(Helper.dateMakeTurns(t1.getInitialDate(), t1.getRepeatMode(), t1.getTurns()));
			dc.taskModify(t1);
			
			mResultIntent.putExtra("modified", true);
		}
	}
	
	/**
	 * Same as doEdit_PrevTurn, but with the turn count plus one.
	 */
	private void doEdit_NextTurn() {
		DataContext dc = DataContext.getInstance(this);
		Task t = dc.getCachedData().findTaskById(mId);
		
		if (t.getRepeatMode() != C.RepeatMode_NotRepeat) {
			Task t1 = (Task)t.clone();
			t1.setTurns(t1.getTurns() + 1);
			t1.setCurrentDate(Helper.dateMakeTurns(t1.getInitialDate(), t1.getRepeatMode(), t1.getTurns()));
			dc.taskModify(t1);
			
			mResultIntent.putExtra("modified", true);
		}
	}
	
	/**
	 * Flips the hot flag on a clone, saves it through taskModify and toasts which way it went;
	 * unlike the turn steps, it always marks the result modified.
	 */
	private void doEdit_ChangeHot() {
		DataContext dc = DataContext.getInstance(this);
		Task t = dc.getCachedData().findTaskById(mId);
		
		Task t1 = (Task)t.clone();
		
		if(!t1.getIsHot()) {
			t1.setIsHot(true);
			dc.taskModify(t1);

			Toast.makeText(this, "已添加星标", Toast.LENGTH_SHORT).show();
		}else {
			t1.setIsHot(false);
			dc.taskModify(t1);

			Toast.makeText(this, "已移除星标", Toast.LENGTH_SHORT).show();
		}
		
		mResultIntent.putExtra("modified", true);
	}
	
	/**
	 * Deletion starts only from the confirm button; the cancel button just dismisses the dialog.
	 */
	private void performDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("提示");
		builder.setMessage("将永久删除此日期项!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteTask(ViewActivity.this).execute();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		// Turn and star actions change the data first and then call showDetail to redraw from the
		// cache. Edits refresh later through onActivityResult, and a delete closes the activity
		// from DeleteTask.
		switch(v.getId()) {
		case R.id.buttonEdit:
			startEditActivity();
			break;
		case R.id.buttonPrev:
			doEdit_PrevTurn();
			showDetail();
			break;
		case R.id.buttonHot:
			doEdit_ChangeHot();
			showDetail();
			break;
		case R.id.buttonNext:
			doEdit_NextTurn();
			showDetail();
			break;
		case R.id.buttonDelete:
			performDelete();
			break;
		}
	}
	
	/**
	 * Deletes mId on a background thread and handles the outcome on the UI thread. An exception
	 * from taskDelete is kept in mException; onPostExecute then toasts its class name and keeps
	 * the activity open. Otherwise onPostExecute refreshes the notification settings, marks the
	 * result modified and finishes.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void>
	{
		private Context mContext;
		
		public DeleteTask(Context context) {
			mContext = context;
		}
		
		private Exception mException = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(mException != null) {
				Toast.makeText(mContext, mException.getClass().getName(), Toast.LENGTH_SHORT).show();
			}else {

				AlarmHelper.updateNotificationSettings(mContext);
				
	    		mResultIntent.putExtra("modified", true);
	    		finish();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataContext dc = DataContext.getInstance(getApplicationContext());
			
			try {
				dc.taskDelete(mId);
			}catch(Exception ex) {
				mException = ex;
			}
			
			return null;
		}
	}

}
