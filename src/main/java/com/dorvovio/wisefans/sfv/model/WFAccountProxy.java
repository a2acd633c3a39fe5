/*
 * Keeps the account session in persistent settings and calls the server for login, registration
 * and Facebook linking. send runs each request on a new thread. On a successful login or register
 * it saves the session through saveSession, then posts success or the error text to the listener
 * on the main looper. The getters read settings on every call, so only userVerified lives in the
 * instance. call is the low-level request that the other proxies use too.
 */
package com.dorvovio.wisefans.sfv.model;

import android.os.Handler;
import android.os.Looper;

import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.task.AccountListener;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.WFUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The user's account on the club's server. The session lives in settings (WKSessionStores), so
 * getInstance() after destroy() finds it again. Listeners are called on the UI thread.
 */
public class WFAccountProxy {
	public static boolean loggedFromStart;
	private static WFAccountProxy instance;
	/**
	 * Order matters. The first six keys line up with the reply fields in saveSession, and logout
	 * deletes all eight.
	 */
	private static final String[] SESSION_KEYS = { PreferenceKeys.CID_USER_ID,
			PreferenceKeys.CID_SESSION_TOKEN, PreferenceKeys.CID_USER_EMAIL,
			PreferenceKeys.CID_USER_FULLNAME, PreferenceKeys.CID_FULLNAME,
			PreferenceKeys.CID_AVATAR, PreferenceKeys.CID_USER_VERIFIED, PreferenceKeys.DIGITAL_ID };
	public boolean userVerified;

	public static synchronized WFAccountProxy getInstance() {
		if (instance == null) {
			instance = new WFAccountProxy();
		}
		return instance;
	}

	public void destroy() {
		instance = null;
	}

	private static WKSessionStores store() {
		return WKSessionStores.getIntance();
	}

	private static String get(String key) {
		return store().getString(key, "");
	}

	public boolean isLoggedIn() {
		// Logged in means a non-empty session token, which logout deletes.
		return get(PreferenceKeys.CID_SESSION_TOKEN).length() > 0;
	}

	public WFUser getCurrentUser() {
		if (!isLoggedIn()) {
			return null;
		}
		WFUser user = new WFUser();
		user.userId = get(PreferenceKeys.CID_USER_ID);
		user.sessionToken = get(PreferenceKeys.CID_SESSION_TOKEN);
		user.email = get(PreferenceKeys.CID_USER_EMAIL);
		user.username = get(PreferenceKeys.CID_USER_FULLNAME);
		user.name = get(PreferenceKeys.CID_FULLNAME);
		user.avatar = get(PreferenceKeys.CID_AVATAR);
		return user;
	}

	public String getWFAccessToken() {
		return get(PreferenceKeys.CID_SESSION_TOKEN);
	}

	public String getWFUserId() {
		return get(PreferenceKeys.CID_USER_ID);
	}

	/** True while the account registered on this device has not been seen verified. */
	public boolean isNeedToCheckEmailVerification() {
		// The flag is stored under the user's email value as its key, so each account has its own
		// flag.
		return store().getBoolean(get(PreferenceKeys.CID_USER_EMAIL), false);
	}

	public boolean isEmailVerified() {
		return store().getBoolean(PreferenceKeys.CID_USER_VERIFIED, false);
	}

	public String getDigitalID() {
		return get(PreferenceKeys.DIGITAL_ID);
	}

	public boolean isFirstTime() {
		// True until commitFirstTime saves a value.
		return store().getBoolean(PreferenceKeys.IS_FIRST_TIME, true);
	}

	public void commitFirstTime(boolean firstTime) {
		store().saveBoolean(PreferenceKeys.IS_FIRST_TIME, firstTime);
	}

	public void login(String email, String pass, AccountListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("email", email).put("password", pass);
		} catch (JSONException e) {
		}
		send("/account/login", body, listener, true);
	}

	public void register(WFUser user, AccountListener listener) {
		send("/account/register", toJson(user), listener, true);
	}

	/** Links a Facebook account to the logged-in user; listener may be null. */
	public void linkFB(WFUser user, AccountListener listener) {
		JSONObject body = toJson(user);
		try {
			// The stored token is added only when the user carries none. Since session is false,
			// the reply is never saved as a session.
			if (user.sessionToken == null) {
				body.put("sessionToken", getWFAccessToken());
			}
		} catch (JSONException e) {
		}
		send("/account/facebook", body, listener, false);
	}

	public void logout() {
		// Local only; no request is sent. IS_FIRST_TIME and the other settings stay.
		for (String key : SESSION_KEYS) {
			store().delete(key);
		}
		userVerified = false;
	}

	private void send(final String path, final JSONObject body, final AccountListener listener,
			final boolean session) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Null means success. A reply's "error" text is passed on as it is, while any
				// exception, including one from saveSession, becomes "Connection error".
				String error = null;
				try {
					JSONObject reply = call(path, body);
					if (reply.has("error")) {
						error = reply.getString("error");
					} else if (session) {
						saveSession(reply);
					}
				} catch (Exception e) {
					error = "Connection error";
				}
				final String msg = error;
				// With a null listener the request still runs, and its outcome is dropped.
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (msg == null) {
								listener.onSuccess();
							} else {
								listener.onFail(msg);
							}
						}
					});
				}
			}
		}).start();
	}

	private void saveSession(JSONObject reply) throws JSONException {
		JSONObject u = reply.getJSONObject("user");
		String[] fields = { "userId", "sessionToken", "email", "username", "name", "avatar" };
		for (int i = 0; i < fields.length; i++) {
			// Copies fields[i] into SESSION_KEYS[i]; a missing field is stored as "" by optString.
			// A missing "verified" saves false.
			store().saveString(SESSION_KEYS[i], u.optString(fields[i]));
		}
		userVerified = reply.optBoolean("verified");
		store().saveBoolean(PreferenceKeys.CID_USER_VERIFIED, userVerified);
		store().saveString(PreferenceKeys.DIGITAL_ID, reply.optString("digitalId"));
	}

	private static JSONObject toJson(WFUser user) {
		JSONObject json = new JSONObject();
		try {
			// Every public instance field of WFUser goes in under its own name. An exception stops
			// the loop and returns the fields added so far.
			for (Field f : WFUser.class.getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					json.put(f.getName(), f.get(user));
				}
			}
		} catch (Exception e) {
		}
		return json;
	}

	/** Sends body (POST, or GET when null) to the server; returns its JSON answer, errors included. */
	public static JSONObject call(String path, JSONObject body) throws IOException {
		try {
			// A reply that isn't JSON is rethrown as IOException, so callers handle one exception
			// type.
			return new JSONObject(Transporter.call(path, body == null ? null : body.toString(), true));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
