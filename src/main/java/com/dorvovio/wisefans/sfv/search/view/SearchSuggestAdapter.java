/*
 * Adapts a list of suggestion strings to list rows, each showing one underlined `TextView`. Rows
 * are recycled through a view holder kept in the view's tag.
 */
package com.dorvovio.wisefans.sfv.search.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;

import java.util.ArrayList;

public class SearchSuggestAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private Context mContext;
	private ArrayList<String> mSuggestList;
	private LayoutInflater mInflater;

	public SearchSuggestAdapter(Context context, ArrayList<String> listData) {
		this.mContext = context;
		this.mSuggestList = listData;
		this.mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mSuggestList == null ? 0 : mSuggestList.size();
	}

	public Object getItem(int position) {
		// Returns null only when the list is null or empty. Otherwise the position goes straight
		// to `get`.
		return mSuggestList == null || mSuggestList.size() == 0 ? null : mSuggestList.get(position);
	}

	/**
	 * Every item reports id 0, so ids cannot tell items apart.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int pos, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is offered. Otherwise the holder stored
		// in the tag avoids a new `findViewById` call.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.search_suggest_item, null);
			holder = new ViewHolder();
			holder.tvSuggest = (TextView) convertView.findViewById(R.id.tv_search_suggest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// OR-ing the underline flag keeps the existing paint flags. Applying it again on a
		// recycled row changes nothing.
		holder.tvSuggest.setPaintFlags(holder.tvSuggest.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		holder.tvSuggest.setText(mSuggestList.get(pos));
		return convertView;
	}

	static class ViewHolder {
		TextView tvSuggest;
	}

}
