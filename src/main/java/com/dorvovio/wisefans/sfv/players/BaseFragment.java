/*
 * The shared base of the app's fragments. It keeps the host as a FragmentActivity from onAttach,
 * adds the request language to Flurry events, and keeps at most one progress dialog open.
 * Subclasses open and close that dialog around their network work.
 */
package com.dorvovio.wisefans.sfv.players;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.slidemenu.ActivityBaseClone;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/** Base of the app's fragments: Flurry events, progress dialog and toasts. */
public class BaseFragment extends Fragment {
    /** The same handler and flag as ActivityBaseClone: what 1 means another app follows. */
    public static final Handler handler = ActivityBaseClone.handler;
    protected FragmentActivity mActivity;
    private ProgressDialog loadingProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any host that is not a FragmentActivity.
        mActivity = (FragmentActivity) activity;
    }

    public void logEventFlurryAgent(String eventName, Map<String, String> articleParams) {
        // The caller's map is changed in place and must be mutable; an existing "language" entry
        // is overwritten.
        articleParams.put("language", Utils.getLanguageforRequest());
        FlurryAgent.logEvent(eventName, articleParams);
    }

    public void showProgressDialog(String msg) {
        // Closing first leaves only one dialog referenced. No dialog is shown while the activity
        // is gone or finishing. The dialog is indeterminate and can be cancelled.
        closeProgressDialog();
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingProgress = ProgressDialog.show(getActivity(), "", msg, true, true);
        }
    }

    public void closeProgressDialog() {
        // Calling this again does nothing, because the reference is cleared.
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    public void showToastMassage(int massage) {
        Toast.makeText(getActivity(), massage, Toast.LENGTH_LONG).show();
    }

    public void showToastMassage(String massage) {
        Toast.makeText(getActivity(), massage, Toast.LENGTH_LONG).show();
    }
}
