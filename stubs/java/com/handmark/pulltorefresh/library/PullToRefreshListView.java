// Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView that refreshes on a
// pull (see PullToRefreshBase); an empty view given to it is shown in the list's place.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private View mEmptyView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	private boolean mRegistering;

	/** Like the library, the listener gets the list's later scroll events, none at registration. */
	public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
		mRegistering = true;
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				listener.onScrollStateChanged(view, state);
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (!mRegistering)
					listener.onScroll(view, first, visible, total);
			}
		});
		mRegistering = false;
	}

	public void setEmptyView(View emptyView) {
		if (mEmptyView != null)
			mFrame.removeView(mEmptyView);
		mEmptyView = emptyView;
		mFrame.addView(emptyView);
		getRefreshableView().setEmptyView(emptyView);
	}
}
