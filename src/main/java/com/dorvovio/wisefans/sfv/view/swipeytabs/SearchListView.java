/*
 * Fills its whole parent with a single view inflated from the search_category_item layout, all set
 * up in the constructor.
 */
package com.dorvovio.wisefans.sfv.view.swipeytabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.sfv.R;

public class SearchListView extends RelativeLayout {
	Context mContext;

	public SearchListView(Context context) {
		super(context);
		mContext = context;
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent given, the inflated root's own layout params are not applied before
		// addView.
		View v = inflater.inflate(R.layout.search_category_item, null);
		addView(v);
	}
};
