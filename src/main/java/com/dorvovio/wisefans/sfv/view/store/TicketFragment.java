/*
 * One pager page listing a Tournament's matches through AdapterTicket in a pull-to-refresh list.
 * The parent holder supplies the data through setData and a Handler through setParent. Pulling
 * down sends MSG_LOAD_SERVER to that handler, and the holder later calls updateUI, which redraws
 * the list and ends the pull spinner. Reaching the last row asks the adapter for more rows.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** One page of the ticket pager: a tournament's coming matches with their buy buttons. */
public class TicketFragment extends BaseFragment implements AdapterViewFragment<Tournament> {
    /**
     * May be set before the view exists, and onCreateView reads it then.
     */
    private Tournament mTournament;
    private PullToRefreshListView mListView;
    private AdapterTicket mAdapter;
    /**
     * Set through setParent and required before a pull to refresh, since onRefresh uses it without
     * a check.
     */
    private Handler mParentHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.match, container, false);
        // The layout's own progress bar stays hidden; the pull-to-refresh spinner shows loading
        // instead.
        root.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        mListView = (PullToRefreshListView) root.findViewById(R.id.lv_match);
        // The adapter exists only if data was set before the view was created; after that, setData
        // updates it in place.
        if (mTournament != null) {
            mAdapter = new AdapterTicket(getActivity().getBaseContext(), mTournament);
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This is true whenever the last row is visible, for example 0 + 10 == 10 when the
                // whole list fits, and it fires on every scroll callback there. canLoadMore is
                // what stops repeated loads.
                if (mAdapter != null && first + visible == total && mAdapter.canLoadMore()) {
                    // The offset is updated before loading, and the list is redrawn after it.
                    mAdapter.updateOffsetTotal();
                    mAdapter.loadMore();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mParentHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
            }
        });
        return root;
    }

    @Override
    public void updateUI() {
        // Does nothing until the adapter exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void setParent(Handler handler) {
        mParentHandler = handler;
    }

    @Override
    public void setData(Tournament data) {
        // mTournament is always updated, so a view created later uses the newest data even when no
        // adapter existed yet.
        if (data != null && mAdapter != null) {
            mAdapter.setData(data);
        }
        mTournament = data;
    }

    @Override
    public Tournament getData() {
        return mTournament;
    }
}
