/*
 * The cheering screen with the All type and no send box. mJustMe stays false, so everybody's
 * cheers are loaded and cached.
 */
package com.dorvovio.wisefans.sfv.view.fanscheering;

import com.dorvovio.wisefans.sfv.app.HomeActivity;

/** Fans cheering, All: everybody's cheers. */
public class AllFragment extends FansCheeringFragmentHolder {
	public AllFragment() {
		mType = HomeActivity.TYPE_FANSCHEERING_ALL;
		mHasBox = false;
	}
}
