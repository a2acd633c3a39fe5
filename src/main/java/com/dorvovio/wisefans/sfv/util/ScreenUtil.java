/*
 * Screen sizes and unit conversions, read from the context's resources on every call, so they
 * follow rotation and configuration changes.
 */
package com.dorvovio.wisefans.sfv.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ScreenUtil {
	private final Context mContext;

	public ScreenUtil(Context context) {
		mContext = context;
	}

	public int getWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	/** A size in dp scaled by the user's font scale. */
	public float convertSize(int size) {
		// For 14 with a font scale of 1.15 this gives 16.1.
		return size * mContext.getResources().getConfiguration().fontScale;
	}

	public float convertDpToPixel(float dp) {
		// For 16 dp at density 2.0 this gives 32 pixels.
		return dp * mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * The layout for this screen out of an array of layouts: item 0 for phones, item 1 for tablets
	 * (Utils.isTablet); an array of one item serves both.
	 */
	public int getResourceID(int arrayResId) {
		Resources res = mContext.getResources();
		TypedArray layouts = res.obtainTypedArray(arrayResId);
		// The 0 is returned when the chosen item is not a resource reference. recycle hands the
		// TypedArray back, so the id is read before it.
		int id = layouts.getResourceId(layouts.length() > 1 && Utils.isTablet(mContext) ? 1 : 0, 0);
		layouts.recycle();
		return id;
	}
}
