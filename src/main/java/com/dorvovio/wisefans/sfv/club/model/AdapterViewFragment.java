/*
 * Contract for a page that holds one AdapterItem, reports to a parent Handler, and redraws through
 * updateUI.
 */
package com.dorvovio.wisefans.sfv.club.model;

import android.os.Handler;

import com.dorvovio.wisefans.sfv.common.AdapterItem;

public interface AdapterViewFragment<ITEM extends AdapterItem> {

	public ITEM getData();

	public void setData(ITEM item);

	public void setParent(Handler handler);

	public void updateUI();
}
