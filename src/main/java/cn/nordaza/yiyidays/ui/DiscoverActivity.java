/*
 * Shows downloaded tasks in swipeable pages: a background load fetches categories and tasks from
 * WebService, then builds one page per category, led by a page for hot tasks. Each page is a
 * CategorizedListFragment given a category id, and it calls back through the IUser methods getData
 * and onTaskItemClicked, which read the activity's shared lists. Tapping a task opens
 * DiscoverViewActivity with the task's details as extras.
 */
package cn.nordaza.yiyidays.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.WebService;
import cn.nordaza.yiyidays.frag.CategorizedListFragment;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.CategoryList;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.util.ArrayList;
import java.util.List;

public class DiscoverActivity extends FragmentActivity implements CategorizedListFragment.IUser {
	private View mLayout1;
	private View mLayout2;
	private ViewPager mViewPager1;
	private CategoryList mCategoryList;
	private TaskList mTaskList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The lists are created before the load starts because the background task fills them in
		// place.
		mCategoryList = new CategoryList();
		mTaskList = new TaskList();
		setContentView(R.layout.activity_discover);
		setTitleText(R.string.title_discover);
		initTitleBarButtons();
		mLayout1 = findViewById(R.id.layout1);
		mLayout2 = findViewById(R.id.layout2);
		mViewPager1 = (ViewPager) findViewById(R.id.viewPager);
		// The pager stays empty until the load finishes, since initViewPager is called from
		// onPostExecute.
		new LoadDataTask().execute();
	}
	
	private void initViewPager() {
		List<Fragment> fl = new ArrayList<Fragment>();
		List<String> tl = new ArrayList<String>();
		Bundle bundle = null;
		Fragment f = null;
		
		// hot
		bundle = new Bundle();
		// Id 0 marks the hot page; getData treats 0 as all tasks flagged hot rather than as a
		// category.
		bundle.putLong("category", 0);
		f = new CategorizedListFragment();
		f.setArguments(bundle);
		fl.add(f);
		tl.add("热门");

		// Category pages follow the order of the fetched category list, after the hot page.
		for (Category c: mCategoryList) {
			bundle = new Bundle();
			bundle.putLong("category", c.getId());
			f = new CategorizedListFragment();
			f.setArguments(bundle);
			fl.add(f);
			tl.add(c.getName());
		}
		mViewPager1.setAdapter(new XPageAdapter(getSupportFragmentManager(), fl, tl));
	}
	
	protected void setTitleText(int stringId) {
		setTitleText(getString(stringId));
	}
	
	protected void setTitleText(String text) {
		TextView tv = (TextView) findViewById(R.id.textViewTitle);
		if (tv != null) {
			tv.setText(text);
		}
	}

	/**
	 * Only the back button is wired here, and it finishes the activity.
	 */
	protected void initTitleBarButtons() {
		Button button = (Button) findViewById(R.id.titleBarButtonBack);
		if (button != null) {
			button.setTypeface(FontAwesome.getFont(this));
			button.setText(FontAwesome.getUnicode("fa-arrow-left"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();	
				}
			});
		}
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private Exception mException;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// layout1 is hidden whether or not the load failed; layout2 is hidden and the pager
			// built only on success.
			mLayout1.setVisibility(View.GONE);
			if (mException == null) {
				mLayout2.setVisibility(View.GONE);
				setResult(RESULT_OK);
				initViewPager();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			List<Category> cl = null;
			List<Task> tl = null;
			try {
				// If either call throws, neither list is changed, and the exception is kept for
				// onPostExecute to check.
				cl = ws.categorySelect();
				tl = ws.taskSelect();
			}
			catch (Exception ex) {
				mException = ex;
				ex.printStackTrace();
			}
			if (cl != null && tl != null) {
				// Both lists are replaced together, so the categories and tasks shown come from
				// one fetch.
				mCategoryList.clear();
				mCategoryList.addAll(cl);
				mTaskList.clear();
				mTaskList.addAll(tl);
			}
			return null;
		}

	}
	
	class XPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragmentList;
		private List<String> mTitleList;
		
		/**
		 * Fragments and titles are parallel lists; position n in one matches position n in the
		 * other.
		 */
		public XPageAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
			super(fm);
			mFragmentList = fragmentList;
			mTitleList = titleList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitleList.get(position);
		}
	}
	
	/**
	 * Linear search for the first match; null when the id is absent.
	 */
	private Category findCategoryByCategoryId(long id) {
		Category cat = null;
		for (Category c : mCategoryList) {
			if (c.getId() == id) {
				cat = c;
				break;
			}
		}
		return cat;
	}

	private Task findTaskByTaskId(long id) {
		Task task = null;
		for (Task t : mTaskList) {
			if (t.getId() == id) {
				task = t;
				break;
			}
		}
		return task;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public TaskList getData(long categoryId) {
		TaskList tl = new TaskList();
		
		// hot
		if (categoryId == 0) {
			// Example: task A (hot, category 3) and task B (category 3); getData(0) returns A, and
			// getData(3) returns A and B.
			for (Task t : mTaskList) {
				if (t.getIsHot()) {
					tl.add(t);
				}
			}
			return tl;
		}

		// by category
		for (Task t : mTaskList) {
			if (t.getCategoryId() == categoryId) {
				tl.add(t);
			}
		}
		return tl;
	}

	@Override
	public void onTaskItemClicked(long id) {
		Task t = findTaskByTaskId(id);
		Category cat = null;
		// An unknown task id does nothing; a task whose category is not found gets a fixed
		// fallback category name.
		if (t != null) {
			cat = findCategoryByCategoryId(t.getCategoryId());
			Intent intent = new Intent(this, DiscoverViewActivity.class);
			Bundle bundle = new Bundle();
			// These keys must match the ones DiscoverViewActivity reads in showDetail.
			bundle.putString("name", t.getName());
			bundle.putString("category-name", cat == null ? "未分类" : cat.getName());
			bundle.putInt("date", t.getCurrentDate());
			bundle.putInt("repeat-mode", t.getRepeatMode());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
