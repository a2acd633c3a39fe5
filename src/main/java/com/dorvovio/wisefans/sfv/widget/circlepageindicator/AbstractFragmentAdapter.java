/*
 * Backs a pager with one fragment per list item. getItem builds a page and hands it its item and
 * the handler. instantiateItem and destroyItem track the pages alive now by position.
 * notifyDataSetChanged refreshes those pages in place before the pager checks getItemPosition.
 * setData alone only swaps the list, so a notifyDataSetChanged must follow it for the count and
 * the pages to catch up.
 */
package com.dorvovio.wisefans.sfv.widget.circlepageindicator;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.common.AdapterItem;

import java.util.List;

/**
 * Pager adapter with one page fragment (from newInstance) per item. The pages get the item and
 * the owner's handler; on notifyDataSetChanged the live pages get their new item and updateUI.
 */
public abstract class AbstractFragmentAdapter<ITEM extends AdapterItem, F extends AdapterViewFragment<ITEM>>
        extends FragmentStatePagerAdapter {
    private final Handler mHandler;
    /**
     * Holds only the pages instantiated right now, keyed by pager position. instantiateItem fills
     * it and destroyItem empties it.
     */
    private final SparseArray<F> mPages = new SparseArray<F>();
    protected List<ITEM> mData;

    public AbstractFragmentAdapter(FragmentManager fm, Handler handler) {
        super(fm);
        mHandler = handler;
    }

    public abstract F newInstance();

    public void setData(List<ITEM> data) {
        mData = data;
    }

    @Override
    public Fragment getItem(int position) {
        F page = newInstance();
        page.setData(mData.get(position));
        page.setParent(mHandler);
        return (Fragment) page;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages until a list is set and
        // notified.
        return mData == null ? 0 : mData.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        mPages.put(position, (F) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** A page whose item is no longer in the data is dropped. */
    @SuppressWarnings("unchecked")
    @Override
    public int getItemPosition(Object object) {
        // indexOf goes by the item's equals, so when the list holds duplicates the page maps to
        // the first equal item.
        int position = mData == null ? -1 : mData.indexOf(((F) object).getData());
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < mPages.size(); i++) {
            int position = mPages.keyAt(i);
            // Pages past the new end keep their old item, and getItemPosition drops them if that
            // item is gone. Setting the item first makes getItemPosition report this same
            // position, so live pages are kept and updated rather than rebuilt.
            if (position < getCount()) {
                F page = mPages.valueAt(i);
                page.setData(mData.get(position));
                page.setParent(mHandler);
                page.updateUI();
            }
        }
        super.notifyDataSetChanged();
    }
}
