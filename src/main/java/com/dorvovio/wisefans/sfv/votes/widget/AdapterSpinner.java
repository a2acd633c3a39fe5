/*
 * Feeds Event names to a spinner from its own list. It overrides getCount and getItem, so the
 * ArrayAdapter's internal list, left empty by the super call, is never read. The closed spinner
 * and its drop-down share one binding method and differ only in layout. Null entries show blank
 * and cannot be picked.
 */
package com.dorvovio.wisefans.sfv.votes.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.votes.model.Event;

import java.util.ArrayList;

public class AdapterSpinner extends ArrayAdapter<Event> {
    private ArrayList<Event> mData;
    private LayoutInflater mInflater;

    /**
     * textViewResourceId only goes to super; the layouts actually inflated are fixed in getView
     * and getDropDownView.
     */
    public AdapterSpinner(Context context, int textViewResourceId, ArrayList<Event> data) {
        super(context, textViewResourceId);
        this.mData = data;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public boolean isEnabled(int position) {
        // A null event makes its row unselectable.
        return getItem(position) != null;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Event getItem(int i) {
        if (mData == null || mData.size() == 0) {
            return null;
        }

        return mData.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewIfNeed(position, convertView, parent, R.layout.event_name_layout);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return createViewIfNeed(position, convertView, parent, R.layout.event_name_dropdown_layout);
    }

    private View createViewIfNeed(int position, View convertView,
                                  ViewGroup parent, int layoutRes) {
        // Reads mData directly, so mData must be non-null and position must be within it.
        Event item = mData.get(position);
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached, since the spinner
            // adds the returned view itself.
            convertView = mInflater.inflate(layoutRes, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tv_event_name);
        // A null event, which isEnabled keeps unselectable, shows an empty row.
        tv.setText(item == null ? "" : item.getName());

        return convertView;
    }

    /**
     * Swaps the list reference only; call notifyDataSetChanged afterwards to refresh the spinner.
     */
    public void setData(ArrayList<Event> listEvent) {
        mData = listEvent;
    }

    public ArrayList<Event> getData () {
        return mData;
    }

    static class ViewHolder {
        TextView tv;
    }
}
