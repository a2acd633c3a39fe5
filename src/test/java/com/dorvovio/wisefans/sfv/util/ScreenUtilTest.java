/*
 * Checks that ScreenUtil.getResourceID chooses from the login_layout array by screen size: the
 * default configuration gets the first layout, and a smallest width of 600dp gets the second.
 */
package com.dorvovio.wisefans.sfv.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dorvovio.wisefans.sfv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenUtilTest {
	private int layout() {
		return new ScreenUtil(RuntimeEnvironment.getApplication()).getResourceID(R.array.login_layout);
	}

	@Test
	public void phonesTakeTheFirstLayout() {
		assertEquals(R.layout.login_layout, layout());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletsTakeTheSecondLayout() {
		assertEquals(R.layout.login_layout_600, layout());
	}
}
