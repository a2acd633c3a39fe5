// Stand-in for the Flurry SDK's FlurryAgent (analytics): keeps what it is told (the key, the open
// sessions, the last event) and does nothing else.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private static String sApiKey, sLastEvent;
	private static Map<String, String> sLastParameters;
	private static int sSessions;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		sSessions++;
	}

	public static void onEndSession(Context context) {
		sSessions--;
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		sLastEvent = eventName;
		sLastParameters = parameters;
	}
}
