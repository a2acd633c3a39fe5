/*
 * Sets up the left sliding menu shared by the app's activities. onCreate puts a
 * SlidingMenuFragment into the menu frame, styles the menu and disables swipe opening, so the menu
 * opens only through toggle, which the home action calls. setMenuWidth sizes the menu from screen
 * width and orientation on create and on each configuration change. PagerAdapter is a list-backed
 * fragment adapter that binds itself to its ViewPager when built.
 */
package com.dorvovio.wisefans.sfv.view.slidemenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseSlidingActivity extends SlidingFragmentActivity {
	protected SlidingMenuFragment mSlidingMenuFragment;
	private SlidingMenu sm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.view_menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mSlidingMenuFragment = new SlidingMenuFragment();
		t.replace(R.id.menu_frame, mSlidingMenuFragment);
		t.commit();
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setSlidingEnabled(false);
		setMenuWidth();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setMenuWidth();
		super.onConfigurationChanged(newConfig);
	}

	public void setMenuWidth() {
		ScreenUtil mScreenUtil = new ScreenUtil(this);
		int width = mScreenUtil.getWidth();
		int height = mScreenUtil.getHeight();
		int portraitPercent = 20;
		int landscapePercent = 35;
		if (Utils.isTablet(this)) {
			portraitPercent = 50;
			landscapePercent = 66;
		}
		if (width < height) {
			// The behind offset is the width of content left visible when the menu is open, taken
			// as a percentage of screen width: a 720 px wide phone in portrait keeps 720 * 20 /
			// 100 = 144 px, and tablets use 50 and 66 percent.
			sm.setBehindOffset(width * portraitPercent / 100);
		} else {
			sm.setBehindOffset(width * landscapePercent / 100);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class PagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;
		private ViewPager mPager;

		public PagerAdapter(FragmentManager fm, ViewPager vp) {
			super(fm);
			mFragments = new ArrayList<Fragment>();
			mPager = vp;
			// The pager uses this adapter at once, and fragments added later through addTab get
			// positions in the order they were added.
			mPager.setAdapter(this);
		}

		public void addTab(Fragment frag) {
			mFragments.add(frag);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
