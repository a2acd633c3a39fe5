/*
 * Ties a paged fragment to a LoadingService. The constructor has the subclass set mType first and
 * then builds the service around the main-thread handler. onCreateView builds the layout once,
 * then either shows data already loaded or starts the local load. The service's thread posts
 * messages that the handler turns into a server reload or a refresh through the subclass's
 * updateData and notifyDataSetChanged. mRootLayout outlives view recreation and is detached from
 * its old parent before it is returned again.
 */
package com.dorvovio.wisefans.sfv.match.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.sfv.club.model.onSidePage;
import com.dorvovio.wisefans.sfv.common.AdapterItem;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;

/**
 * A screen of pages filled by a LoadingService: the local copy first, then the server. The view
 * is built once and reused. Handler messages: 11 data loaded, 13 reload from the server, 14 load
 * failed. The handler and the push info work before the fragment is attached.
 */
public abstract class AbstractFragmentHolder<T extends AdapterItem> extends BaseFragment
        implements onSidePage {
    /**
     * Set in setType, which runs from this class's constructor before any subclass field
     * initializer, so setType must not rely on subclass fields.
     */
    protected String mType;
    protected ViewGroup mRootLayout;
    protected ViewGroup mLayoutContent;
    protected ViewPager mPager;
    protected CirclePageIndicator mIndicator;
    /**
     * Filled by the subclass in updateData; isLastPage treats null as being on the last page.
     */
    protected List<T> mData;
    protected long mLastUpdatedTime;
    /**
     * Bound to the main looper rather than the calling thread, so the service's worker thread can
     * post here and the cases below run on the UI thread. As a field initializer it exists before
     * the constructor body builds the service.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Constants.MSG_LOAD_SERVER:
                showRefreshLoading();
                mLoadingService.loadFromServer();
                break;
            case Constants.MSG_UPDATE_UI:
            // A failure takes the same path minus updateData, so the adapter is notified again
            // with the data it already had.
            case Constants.MSG_LOAD_FAIL:
                hideRefreshLoading();
                if (isAdded()) {
                    // A screen change already committed goes first: the pages' own transaction
                    // runs after it and must not add pages to a pager that it took away.
                    getFragmentManager().executePendingTransactions();
                }
                // Null until onCreateView has built the layout. An earlier message only hides the
                // loading control, and the data stays in the service for onCreateView to pick up.
                if (mRootLayout != null) {
                    if (msg.what == Constants.MSG_UPDATE_UI) {
                        updateData();
                    }
                    notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };
    protected LoadingService<T> mLoadingService;

    /**
     * The order matters: the service keeps mType as its type, so setType has to run before the
     * service is built.
     */
    public AbstractFragmentHolder() {
        setType();
        mLoadingService = new LoadingService<T>(mType, mHandler);
    }

    public abstract void setType();

    /** Must set mRootLayout (and the pager views the subclass uses). */
    public abstract void buildLayout(LayoutInflater inflater, ViewGroup container);

    public abstract void updateData();

    public abstract void notifyDataSetChanged();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mRootLayout == null) {
            buildLayout(inflater, container);
            // The view is reused and keeps its pages: a pager state restored by the
            // FragmentManager would add pages while it runs a transaction, which it refuses.
            mPager.setSaveEnabled(false);
            // Data already in the service, from an earlier view or a load that finished before any
            // view existed, is shown without reloading. Otherwise the local load starts, and the
            // server reload follows it.
            if (mLoadingService.getData() != null) {
                updateData();
                notifyDataSetChanged();
            } else {
                mLoadingService.loadFromDatabase();
            }
        } else if (mRootLayout.getParent() != null) {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }
        // Later calls return the same root, detached first from its previous container, because a
        // view can have only one parent.
        return mRootLayout;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Only forwards to the service, so it works before the fragment is attached; a non-null map
     * turns the service's push flag on.
     */
    public void setPushInfo(HashMap<String, String> pushInfo) {
        mLoadingService.setPushInfo(pushInfo);
    }

    protected void showRefreshLoading() {
        Utils.showLoadingControl(getActivity());
    }

    /**
     * Passes mType, so the loading control being hidden is the one for this screen's type.
     */
    private void hideRefreshLoading() {
        Utils.hideLoadingControl(getActivity(), mType);
    }

    @Override
    public boolean isFirstPage() {
        // Uses the pager, so it is valid only after onCreateView has built the layout.
        return mPager.getCurrentItem() == 0;
    }

    @Override
    public boolean isLastPage() {
        // With 3 items, page 2 is last (2 >= 3 - 1). With no items the bound is -1, so any page
        // counts as last.
        return mData == null || mPager.getCurrentItem() >= mData.size() - 1;
    }
}
