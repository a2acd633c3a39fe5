/*
 * Adapts lists of Cast to the CoverFlowAdapter base, which works on thumbnail URL strings. The
 * constructor and notifyListObjectChanged both first map each Cast to its thumbnail field in list
 * order.
 */
package com.dorvovio.wisefans.sfv.view.carousel;

import android.app.Activity;

import com.dorvovio.wisefans.sfv.club.widget.CoverFlowAdapter;
import com.dorvovio.wisefans.sfv.model.vo.Cast;

import java.util.ArrayList;
import java.util.List;

/** Cover-flow adapter of the team: each item shows a person's thumbnail. */
public class CoverFlowAdapterEx extends CoverFlowAdapter {

    public CoverFlowAdapterEx(Activity context, List<Cast> data) {
        super(context, thumbnails(data));
    }

    private static List<String> thumbnails(List<Cast> data) {
        List<String> urls = new ArrayList<String>();
        // A null list would throw here. A Cast with a null thumbnail adds a null entry, and order
        // is kept.
        for (Cast cast : data) {
            urls.add(cast.thumbnail);
        }
        return urls;
    }

    /** Shows the given list in place of the current one (the caller's type is always 0, replace). */
    public void notifyListObjectChanged(List<Cast> data, int type) {
        // The type argument is not passed on.
        notifyListObjectChanged(thumbnails(data));
    }

    /** After a rotation the items are sized for the new screen width. */
    public void onConfigurationChanged(Activity context) {
        initDeviceWidth(context);
        notifyDataSetChanged();
    }
}
