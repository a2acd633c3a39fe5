/*
 * A lazily created singleton over one private preferences file. Every getter and setter fetches
 * the file from WISeFansApp's context, so none may run before the application's onCreate. Each
 * save and delete commits synchronously.
 */
package com.dorvovio.wisefans.sfv.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.sfv.app.WISeFansApp;

/** The app's stored settings (SharedPreferences of the running application). */
public class WKSessionStores {
	private static final String NAME = "wisefans_settings";
	private static WKSessionStores instance;

	/**
	 * Synchronized so two threads never create two instances.
	 */
	public static synchronized WKSessionStores getIntance() {
		if (instance == null) {
			instance = new WKSessionStores();
		}
		return instance;
	}

	/**
	 * Looked up per call rather than cached; the instance holds no state of its own.
	 */
	private SharedPreferences prefs() {
		return WISeFansApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Reads the settings again from storage if another process wrote them. */
	@SuppressWarnings("deprecation")
	public void updatePreferenceValue() {
		WISeFansApp.getContext().getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void delete(String key) {
		prefs().edit().remove(key).commit();
	}

	/**
	 * Only drops the singleton: stored values stay, and the next getIntance makes a fresh
	 * instance.
	 */
	public void destroy() {
		instance = null;
	}
}
