/*
 * Opens the walk-through with a "from" extra and exercises its pager and its close button. The
 * first test moves to every adapter position, idling the looper so the pager lays out, and
 * collects the title of each child present. It then closes and checks the start_walk_through
 * preference and a fresh splash. The second test opens with "setting" and expects that preference
 * untouched after closing.
 */
package com.dorvovio.wisefans.sfv.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The walk-through's five pages, and its close, which ends the first-run showing only when the splash opened it. */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {
	private WalkThroughActivity open(String from) {
		// The from extra is the only input that differs between the two tests.
		return Robolectric.buildActivity(WalkThroughActivity.class, new Intent().putExtra("from", from)).setup().get();
	}

	@Test
	public void showsFivePagesAndClosingFromTheSplashEndsTheFirstRunShowing() {
		WalkThroughActivity a = open("splash");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			// Every child is read, not only the current page, because a ViewPager keeps
			// neighbouring pages laid out. The set drops repeats, so a size of 5 means five
			// distinct titles.
			for (int c = 0; c < pager.getChildCount(); c++) {
				titles.add(((TextView) pager.getChildAt(c).findViewById(R.id.title)).getText().toString());
			}
		}
		assertEquals(5, titles.size());
		assertTrue(titles.contains(a.getString(R.string.menu_star)));

		a.findViewById(R.id.rl_close).performClick();
		assertTrue(a.isFinishing());
		// The default of true makes this pass only if the key was actually written as false.
		assertFalse(WKSessionStores.getIntance().getBoolean("start_walk_through", true));
		// The splash is built but not set up, so none of its own start sequence runs. The absence
		// of any started intent therefore comes from the saved flag alone.
		WISeFansSplash splash = Robolectric.buildActivity(WISeFansSplash.class).get();
		splash.startWalkThrough();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void closingWhenOpenedFromSettingsKeepsTheFirstRunShowing() {
		WalkThroughActivity a = open("setting");
		a.findViewById(R.id.rl_close).performClick();
		assertTrue(a.isFinishing());
		assertTrue(WKSessionStores.getIntance().getBoolean("start_walk_through", true));
	}
}
