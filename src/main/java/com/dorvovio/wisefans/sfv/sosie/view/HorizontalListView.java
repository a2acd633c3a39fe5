/*
 * Lays out every item of a ListAdapter side by side in one LinearLayout inside a horizontal scroll
 * view, and turns touch events into a two-state scroll signal. setAdapter hooks a data-set
 * observer, so any change in the adapter rebuilds the whole row through fill. onTouchEvent feeds
 * report, which keeps the last state in mState and calls the listener only when the state changes.
 * The scroll bar is hidden.
 */
package com.dorvovio.wisefans.sfv.sosie.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of all the adapter's items, scrolled by touch; it tells a listener when the
 * user starts and stops scrolling.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL
        }

        void onScrollStateChanged(ScrollState scrollState);
    }

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private OnScrollStateChangedListener mListener;
    /**
     * Starts idle, so a release that follows no move sends nothing; report compares each new state
     * with this field.
     */
    private OnScrollStateChangedListener.ScrollState mState =
            OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        fill();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mListener = listener;
    }

    private void fill() {
        // Every item view is made anew with a null convertView, so views are never reused, and a
        // row of n items always holds exactly n children.
        mRow.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mRow.addView(mAdapter.getView(i, null, mRow));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            report(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            report(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        // The event still goes to HorizontalScrollView, which does the scrolling itself; the
        // listener only observes it.
        return super.onTouchEvent(ev);
    }

    private void report(OnScrollStateChangedListener.ScrollState state) {
        // Every ACTION_MOVE calls here, but this check means the listener hears one TOUCH_SCROLL
        // per drag and one IDLE when it ends.
        if (state != mState) {
            mState = state;
            if (mListener != null) {
                mListener.onScrollStateChanged(state);
            }
        }
    }
}
