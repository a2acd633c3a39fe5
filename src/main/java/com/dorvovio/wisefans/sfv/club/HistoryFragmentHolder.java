/*
 * Shows the club history as a swipeable pager of About pages with a dot indicator, and serves as
 * page 0 of ClubFragment. The base holder supplies the loading service, handler and shared fields;
 * this class builds the layout, copies loaded data into mData in updateData, and pushes mData into
 * the adapter in notifyDataSetChanged. refresh shows the refresh loader and asks the loading
 * service for a fresh server load.
 */
package com.dorvovio.wisefans.sfv.club;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.club.widget.AdapterAboutFragment;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.CirclePageIndicator;

public class HistoryFragmentHolder extends AbstractFragmentHolder<About> {
    private AdapterAboutFragment mAdapter;

    @Override
    public void setType() {
        mType = HistoryFragmentHolder.class.getSimpleName();
    }

    @Override
    public void buildLayout(LayoutInflater inflater, ViewGroup container) {
        // Copies this holder's last-updated time into a static in WebServiceConfig each time the
        // layout is built.
        WebServiceConfig.sHistoryLastUpdatedTime = mLastUpdatedTime;
        mRootLayout = (ViewGroup)inflater.inflate(R.layout.club_history_holder, container, false);
        mLayoutContent = (ViewGroup)mRootLayout.findViewById(R.id.layout_content);
        mAdapter = new AdapterAboutFragment(getActivity().getSupportFragmentManager(), mHandler);
        mPager = (ViewPager)mRootLayout.findViewById(R.id.club_histories_pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)mRootLayout.findViewById(R.id.club_histories_indicator);
        mIndicator.setViewPager(mPager);
    }

    @Override
    public void updateData() {
        mData = mLoadingService.getData();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            // The adapter receives the whole list on each change and then rebuilds its pages.
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
        }
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
            // Dots show only with two or more items; with null, zero or one item they are hidden.
            if (mData != null && mData.size() > 1) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }
    }

    public void refresh() {
        showRefreshLoading();
        // Push notification is turned off before the load is started.
        mLoadingService.setPushNotification(false);
        mLoadingService.loadFromServer();
    }
}
