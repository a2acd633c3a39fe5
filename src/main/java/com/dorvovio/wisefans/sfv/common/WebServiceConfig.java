/*
 * Process-wide settings for server calls, all static and mutable, so every caller reads and writes
 * the same values: the base URL, tokens, and per-section last-updated times; nothing here
 * synchronizes access.
 */
package com.dorvovio.wisefans.sfv.common;

import android.content.Context;

/** Where the backend is, and the values the app's server calls send along. */
public class WebServiceConfig {
	/**
	 * Read once when the class loads, with a local default when the property is unset; a later
	 * change to the property is not seen.
	 */
	public static String SERVER_URL = System.getProperty("wisefans.server", "http://127.0.0.1:8080");
	public static String X_WF_DEVICE_TOKEN = "";
	public static String sFBAccessToken = "";
	/** Last-updated times (ms) the app sends so that the server returns only newer data. */
	public static long sPlayerLastUpdatedTime;
	public static long sIntroductionLastUpdatedTime;
	public static long sHistoryLastUpdatedTime;
	public static long sMatchesLastUpdatedTime;
	/** Whether the last cast request returned data. */
	public static boolean sCastDataReturn;

	public static void setPlayerLastUpdatedTime(long time) {
		sPlayerLastUpdatedTime = time;
	}

	public static void setFBAccessToken(String token) {
		sFBAccessToken = token;
	}

	public static void setCastDataReturn(Context context, boolean returned) {
		sCastDataReturn = returned;
	}
}
