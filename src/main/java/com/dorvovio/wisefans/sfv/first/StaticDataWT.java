/*
 * Builds the fixed list of walk-through pages, each from a title string, a drawable and a message
 * string read through the application context, in the order the pager shows them.
 */
package com.dorvovio.wisefans.sfv.first;

import android.content.Context;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.WISeFansApp;

import java.util.ArrayList;

public class StaticDataWT {
	/**
	 * A new list is built on each call, so the caller owns it; entry i becomes page i of the
	 * walk-through adapter.
	 */
	public static ArrayList<WalkThrough> getList() {
		Context context = WISeFansApp.getContext();
		ArrayList<WalkThrough> values = new ArrayList<WalkThrough>();
		values.add(new WalkThrough(
				context.getString(R.string.menu_home), R.drawable.wt1,
				context.getString(R.string.wt_mes_1)));
		values.add(new WalkThrough(
				context.getString(R.string.menu_player), R.drawable.wt2,
				context.getString(R.string.wt_mes_2)));
		values.add(new WalkThrough(
				context.getString(R.string.photo_and_video), R.drawable.wt3,
				context.getString(R.string.wt_mes_3)));
		values.add(new WalkThrough(
				context.getString(R.string.menu_star), R.drawable.wt4,
				context.getString(R.string.wt_mes_4)));
		values.add(new WalkThrough(
				context.getString(R.string.menu_setting), R.drawable.wt5,
				context.getString(R.string.wt_mes_5)));
		return values;
	}
}
