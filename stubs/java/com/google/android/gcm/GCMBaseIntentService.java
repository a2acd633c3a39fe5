// Stand-in for the GCM client's GCMBaseIntentService (push): the base of the app's
// GCMIntentService; a REGISTRATION intent saves its id and goes to onRegistered (or, without an
// id, to onError), a RECEIVE intent goes to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (regId == null) {
				onError(this, intent.getStringExtra("error"));
			} else {
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(this, regId);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}
