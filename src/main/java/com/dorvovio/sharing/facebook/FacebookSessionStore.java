/*
 * Reads and writes one user-name string in the private "facebook-session" preferences file.
 * getUsername gives "N/A" until saveUsername has stored a value, and commit writes synchronously.
 */
package com.dorvovio.sharing.facebook;

import android.content.Context;

/** The Facebook user name of this device, kept in its own settings file. */
public class FacebookSessionStore {
	private static final String NAME = "facebook-session";
	private static final String USERNAME = "username";

	public static String getUsername(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(USERNAME, "N/A");
	}

	public static void saveUsername(Context context, String username) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(USERNAME, username).commit();
	}
}
