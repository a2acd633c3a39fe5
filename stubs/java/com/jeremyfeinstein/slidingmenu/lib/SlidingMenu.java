// Stand-in for the SlidingMenu library's SlidingMenu: a view holding the menu behind the content.
// The menu shows when the content moves aside by the menu's width (toggle(), or a horizontal
// swipe while sliding is enabled) and hides when it moves back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	private final FrameLayout mBehind, mAbove;
	private final View mShadow;
	private final int mSlop, mEdge;
	private int mOffset;
	private float mScrollScale, mDownX;
	private boolean mEnabled = true, mShowing, mSwipe;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (48 * getResources().getDisplayMetrics().density);
		mBehind = new FrameLayout(context);
		mShadow = new View(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setContent(int layoutResId) {
		inflateInto(mAbove, layoutResId);
	}

	public void setMenu(int layoutResId) {
		inflateInto(mBehind, layoutResId);
	}

	private void inflateInto(ViewGroup group, int layoutResId) {
		group.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, group);
	}

	/**
	 * Moves from the content frame into decor: the content goes back to its frame, and the window's
	 * root (action bar and content) lies above the menu.
	 */
	public void setAboveWindow(ViewGroup decor) {
		ViewGroup content = (ViewGroup) getParent();
		View root = content;
		while (root.getParent() != decor) {
			root = (View) root.getParent();
		}
		content.removeView(this);
		while (mAbove.getChildCount() > 0) {
			View v = mAbove.getChildAt(0);
			mAbove.removeView(v);
			content.addView(v);
		}
		decor.removeView(root);
		mAbove.addView(root);
		decor.addView(this, 0);
	}

	/** LEFT is the only mode: the menu lies on the left. */
	public void setMode(int mode) {
	}

	/** The content stays visible over this many pixels when the menu shows. */
	public void setBehindOffset(int offset) {
		mOffset = offset;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = offset;
		mBehind.setLayoutParams(lp);
		update();
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
		update();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** How far the menu moves with the content, as a share of the content's move (0: stays still). */
	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
		update();
	}

	public void setSlidingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		// The library's toggle() animates the slide, while here the content and the menu jump
		// straight to their new places.
		mShowing = !mShowing;
		update();
	}

	private void update() {
		int move = getWidth() - mOffset;
		mBehind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		mBehind.setTranslationX(mShowing ? 0 : -move * mScrollScale);
		mAbove.setTranslationX(mShowing ? move : 0);
		mShadow.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		mShadow.setTranslationX(move - mShadow.getLayoutParams().width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	/** A swipe starts on the content: at its left edge to show the menu, anywhere to hide it. */
	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mSwipe = mEnabled && (mShowing ? mDownX >= getWidth() - mOffset : mDownX <= mEdge);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			onDown(ev);
		return mSwipe && ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mSlop;
	}

	/** A swipe to the right shows the menu, one to the left hides it. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			onDown(ev);
		float dx = ev.getX() - mDownX;
		// Unlike the library, the content does not follow the finger during a swipe, and the menu
		// only toggles once the finger lifts.
		if (mSwipe && ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > mSlop && (dx > 0) != mShowing)
			toggle();
		return mSwipe;
	}
}
