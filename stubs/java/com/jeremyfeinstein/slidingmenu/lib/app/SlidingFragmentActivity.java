// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity whose
// window holds a SlidingMenu, with the content view (or the whole window: setSlidingActionBarEnabled)
// above and the behind view under it.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	/** With true the action bar slides with the content: the whole window lies above the menu. */
	public void setSlidingActionBarEnabled(boolean enabled) {
		// Here false does nothing, so by default only the content slides, whereas in the library
		// the whole window slides unless this is set to false.
		if (enabled) {
			mSlidingMenu.setAboveWindow((ViewGroup) getWindow().getDecorView());
		}
	}
}
