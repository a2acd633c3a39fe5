/*
 * Tracks across all its screens whether the app left the foreground, and on the next resume shows
 * WISeFansSplash. It also starts and ends a Flurry session per screen and offers loading,
 * progress-dialog and toast helpers. The static state counter is shared by every subclass:
 * onCreate raises it to 1, a pause check lowers it when the process is no longer foreground, and
 * onResume starts the splash when it reads 0.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.first.WISeFansSplash;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.slidemenu.ActivityBaseClone;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Base of the screens outside the sliding menu. Like ActivityBaseClone it shows the sponsor splash
 * when the app comes back from the background. onCreate sets no content: subclasses may still
 * call requestWindowFeature after it.
 */
public abstract class ActivityBase extends FragmentActivity {
    /** The same handler and flag as ActivityBaseClone: what 1 means another app follows. */
    public static final Handler handler = ActivityBaseClone.handler;
    /** Set to 1 on create; lowered when a pause check finds the app in the background. */
    private static int state = 0;
    protected ScreenUtil mScreenUtil;
    private ProgressDialog loadingProgress;
    /**
     * True between onStop and onStart; while it is set, showProgressDialog shows nothing.
     */
    private boolean isStoppedActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
    }

    @Override
    protected void onResume() {
        // Cleared on each resume so the next pause runs the background check again.
        ActivityBaseClone.startNewApp = false;
        // Example: state is 1, the user leaves the app, the pause check finds it in the background
        // and state drops to 0. On return this branch sets 1 and opens the splash for a result
        // with gohome 0.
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
        // When startNewApp is set, the pause skips the check and state stays as it is.
        if (!ActivityBaseClone.startNewApp) {
            // The check runs 500 ms after the pause, off the main thread, as an AsyncTask.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckAppRunningAsyncTask().execute(getPackageName());
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        isStoppedActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        isStoppedActivity = true;
        closeProgressDialog();
    }

    class CheckAppRunningAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Process names are compared with the package name, so only the process named
                // after the package counts.
                if (info.processName.equals(params[0])
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                state--;
            }
        }
    }

    public void logEventFlurryAgent(String eventName, Map<String, String> articleParams) {
        // The map must be mutable, and any language value the caller put there is overwritten.
        articleParams.put("language", Utils.getLanguageforRequest());
        FlurryAgent.logEvent(eventName, articleParams);
    }

    /** The detail layouts carry their own header (btn_back, txt_title); callers wire it. */
    public void addHeaderDetail() {
    }

    public void showLoading(Activity activity) {
        Utils.showLoadingControl(activity);
    }

    public void hideLoading(Activity activity) {
        // Passes the activity's simple class name along, e.g. "CastDetailActivity".
        Utils.hideLoadingControl(activity, activity.getClass().getSimpleName());
    }

    public void showProgressDialog(String msg) {
        if (!isStoppedActivity) {
            // Only one dialog shows at a time: any earlier one is dismissed first.
            closeProgressDialog();
            if (!isFinishing()) {
                // Indeterminate and cancelable, with an empty title.
                loadingProgress = ProgressDialog.show(this, "", msg, true, true);
            }
        }
    }

    public void closeProgressDialog() {
        if (!isFinishing() && loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    public void showToastMassage(int massage) {
        Toast.makeText(this, massage, Toast.LENGTH_LONG).show();
    }

    public void showToastMassage(String massage) {
        Toast.makeText(this, massage, Toast.LENGTH_LONG).show();
    }
}
