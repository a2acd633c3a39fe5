/*
 * Adds nothing to LinearLayout; its two-argument constructor is the one that layout inflation
 * calls.
 */
package com.dorvovio.wisefans.sfv.sponsor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The ad row of the player and post lists (layout_ads, holding imv_ads). */
public class PlayerAds extends LinearLayout {
	public PlayerAds(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
