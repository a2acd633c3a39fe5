/*
 * Shows three things: values saved through WKSessionStores are read back by the instance
 * getIntance returns after destroy, delete drops only the one key, and a deleted key gives back
 * the default.
 */
package com.dorvovio.wisefans.sfv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WKSessionStoresTest {
	@Test
	public void settingsOutliveTheInstanceUntilDeleted() {
		WKSessionStores s = WKSessionStores.getIntance();
		s.saveInt("locate", 2);
		s.saveBoolean("start_walk_through", false);
		s.destroy();
		s = WKSessionStores.getIntance();
		assertEquals(2, s.getInt("locate", -1));
		s.delete("locate");
		assertEquals(-1, s.getInt("locate", -1));
		assertTrue(!s.getBoolean("start_walk_through", true));
	}
}
