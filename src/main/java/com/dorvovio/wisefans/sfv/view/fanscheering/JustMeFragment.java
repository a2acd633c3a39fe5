/*
 * The cheering screen with the Just me type. mJustMe makes requests and the cache use the current
 * user's name, and the send box stays shown.
 */
package com.dorvovio.wisefans.sfv.view.fanscheering;

import com.dorvovio.wisefans.sfv.app.HomeActivity;

/** Fans cheering, Just me: one's own cheers, with the box to send one. */
public class JustMeFragment extends FansCheeringFragmentHolder {
	public JustMeFragment() {
		mType = HomeActivity.TYPE_FANSCHEERING_JUSTME;
		mJustMe = true;
	}
}
