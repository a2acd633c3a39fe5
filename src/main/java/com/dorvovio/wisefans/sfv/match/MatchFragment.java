/*
 * Shows one page of the match pager: a pull-to-refresh list of the matches of one Tournament. The
 * parent gives a Handler through setParent and the data through setData. onCreateView builds the
 * list and its AdapterMatch only if a tournament was set before the view was made. Scrolling to
 * the end asks the adapter for more rows. A pull sends MSG_LOAD_SERVER to the parent handler, and
 * updateUI later refreshes the rows and ends the pull indicator.
 */
package com.dorvovio.wisefans.sfv.match;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.match.widget.AdapterMatch;
import com.dorvovio.wisefans.sfv.players.BaseFragment;

public class MatchFragment extends BaseFragment implements
		AdapterViewFragment<Tournament> {
	private ViewGroup mRootLayout;
	private Tournament mTournament;
	private PullToRefreshListView mListView;
	private AdapterMatch mAdapter;
	private Handler mParentHandler;
	private ProgressBar mProgressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mActivity = (HomeActivity) getActivity();
		mRootLayout = (ViewGroup) inflater.inflate(R.layout.match, container,
				false);
		mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.progressBar1);
		mProgressBar.setVisibility(View.GONE);
		// With no tournament yet, the list keeps no listeners or adapter. updateUI and setData
		// skip their adapter work through their null checks.
		if (mTournament!=null) {
			mListView = (PullToRefreshListView) mRootLayout.findViewById(R.id.lv_match);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {

				}

				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// True when the last row is on screen. For example, first visible 10 plus 5
					// visible equals a total of 15.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (mAdapter.canLoadMore()) {
							// The offset is advanced before loadMore, and the list is refreshed so
							// the added rows show.
							mAdapter.updateOffsetTotal();
							mAdapter.loadMore();
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// The reload is handed to the parent, which must have been given through
					// setParent before the user pulls.
					mParentHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
				}
			});
			mAdapter = new AdapterMatch(getActivity().getBaseContext(), mTournament);
			mListView.setAdapter(mAdapter);
		}
		return mRootLayout;
	}
    @Override
    public void updateUI() {
		if (mAdapter != null && mListView != null) {
			mAdapter.notifyDataSetChanged();
			// Ends the pull-to-refresh spinner once the new rows are shown.
			mListView.onRefreshComplete();
		}
    }
	@Override
	public void setParent(Handler handler) {
		mParentHandler = handler;
	}
	@Override
	public void setData(Tournament data) {
		// An existing adapter gets the new data directly. The field is replaced in every case, so
		// a later onCreateView builds its adapter from the newest tournament.
		if (data != null && mTournament != null && mAdapter != null) {
			mAdapter.setData(data);
		}
		mTournament = data;
	}
	@Override
	public Tournament getData() {
		return mTournament;
	}
}
