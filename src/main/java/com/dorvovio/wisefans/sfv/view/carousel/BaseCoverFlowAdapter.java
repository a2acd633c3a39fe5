/*
 * Sends every getView call on to getCoverFlowItem, passing the recycled view as reusableView, so
 * subclasses build items through that one method. Item count and ids stay with BaseAdapter's
 * abstract methods.
 */
package com.dorvovio.wisefans.sfv.view.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Adapter of a CoverFlow: subclasses build each item in getCoverFlowItem. */
public abstract class BaseCoverFlowAdapter extends BaseAdapter {

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }
}
