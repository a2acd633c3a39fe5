// Stand-in for the GCM client's GCMBroadcastReceiver (push): passes the GCM intents it receives
// (RECEIVE, REGISTRATION) to the app's own <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startAppService(context, intent);
	}

	static void startAppService(Context context, Intent intent) {
		String packageName = context.getPackageName();
		// Takes no wake lock, unlike the GCM client, which holds one while its service starts.
		context.startService(new Intent(intent).setClassName(packageName, packageName + ".GCMIntentService"));
	}
}
