/*
 * Model of a title holding its list of cups; compareTo orders titles by name, which
 * AdapterListTitle relies on when it sorts its list.
 */
package com.dorvovio.wisefans.sfv.club.model;

import com.dorvovio.wisefans.sfv.common.Item;

import java.util.ArrayList;

public class Title extends Item implements Comparable<Title>{
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<Cup> listCup;

	public ArrayList<Cup> getListCup() {
		return listCup;
	}

	public void setListCup(ArrayList<Cup> listCup) {
		this.listCup = listCup;
	}

	@Override
	public int compareTo(Title another) {
		return getName().compareTo(another.getName());
	}
	
}
