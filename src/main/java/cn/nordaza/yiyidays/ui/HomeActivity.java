/*
 * Shows tasks as pages of a ViewPager: a starred page, a recent page, one page per category and an
 * uncategorised page. Each page is a fragment that receives a "category" argument and gets its
 * tasks from this activity through getData. If the shared cache is empty at start, a splash
 * activity runs first and the pages are built when it returns OK. Adding a task, or viewing one
 * that comes back with "modified" set, makes each Refreshable fragment reload. Title bar clicks go
 * through one listener to processTitleBarButtonClick.
 */
package cn.nordaza.yiyidays.ui;

import android.content.Intent;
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

import cn.nordaza.yiyidays.CachedData;
import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.Refreshable;
import cn.nordaza.yiyidays.frag.CategorizedListFragment;
import cn.nordaza.yiyidays.frag.HomeFragment;
import cn.nordaza.yiyidays.model.Category;
import cn.nordaza.yiyidays.model.Task;
import cn.nordaza.yiyidays.model.TaskList;

import com.beardedhen.androidbootstrap.FontAwesome;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements CategorizedListFragment.IUser, HomeFragment.IUser {
    
    /**
     * Request codes used to tell results apart in onActivityResult.
     */
    private static final int ACTION_INIT = 1;
    private static final int ACTION_ADDNEW = 2;
    private static final int ACTION_VIEW = 3;
    
    private ViewPager mViewPager1;
    
    /**
     * Null until the data is loaded; while null, no pages exist and getData must not be called.
     */
    private CachedData mCachedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setTitleText(R.string.app_name);
        initTitleBarButtons();
        
        mViewPager1 = (ViewPager)findViewById(R.id.viewPager);
        
        // A null cache means data is not loaded yet, so the splash runs first and initViewPager
        // waits for its result.
        if (DataContext.getInstance(this).getCachedData() == null) {
        	Intent intent = new Intent(this, SplashActivity.class);
	        startActivityForResult(intent, ACTION_INIT);
        }
        else {
        	mCachedData = DataContext.getInstance(this).getCachedData();
        	initViewPager();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Cancelled results are ignored for every request code. While the splash has not returned
    	// OK there are no pages yet, so the first OK result builds them.
    	if (resultCode == RESULT_OK) {
    		switch (mCachedData == null ? ACTION_INIT : requestCode) {
    		case ACTION_INIT:
            	mCachedData = DataContext.getInstance(this).getCachedData();
            	initViewPager();
    			break;
    		case ACTION_ADDNEW:
    			refresh();
    			break;
    		case ACTION_VIEW:
    			if (data != null) {
        	    	boolean modified = data.getBooleanExtra("modified", false);
        	    	if (modified) {
        	    		refresh();
        	    	}
    			}
    			break;
    		}
    	}
    }
    
    private void refresh() {
    	// Each fragment held by the support manager that implements Refreshable is asked to
    	// reload; others are skipped.
    	List<Fragment> list = getSupportFragmentManager().getFragments();
    	for (Fragment f : list) {
    		if (f instanceof Refreshable) {
    			Refreshable r = (Refreshable)f;
    			r.refresh();
    		}
    	}
    }
    
    private void initViewPager() {
        List<Fragment> fl = new ArrayList<Fragment>();
        List<String> tl = new ArrayList<String>();
        
        Bundle bundle;
        Fragment f;
        
        // star
        bundle = new Bundle();
        // A negative category makes getData return starred tasks instead of a category.
        bundle.putLong("category", -1);
        
        f = new CategorizedListFragment();
        f.setArguments(bundle);
        fl.add(f);
        tl.add("星标");
        
        // near
        bundle = new Bundle();
        // The recent page gets category 0, the same value as the uncategorised page built below.
        bundle.putLong("category", 0);
        
        f = new HomeFragment();
        f.setArguments(bundle);
        fl.add(f);
        tl.add("近期");
        
        // categories
        for (Category c : mCachedData.getCategoryList()) {
            bundle = new Bundle();
            bundle.putLong("category", c.getId());
            
            f = new CategorizedListFragment();
            f.setArguments(bundle);
            fl.add(f);
            tl.add(c.getName());
        }
        
        // uncategoried
        bundle = new Bundle();
        bundle.putLong("category", 0);
        
        f = new CategorizedListFragment();
        f.setArguments(bundle);
        fl.add(f);
        tl.add("未分类");
        
        mViewPager1.setAdapter(new XPageAdapter(getSupportFragmentManager(), fl, tl));
        // Opens on index 1, the recent page, rather than the starred page at index 0.
        mViewPager1.setCurrentItem(1);
    }

    
    /**
     * Title helpers look up textViewTitle and do nothing when the current layout lacks it.
     */
    protected void setTitleText(int stringId) {
    	setTitleText(getString(stringId));
    }
    
    protected void setTitleText(String text) {
        TextView tv = (TextView)findViewById(R.id.textViewTitle);
        if (tv != null) {
            tv.setText(text);
        }
    }
    
    /**
     * Each button is set up only if the current layout contains it; its label is a FontAwesome
     * glyph drawn with the FontAwesome typeface.
     */
    protected void initTitleBarButtons() {
        Button button = null;
        
        button = (Button)findViewById(R.id.titleBarButtonSettings);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-gear"));
            button.setOnClickListener(mButtonClickListener);
        }
        
        button = (Button)findViewById(R.id.titleBarButtonDiscover);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-compass"));
            button.setOnClickListener(mButtonClickListener);
        }
            
        button = (Button)findViewById(R.id.titleBarButtonBack);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-arrow-left"));
            button.setOnClickListener(mButtonClickListener);
        }
            
        button = (Button)findViewById(R.id.titleBarButtonEdit);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-edit"));
            button.setOnClickListener(mButtonClickListener);
        }
            
        button = (Button)findViewById(R.id.titleBarButtonSave);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-check"));
            button.setOnClickListener(mButtonClickListener);
        }
            
        button = (Button)findViewById(R.id.titleBarButtonAddnew);
        if (button != null) {
            button.setTypeface(FontAwesome.getFont(this));
            button.setText(FontAwesome.getUnicode("fa-plus"));
            button.setOnClickListener(mButtonClickListener);
        }
    }

    /**
     * One listener routes every title bar click to processTitleBarButtonClick, which is protected
     * and can be overridden.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            processTitleBarButtonClick(v);
        }
    };
    
    private void launchAddnew() {
    	Intent intent = new Intent(this, EditActivity.class);
    	startActivityForResult(intent, ACTION_ADDNEW);
    }
    
    private void startSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // Started with ACTION_INIT, so a RESULT_OK from settings goes through the ACTION_INIT
        // branch in onActivityResult.
        startActivityForResult(intent, ACTION_INIT);
    }

    protected void processTitleBarButtonClick(View v) {
        // Only settings and add-new are handled; clicks on other button ids are ignored.
        switch (v.getId()) {
        case R.id.titleBarButtonSettings:
            startSettingsActivity();
            break;
        case R.id.titleBarButtonAddnew:
            launchAddnew();
            break;
        }
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
	@Override
	public TaskList getData(long categoryId) {
		TaskList tl = new TaskList();
		
		if (categoryId < 0) { // hot
			for (Task t : mCachedData.getTaskList()) {
				if (t.getIsHot()) {
					tl.add(t);
				}
			}
			return tl;
		}
		
    	for (Task t : mCachedData.getTaskList()) {
    		if (t.getCategoryId() == categoryId) {
    			tl.add(t);
    		}
    	}
    	
		return tl;
	}


	@Override
	public void onTaskItemClicked(long id) {
		// An id not found in the cache opens nothing.
		Task t = mCachedData.findTaskById(id);
		if (t != null) {
			Intent intent = new Intent(this, ViewActivity.class);
	    	intent.putExtra("id", id);
	    	startActivityForResult(intent, ACTION_VIEW);
		}
	}

    /**
     * Fragments and titles are kept in two parallel lists, so the same position gives a page and
     * its title as built in initViewPager.
     */
    class XPageAdapter extends FragmentPagerAdapter {
    	
    	private List<Fragment> mFragmentList;
    	private List<String> mTitleList;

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
}
