// Stand-in for the GCM client's GCMRegistrar (push): register() makes a registration id locally
// and hands it on as GCM does, in a REGISTRATION intent to the app's own
// <package>.GCMIntentService, whose GCMBaseIntentService saves it for getRegistrationId.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * The sender ids are ignored; the GCM client sends them to GCM in a REGISTER intent and waits
	 * for its answer.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
		GCMBroadcastReceiver.startAppService(context, intent);
	}

	/** The stand-in registers no receiver of its own, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}
}
