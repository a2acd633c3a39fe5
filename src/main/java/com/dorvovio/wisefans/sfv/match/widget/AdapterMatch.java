/*
 * Reuses AdapterTicket's row for each match, then changes two of its views: it hides the buy
 * button and sets the "vs" text. Both are set on every call, so a recycled row never keeps another
 * match's state.
 */
package com.dorvovio.wisefans.sfv.match.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.view.store.AdapterTicket;

/**
 * A tournament's matches: the rows and pages of AdapterTicket without the buy button, a finished
 * match showing its score in place of "vs".
 */
public class AdapterMatch extends AdapterTicket {
	public AdapterMatch(Context context, Tournament tournament) {
		super(context, tournament);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// The item is cast to Match, so every item the tournament supplies must be a Match.
		Match match = (Match) getItem(position);
		row.findViewById(R.id.btn_buy).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.vs)).setText("finish".equals(match.getStatus()) ? match.getRatio()
				: row.getResources().getString(R.string.vs));
		return row;
	}
}
