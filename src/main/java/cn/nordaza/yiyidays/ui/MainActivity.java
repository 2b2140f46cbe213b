/*
 * Hosts three content fragments (cards, list, discover) that the bottom buttons swap into
 * contentFrame through showHome. showHome maps an id to a tag, reuses a fragment already
 * registered under that tag or creates one, and then replaces the shown fragment. When the cached
 * data is missing, SplashActivity is started with request code 2, and the home fragment appears
 * once it returns RESULT_OK. The settings menu item opens EditActivity with request code 1, and on
 * RESULT_OK the shown fragment is rebuilt.
 */
package cn.nordaza.yiyidays.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.nordaza.yiyidays.DataContext;
import cn.nordaza.yiyidays.R;
import cn.nordaza.yiyidays.frag.CardsFragment;
import cn.nordaza.yiyidays.frag.DiscoverFragment;
import cn.nordaza.yiyidays.frag.ListFragment;

import java.util.List;

public class MainActivity extends ActionBarActivity
	implements View.OnClickListener{

	private static final String TAG = "MainActivity";

	private static final int FRAGMENT_HOME = 1;
	private static final int FRAGMENT_LIST = 2;
	private static final int FRAGMENT_DISCOVER = 3;

	private View mButtonHome;
	private View mButtonList;
	private View mButtonDiscover;
	private ViewPager mVP;
	private List<Fragment> fragmentList;
	private List<String> titleList;
	/**
	 * -1 matches none of the fragment ids, so the first showHome call always performs a
	 * transaction.
	 */
	private int mActiveFragmentId = -1;

	/**
	 * 根据 id 显示主页中数据区域
	 * @param id
	 */
	private void showHome(int id) {

		// Clicking the button of the fragment already shown does nothing, which avoids a redundant
		// replace.
		if (mActiveFragmentId != id) {
			Log.i(TAG, "showHome");
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = null;
			String tag = null;

			switch (id) {
			case FRAGMENT_HOME:
				tag = "home";
				break;
			case FRAGMENT_LIST:
				tag = "list";
				break;
			case FRAGMENT_DISCOVER:
				tag = "discover";
				break;
			default:
				break;
			}

			if (tag != null) {
				// A fragment that the manager still holds under this tag is reused instead of a
				// fresh instance.
				f = fm.findFragmentByTag(tag);
			}

			if (f == null) {
				switch (id) {
				case FRAGMENT_HOME:
					f = new CardsFragment();
					break;
				case FRAGMENT_LIST:
					f = new ListFragment();
					break;
				case FRAGMENT_DISCOVER:
					f = new DiscoverFragment();
					break;
				default:
					break;
				}
			}
			// The tag is passed so that a later findFragmentByTag can find this fragment again.
			fm.beginTransaction().replace(R.id.contentFrame, f, tag).commit();

			mActiveFragmentId = id;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Log.i(TAG, String.format(
				"onCreate, DataContext.getInstance(this).getCachedData()==%s, thread id=%d",
				(DataContext.getInstance(this).getCachedData() == null ? "null" : "not null"),
				Thread.currentThread().getId()));

		// 准备布局
		mButtonHome = findViewById(R.id.buttonHome);
		mButtonList = findViewById(R.id.buttonList);
		mButtonDiscover = findViewById(R.id.buttonDiscover);

		mButtonHome.setOnClickListener(this);
		mButtonList.setOnClickListener(this);
		mButtonDiscover.setOnClickListener(this);

		// 处理业务，加载缓存
		if (DataContext.getInstance(this).getCachedData() == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			// Request code 2 makes onActivityResult show the home fragment once loading succeeds.
			this.startActivityForResult(intent, 2);
		} else if (getSupportFragmentManager().getFragments() == null) {
			// 还没有 Fragment 时默认显示首页
			showHome(FRAGMENT_HOME);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		FragmentManager fm = getSupportFragmentManager();

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				showHome(FRAGMENT_HOME);
				break;
			case 1:
				// Re-attaching the shown fragment rebuilds its view from the cache.
				Fragment f = fm.findFragmentById(R.id.contentFrame);
				fm.beginTransaction().detach(f).attach(f).commit();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		boolean ret = true;

		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, EditActivity.class);
			// Request code 1: on RESULT_OK onActivityResult rebuilds the shown fragment.
			this.startActivityForResult(intent, 1);
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onClick(View v) {

		// Views with any other id fall through and are ignored.
		switch (v.getId()) {
		case R.id.buttonHome:
			showHome(FRAGMENT_HOME);
			break;
		case R.id.buttonList:
			showHome(FRAGMENT_LIST);
			break;
		case R.id.buttonDiscover:
			showHome(FRAGMENT_DISCOVER);
			break;
		}
	}

	/**
	 * Serves pages by position from the two lists given at construction; getPageTitle needs the
	 * title list to be at least as long as the fragment list.
	 */
	class XPageAdapter extends FragmentPagerAdapter{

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
