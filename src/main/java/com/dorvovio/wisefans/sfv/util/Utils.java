/*
 * Assorted helpers: the device class, a touch hit-test, the app's language and locale switch, date
 * parsing and formatting, text shortening and the header's loading indicator. The language is
 * stored in WKSessionStores under "locate" as a row index of LANGUAGES. getLanguageDefault
 * resolves that index, and getLanguage, getLanguageforRequest and changLang build on it.
 */
package com.dorvovio.wisefans.sfv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	/** Codes of the rows of R.array.language, in its order; the setting "locate" saves the row. */
	private static final String[] LANGUAGES = {"en", "de", "fr", "it"};
	/** Vote event dates from the server, in UTC. */
	private static final String VOTE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Facebook's created_time, e.g. 2013-05-01T12:34:56+0000. */
	private static final String FACEBOOK_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static boolean isTablet(Context context) {
		// The smallest width does not change with rotation, so a device is a tablet in both
		// orientations.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean checkNetworkAvailable(Context context) {
		return NetworkUtil.isConnected(context);
	}

	/** True for a touch that starts outside the given view. */
	public static boolean outSite(MotionEvent ev, View v) {
		// Only ACTION_DOWN counts, so a drag that later leaves the view is not reported.
		if (v == null || ev.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		float x = ev.getRawX(), y = ev.getRawY();
		// Raw coordinates and getLocationOnScreen are both in screen space, so they compare
		// directly; a touch on the edge itself counts as inside.
		return x < l[0] || x > l[0] + v.getWidth() || y < l[1] || y > l[1] + v.getHeight();
	}

	/** The row of R.array.language in use: the saved one, else the device's language, else English. */
	public static int getLanguageDefault() {
		// -1 means no saved choice, and an index out of range is treated the same way.
		int i = WKSessionStores.getIntance().getInt("locate", -1);
		if (i < 0 || i >= LANGUAGES.length) {
			// A device language missing from the list gives -1 here, which then falls back to 0,
			// English.
			i = Arrays.asList(LANGUAGES).indexOf(Locale.getDefault().getLanguage());
		}
		return i < 0 ? 0 : i;
	}

	public static String getLanguage(int index) {
		// An index out of range maps to "en" instead of throwing.
		return LANGUAGES[index >= 0 && index < LANGUAGES.length ? index : 0];
	}

	public static String getLanguage() {
		return getLanguage(getLanguageDefault());
	}

	/** The language code sent to the server and used for the asset folders. */
	public static String getLanguageforRequest() {
		return getLanguage();
	}

	/** Switches the locale of the context's resources, and of the application's when updateApp. */
	public static void changeLang(String lang, Context context, boolean updateApp) {
		Locale locale = new Locale(lang);
		// Locale.setDefault also changes what later Locale.getDefault calls return, including the
		// fallback in getLanguageDefault.
		Locale.setDefault(locale);
		setLocale(context.getResources(), locale);
		if (updateApp) {
			setLocale(context.getApplicationContext().getResources(), locale);
		}
	}

	private static void setLocale(Resources res, Locale locale) {
		// The configuration is copied and the copy changed; updateConfiguration then applies it
		// together with the current display metrics.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** True when the language changed since the last call with this key. */
	public static boolean changLang(String key) {
		int lang = getLanguageDefault();
		WKSessionStores store = WKSessionStores.getIntance();
		// For example, with key "news" saved as 0 and the language now German (1), this returns
		// true and saves 1, so the next call returns false. A key never used reads -1, so its
		// first call always returns true.
		boolean changed = store.getInt(key, -1) != lang;
		store.saveInt(key, lang);
		return changed;
	}

	/** A time in milliseconds as "10:30", "Jun 5" or "6/5/2013". */
	public static String getDateTime(Context context, long time, boolean withPreposition) {
		// withPreposition adds the platform's "at" or "on" wording, as in "at 10:30" or "on Jun
		// 5".
		return DateUtils.getRelativeTimeSpanString(context, time, withPreposition).toString();
	}

	public static String getFacebookDate(String date, boolean relative) throws ParseException {
		// Z reads offsets such as +0000, so the Date is an exact instant whatever the device zone
		// is.
		Date d = new SimpleDateFormat(FACEBOOK_TIME_FORMAT, Locale.US).parse(date);
		// The relative form gives text such as "3 hours ago", measured from now.
		return relative ? DateUtils.getRelativeTimeSpanString(d.getTime()).toString()
				: convertToDate(d.getTime());
	}

	public static String convertToDate(long time) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
	}

	/** A vote event date; an unreadable one is the epoch. */
	public static Date convertVoteTimeToDate(String date) {
		SimpleDateFormat f = new SimpleDateFormat(VOTE_TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(date);
		} catch (ParseException e) {
			// Returning the epoch instead of null lets callers format the result without a check;
			// getDateTimeEvent then shows the epoch date.
			return new Date(0);
		}
	}

	public static String getDateTimeEvent(Context context, String date) {
		return DateUtils.formatDateTime(context, convertVoteTimeToDate(date).getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_YEAR);
	}

	/** The text cut to max characters, ending in "..." when cut. */
	public static String getString(String text, int max) {
		// "Champions" with max 6 gives "Cha...", six characters in all; text of max characters or
		// fewer is kept whole.
		return text.length() > max ? text.substring(0, max - 3) + "..." : text;
	}

	public static void showLoadingControl(Activity activity) {
		setLoading(activity, View.VISIBLE);
	}

	public static void hideLoadingControl(Activity activity, String tag) {
		WFLog.getInstance().logD(tag, "hideLoadingControl");
		setLoading(activity, View.GONE);
	}

	/** A screen shown again with no load running hides the header's loading. */
	public static void updateHeaderLoading(Activity activity, String tag) {
		hideLoadingControl(activity, tag);
	}

	private static void setLoading(Activity activity, int visibility) {
		// With no activity, or a screen without pro_loading, these calls do nothing.
		View v = activity == null ? null : activity.findViewById(R.id.pro_loading);
		if (v != null) {
			v.setVisibility(visibility);
		}
	}
}
