/*
 * A thin wrapper over android.util.Log at debug and error level, using "WISeFans" as the tag when
 * none is given.
 */
package com.dorvovio.wisefans.sfv.util;

import android.util.Log;

public class WFLog {
	private static final String TAG = "WISeFans";
	private static WFLog instance;

	/**
	 * Synchronized so that two threads asking at the same time share one instance.
	 */
	public static synchronized WFLog getInstance() {
		if (instance == null) {
			instance = new WFLog();
		}
		return instance;
	}

	public void logD(String msg) {
		Log.d(TAG, msg);
	}

	public void logD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void logE(String msg) {
		Log.e(TAG, msg);
	}

	public void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
