// Stand-in for the Facebook SDK 3.x UiLifecycleHelper (sign-in): while its screen is resumed, its
// callback hears the state changes of the active Session. The stand-in login needs no activity
// results and no saved state.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		Session.sHelperCallbacks.add(mCallback);
	}

	public void onPause() {
		Session.sHelperCallbacks.remove(mCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		onPause();
	}
}
