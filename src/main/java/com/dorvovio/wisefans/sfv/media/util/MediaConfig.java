/*
 * Typed getters and setters over one shared-preferences file; each setter commits synchronously.
 * getInstance builds a fresh wrapper every time, which stays cheap because Android caches the
 * preferences object for each file name.
 */
package com.dorvovio.wisefans.sfv.media.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stored choices of the media screens: the sort type (0 date desc, 1 date asc, 2 name, 3 views, 4 likes), and grid (0) or list (1) per tab. */
public class MediaConfig {
	private SharedPreferences prefs;

	private MediaConfig(Context context) {
		prefs = context.getSharedPreferences("media_config", Context.MODE_PRIVATE);
	}

	public static MediaConfig getInstance(Context context) {
		return new MediaConfig(context);
	}

	public int getItemSortType() {
		// The default of 0 means a fresh install sorts newest first, and the view getters below
		// likewise default to the grid.
		return prefs.getInt("item_sort_type", 0);
	}

	public void setItemSortType(int type) {
		prefs.edit().putInt("item_sort_type", type).commit();
	}

	public int getViewTypePhoto() {
		return prefs.getInt("view_type_photo", 0);
	}

	public void setViewTypePhoto(int type) {
		prefs.edit().putInt("view_type_photo", type).commit();
	}

	public int getViewTypeVideo() {
		return prefs.getInt("view_type_video", 0);
	}

	public void setViewTypeVideo(int type) {
		prefs.edit().putInt("view_type_video", type).commit();
	}
}
