/*
 * Adds pull-to-refresh to a ListView through a header row whose top padding changes. At rest, a
 * negative padding equal to the header's height hides it; a pull reveals it by half the finger
 * distance, and refreshing shows it whole. onTouchEvent moves through IDLE, PULL and RELEASE, and
 * on release calls onRefresh, which shows the progress and calls the listener. The owner must call
 * onRefreshComplete to hide the header again, and every touch still reaches ListView, so normal
 * scrolling keeps working.
 */
package com.dorvovio.wisefans.sfv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;

/**
 * A ListView with one header view: pulled down at the top and released, it refreshes
 * (OnRefreshListener) until onRefreshComplete. List positions therefore count the header as 0.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * RELEASE means the pull has passed the header height, so lifting the finger refreshes; PULL
     * means a shorter pull.
     */
    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    private final LinearLayout mHeader;
    private final ProgressBar mProgress;
    private final TextView mText;
    private final int mHeaderHeight;
    private OnRefreshListener mListener;
    private int mState;
    /**
     * -1 marks a gesture that did not begin with the header row visible; such a gesture never
     * pulls.
     */
    private float mStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setPadding(p, p, p, p);
        mHeader.addView(mProgress);
        mHeader.addView(mText);
        // Measured with unspecified specs before it is attached, so mHeaderHeight is its natural
        // height and the padding below can hide it exactly.
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        // The header carries no data and cannot be selected.
        addHeaderView(mHeader, null, false);
        setState(IDLE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows the refreshing header and calls the listener, as a released pull does. */
    public void onRefresh() {
        setState(REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        setState(IDLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Only a touch that starts with position 0, the header, visible can pull; otherwise -1
            // disables pulling for the whole gesture.
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mState != REFRESHING && mStartY >= 0 && getFirstVisiblePosition() == 0) {
                // Half the finger distance: a 300 px drag with a 100 px header gives 150, which is
                // past the height, so the state is RELEASE and the top padding becomes 50.
                int pulled = (int) (ev.getY() - mStartY) / 2;
                // An upward move gives zero or less, which returns to IDLE and hides the header
                // again.
                setState(pulled > mHeaderHeight ? RELEASE : pulled > 0 ? PULL : IDLE);
                if (pulled > 0) {
                    mHeader.setPadding(0, pulled - mHeaderHeight, 0, 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mStartY = -1;
            // Only a release from RELEASE refreshes; a release from PULL snaps the header back,
            // and during REFRESHING nothing changes here.
            if (mState == RELEASE) {
                onRefresh();
            } else if (mState == PULL) {
                setState(IDLE);
            }
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int state) {
        mState = state;
        mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        // Every state other than RELEASE and REFRESHING shows the pull text.
        mText.setText(state == RELEASE ? R.string.ptr_release_to_refresh
                : state == REFRESHING ? R.string.ptr_refreshing : R.string.ptr_pull_to_refresh);
        if (state == IDLE) {
            // A negative top padding equal to the height keeps the header just out of sight.
            mHeader.setPadding(0, -mHeaderHeight, 0, 0);
        } else if (state == REFRESHING) {
            mHeader.setPadding(0, 0, 0, 0);
        }
    }
}
