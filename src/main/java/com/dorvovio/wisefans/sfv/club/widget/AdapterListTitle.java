/*
 * Adapts a list of Title items to a scrolling list, sorting it in place by name on construction
 * and in setData. getView reuses rows through a ViewHolder kept in each row's tag, writes the
 * title name, and alternates light and dark backgrounds by position.
 */
package com.dorvovio.wisefans.sfv.club.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.club.model.Title;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterListTitle extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<Title> mListTitle;
	private LayoutInflater mInflater;
	
	public AdapterListTitle(Context context, ArrayList<Title> list) {
		mContext = context;
		mListTitle = list;
		mInflater = LayoutInflater.from(context);
		
		sortDataList();
	}

	@Override
	public int getCount() {
		return mListTitle==null?0:mListTitle.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing; a negative position still
		// reaches get and throws.
		return ((mListTitle!=null)&&(position<mListTitle.size()))?mListTitle.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Title title = mListTitle.get(pos);
		ViewHolder holder = null;
		
		// On first inflation the holder is stored in the row's tag, so recycled rows skip
		// findViewById and only read the tag back.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.club_title_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_club_title_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.tvTitle.setText(title.getName());
		
		// Even positions get the light background and odd ones the dark: rows 0, 2 and 4 are
		// light, 1 and 3 dark. It is set on every call because a recycled row keeps its old
		// background.
		if(pos%2==0)
			convertView.setBackgroundResource(R.drawable.club_title_item_background_light);
		else
			convertView.setBackgroundResource(R.drawable.club_title_item_background_dark);
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tvTitle;
	}
	
	private void sortDataList(){
		if(mListTitle!=null&&mListTitle.size()>0) Collections.sort(mListTitle);
	}
	
	/**
	 * Sorts the new list in place but does not notify; the caller must call notifyDataSetChanged
	 * to refresh.
	 */
	public void setData(ArrayList<Title> list){
		mListTitle = list;
		
		sortDataList();
	}
}
