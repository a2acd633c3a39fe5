// Stand-in for the Tapjoy SDK's TapjoyConnect (ads): keeps what it is told and does nothing else.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static TapjoyConnect sInstance;
	private final String mAppId, mSecretKey;
	private boolean mDisplayAdAutoRefresh, mPaused;

	private TapjoyConnect(String appId, String secretKey) {
		mAppId = appId;
		mSecretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(appId, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
		mDisplayAdAutoRefresh = enable;
	}

	public void appResume() {
		mPaused = false;
	}

	public void appPause() {
		mPaused = true;
	}
}
