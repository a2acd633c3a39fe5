/*
 * Adapts a list of Champion entries to a grid, showing each entry's year in one TextView per cell.
 * The list is sorted in place by Champion's natural order on construction and whenever setDataList
 * replaces it.
 */
package com.dorvovio.wisefans.sfv.club.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.club.model.Champion;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterGridCups extends BaseAdapter{
	
	
	private Context mContext;
	private ArrayList<Champion> mList;
	private LayoutInflater mInflater;
	
	public AdapterGridCups(Context context, ArrayList<Champion> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		
		// The sort mutates the caller's list, so the caller sees the new order as well.
		sortDataList();
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing; a negative position still
		// reaches get and throws.
		return ((mList!=null)&&(position<mList.size()))?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Champion item = mList.get(pos);
		
		if(convertView==null){
			// The cast below requires the layout's root to be a TextView; a recycled view is
			// reused without re-inflating.
			convertView = mInflater.inflate(R.layout.club_cup_grid_item, null);
		}
		
		((TextView)convertView).setText(item.getYear());
		
		return convertView;
	}
	
	private void sortDataList(){
		if(mList!=null&&mList.size()>0) Collections.sort(mList);
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the grid redraws only after the caller does so.
	 */
	public void setDataList(ArrayList<Champion> list){
		mList = list;
		
		sortDataList();
	}

	
}
