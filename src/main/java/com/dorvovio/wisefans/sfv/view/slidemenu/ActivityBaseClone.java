/*
 * Base activity on top of the sliding-menu activity that adds app-wide session handling,
 * analytics, progress dialogs and input helpers. A static state counter drives a splash screen.
 * onCreate sets it to 1. onPause, unless startNewApp is set, waits 500 ms and runs
 * CheckAppRunningAsyncTask, which lowers the counter when the app's process is no longer in the
 * foreground. The next onResume that finds 0 sets it back to 1 and opens WISeFansSplash. Flurry
 * sessions bracket onStart/onStop, and onStop also marks the activity stopped and dismisses any
 * dialog, while PAGE_SIZE is recomputed from screen width on create and on each configuration
 * change.
 */
package com.dorvovio.wisefans.sfv.view.slidemenu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.first.WISeFansSplash;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class ActivityBaseClone extends BaseSlidingActivity {
	/**
	 * Static flag shared by all subclasses; while it is true, onPause skips the background check,
	 * and every onResume clears it.
	 */
	public static boolean startNewApp = false;
	/**
	 * Main-thread handler that lets any code set startNewApp: what 0 clears it, what 1 sets it,
	 * and other values are ignored.
	 */
	public static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				startNewApp = false;
				break;
			case 1:

				startNewApp = true;
			default:
				break;
			}
		}
	};
	private WeakReference<ActivityBaseClone> mainActivityWeakRef;
	/**
	 * Holds at most one dialog, because both show methods close the previous one before assigning
	 * a new one.
	 */
	private ProgressDialog loadingProgress = null;

	/**
	 * Set in onStop and cleared in onStart; showProgressDialog does nothing while it is true.
	 */
	private boolean isStoppedActivity = false;

	/**
	 * Number of items that fit across the screen, written by setPageSize and shared statically by
	 * every instance.
	 */
	public static int PAGE_SIZE = 3;
	/**
	 * Splash trigger shared across activities: 1 means in use, each failed foreground check lowers
	 * it by one, and only a value of exactly 0 makes onResume show the splash.
	 */
	private static int state = 0;
	private ScreenUtil mScreenUtil;

	protected WKSessionStores store;
	protected TextView mTitle;
	protected ImageView mImgSwichPlayer;
	protected ProgressBar mLoading;

	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = WKSessionStores.getIntance();
		this.mainActivityWeakRef = new WeakReference<ActivityBaseClone>(this);
		mTitle = (TextView) findViewById(R.id.txt_main_title);
		mImgSwichPlayer = (ImageView) findViewById(R.id.imv_switch_player);
		mLoading = (ProgressBar) findViewById(R.id.pro_loading);
		state = 1;
		mScreenUtil = new ScreenUtil(this);
		// mScreenUtil must be assigned before this call, because setPageSize measures with it.
		setPageSize();
	}

	public void addHeader(String string, int i) {
	}

	@Override
	protected void onResume() {
		startNewApp = false;
		// Example: the user leaves the app, the delayed check finds no foreground process and
		// drops state from 1 to 0, so coming back resets it to 1 and starts the splash with extra
		// gohome 0 and request code 0.
		if (state == 0) {
			state = 1;
			Intent i = new Intent(this, WISeFansSplash.class);
			i.putExtra("gohome", 0);
			startActivityForResult(i, 0);
		}
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!startNewApp) {
			final Handler h = new Handler();
			// The 500 ms delay means the check runs after the next screen has had time to start,
			// so a move to another activity of this app normally still finds the process in the
			// foreground.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					new CheckAppRunningAsyncTask()
							.execute(ActivityBaseClone.this.getPackageName());
				}
			}, 500);

		}
		System.gc();

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		isStoppedActivity = false;
	}

	public void logEventFlurryAgent(String eventName,
			Map<String, String> articleParams) {

		// Adds the current language to the caller's map before logging, so the map must be
		// non-null and mutable, and an existing language entry is overwritten.
		articleParams.put("language", Utils.getLanguageforRequest());

		FlurryAgent.logEvent(eventName, articleParams);

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		isStoppedActivity = true;
		closeProgressDialog();
	}

	/**
	 * doInBackground runs off the main thread and returns true only when a running process named
	 * after the package has foreground importance; onPostExecute runs on the main thread.
	 */
	class CheckAppRunningAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String packageName;

		@Override
		protected Boolean doInBackground(String... params) {
			this.packageName = params[0];
			ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
				if (runningAppProcessInfo.processName.equals(packageName)
						&& runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == false) {
				// Each false result lowers state by one.
				state--;
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Show progress dialog.
	 */
	public void showProgressDialog(String msg) {
		if (!isStoppedActivity) {
			this.closeProgressDialog();
			if (mainActivityWeakRef.get() != null
					&& !mainActivityWeakRef.get().isFinishing()) {
				loadingProgress = ProgressDialog.show(this, "", msg, true, true);
			}
		}
	}

	/**
	 * Show waiting dialog.
	 */
	protected void showProgressDialogOnTop(String msg) {
		// Unlike showProgressDialog, this ignores isStoppedActivity, and it stretches the dialog
		// window to full screen anchored at the top.
		this.closeProgressDialog();
		if (mainActivityWeakRef.get() != null
				&& !mainActivityWeakRef.get().isFinishing()) {
			loadingProgress = ProgressDialog.show(this, "", msg, true, true);
			Window wd = loadingProgress.getWindow();
			wd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			wd.setGravity(Gravity.TOP);
		}
	}

	/**
	 * Close progress dialog.
	 */
	public void closeProgressDialog() {
		// A finishing activity dismisses its dialog too, so the dialog's window goes with it.
		if (mainActivityWeakRef.get() != null) {
			if (loadingProgress != null) {
				loadingProgress.dismiss();
				loadingProgress = null;
			}

		}
	}

	/**
	 * Show toast massage.
	 * 
	 * @param massage
	 *            content to message
	 */
	public void showToastMassage(int massage) {
		Toast.makeText(this, massage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Show toast massage.
	 * 
	 * @param massage
	 *            content to message
	 */
	public void showToastMassage(String massage) {
		Toast.makeText(this, massage, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consuming the search key keeps the default search handling from running.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setPageSize();
	}

	private void setPageSize() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int itemWidth = Math
				.round(mScreenUtil.convertDpToPixel(mScreenUtil.convertSize(140)));
		// Integer division rounds the count down: for example, a 1080 px wide screen with a 420 px
		// item width gives 2.
		PAGE_SIZE = displayMetrics.widthPixels / itemWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// When Utils.outSite reports true for this touch and the focused view, the keyboard is
		// hidden and focus cleared; the touch is still dispatched normally either way.
		if (Utils.outSite(ev, v)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide
																	// the
																	// keyboard
				v.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
