/*
 * Static reads of the post settings from the WKSessionStores preferences. Each read has a default
 * that applies when its key is unset. The download page size is not a preference and is always 25.
 */
package com.dorvovio.wisefans.sfv.model.vo;

import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

/** The post settings, read from the stored preferences. */
public class ConfigVO {

	public static boolean isFetchPostBackground() {
		return WKSessionStores.getIntance().getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_MESSAGE_FETCH, true);
	}

	/** The fetch period is stored in minutes. */
	public static long getPollingTimeBackgroundService() {
		// Minutes become milliseconds through a long multiplier, so large stored values do not
		// overflow int; the default of 5 gives 300000.
		return WKSessionStores.getIntance().getInt(PreferenceKeys.SLIDER_PREFERENCE_BACKGROUND_FETCH_PERIOD, 5) * 60000L;
	}

	public static float getPostTextFontSize() {
		// The stored int is widened to float, and the default is 14.
		return WKSessionStores.getIntance().getInt(PreferenceKeys.LIST_PREFERENCE_FONT_SIZE, 14);
	}

	public static boolean isShowPostDateTime() {
		return WKSessionStores.getIntance().getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_POST_TIMESTAMP, true);
	}

	public static int getMaxPostShow() {
		return WKSessionStores.getIntance().getInt(PreferenceKeys.SLIDER_PREFERENCE_NUM_MSGS, 100);
	}

	public static int getMaxPostDownload() {
		return 25;
	}
}
