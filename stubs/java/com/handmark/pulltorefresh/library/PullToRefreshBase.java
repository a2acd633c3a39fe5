// Stand-in for the PullToRefresh library's PullToRefreshBase: wraps a scrolling view; pulling it
// down past its start (or, in Mode.BOTH, up past its end) starts a refresh, shown by a progress
// bar at that end until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		/**
		 * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final FrameLayout mFrame;
	private final T mRefreshableView;
	private final ProgressBar mHeader, mFooter;
	private final int mSlop, mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing;
	private float mDownY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mRefreshableView = refreshableView;
		mHeader = new ProgressBar(context);
		mFooter = new ProgressBar(context);
		mFrame = new FrameLayout(context);
		mFrame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		onRefreshComplete();
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	/** 1 for a pull down at the start, -1 for a pull up at the end (Mode.BOTH), else 0. */
	private int pull(float dy, int minDistance) {
		if (mRefreshing || Math.abs(dy) <= minDistance)
			return 0;
		if (dy > 0 && !mRefreshableView.canScrollVertically(-1))
			return 1;
		return dy < 0 && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1) ? -1 : 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		return ev.getAction() == MotionEvent.ACTION_MOVE && pull(ev.getY() - mDownY, mSlop) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		int pull = ev.getAction() == MotionEvent.ACTION_UP ? pull(ev.getY() - mDownY, mPullDistance) : 0;
		if (pull != 0) {
			mRefreshing = true;
			(pull > 0 ? mHeader : mFooter).setVisibility(VISIBLE);
			// With both kinds of listener set, OnRefreshListener2 is called here; in the library
			// each setter clears the other listener, so only the last one set is called.
			if (mListener2 != null && pull > 0)
				mListener2.onPullDownToRefresh(this);
			else if (mListener2 != null)
				mListener2.onPullUpToRefresh(this);
			else if (mListener != null)
				mListener.onRefresh(this);
		}
		return true;
	}
}
