/*
 * The store's ticket tab, built on AbstractFragmentHolder. buildLayout inflates the pager and the
 * tournament label. updateData takes the tournament list from mLoadingService, and
 * notifyDataSetChanged either passes it to AdapterTicketFragment or shows the error layout when it
 * is empty. The label follows the pager: a page change sets it from mData, and every data change
 * sets it again for the current page. refresh shows the loading indicator and asks the service to
 * reload from the server.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.match.widget.AbstractFragmentHolder;

/** The ticket tab of the store: a pager of the tournaments with coming matches, named above it. */
public class TicketFragmentHolder extends AbstractFragmentHolder<Tournament> {
    private AdapterTicketFragment mAdapter;
    private TextView mTvTournamentName;
    private View rlError;

    @Override
    public void setType() {
        // The type is this class's simple name.
        mType = TicketFragmentHolder.class.getSimpleName();
    }

    @Override
    public void buildLayout(LayoutInflater inflater, ViewGroup container) {
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.ticket_holder, container, false);
        mLayoutContent = (ViewGroup) mRootLayout.findViewById(R.id.layout_content);
        mTvTournamentName = (TextView) mRootLayout.findViewById(R.id.tv_league_name);
        rlError = mRootLayout.findViewById(R.id.layout_error_featured);
        mAdapter = new AdapterTicketFragment(getActivity().getSupportFragmentManager(), mHandler);
        mPager = (ViewPager) mRootLayout.findViewById(R.id.ticket_pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // The label is taken from mData at the same index as the selected page.
                mTvTournamentName.setText(mData.get(page).getName());
            }
        });
    }

    @Override
    public void updateData() {
        mData = mLoadingService.getData();
    }

    @Override
    public void notifyDataSetChanged() {
        // Null and empty both show the error layout and leave the pager with its previous data.
        boolean empty = mData == null || mData.isEmpty();
        rlError.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
            // The index is clamped to the last tournament. If the pager is on page 4 and the list
            // shrinks to 3 items, item 2 names the label.
            mTvTournamentName.setText(mData.get(Math.min(mPager.getCurrentItem(), mData.size() - 1)).getName());
        }
    }

    public void refresh() {
        showRefreshLoading();
        mLoadingService.loadFromServer();
    }
}
