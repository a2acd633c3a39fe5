/*
 * Receives push callbacks. Registration success or failure leaves as a broadcast with a boolean
 * status extra, and each incoming message is checked against the stored alert switches before it
 * is posted. A posted notification carries all of the message's extras into HomeActivity, so that
 * screen reads push_type and the rest from its own intent.
 */
package com.dorvovio.wisefans.sfv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Push: tells the splash how the registration went, and posts each message (when the settings
 * allow it) as a notification that opens HomeActivity with the message's extras (push_type, ...).
 */
public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		displayMessage(context, true);
	}

	@Override
	protected void onError(Context context, String errorId) {
		displayMessage(context, false);
	}

	private static void displayMessage(Context context, boolean status) {
		context.sendBroadcast(new Intent("com.dorvovio.wisefans.nati.DISPLAY_MESSAGE").putExtra("status", status));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		WKSessionStores store = WKSessionStores.getIntance();
		// && binds before ||, so the push is dropped when alerts are off, or when it is a "match"
		// push and match notices are off. Both switches default to on.
		if (!store.getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_ALERT, true) || "match".equals(intent.getStringExtra("push_type"))
				&& !store.getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_NOTIFY_MATCHES, true)) {
			return;
		}
		// The time, cut to an int, is both the notification id and the PendingIntent request code,
		// so each push gets its own notification and its own intent extras.
		int id = (int) System.currentTimeMillis();
		Intent open = new Intent(context, HomeActivity.class).putExtras(intent)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String title = intent.getStringExtra("title");
		// With sound and vibrate both off, the defaults are 0. The title falls back to the app
		// name.
		Notification n = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title != null ? title : context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message")).setAutoCancel(true)
				.setDefaults((store.getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_INAPP_SOUND, true) ? Notification.DEFAULT_SOUND : 0)
						| (store.getBoolean(PreferenceKeys.CHECKBOX_PREFERENCE_INAPP_VIBRATE, true) ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(context, id, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}
}
