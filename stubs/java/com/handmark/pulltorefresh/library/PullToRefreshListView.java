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

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setEmptyView(View emptyView) {
		if (mEmptyView != null)
			mFrame.removeView(mEmptyView);
		mEmptyView = emptyView;
		mFrame.addView(emptyView);
		getRefreshableView().setEmptyView(emptyView);
	}
}
