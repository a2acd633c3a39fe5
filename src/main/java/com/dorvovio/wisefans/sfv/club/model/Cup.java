/*
 * Model of a cup under a title, holding its title id and the list of champions; ordering by name
 * lets Collections.sort arrange cups alphabetically.
 */
package com.dorvovio.wisefans.sfv.club.model;

import com.dorvovio.wisefans.sfv.common.Item;

import java.util.ArrayList;

public class Cup extends Item implements Comparable<Cup>{
	
	private static final long serialVersionUID = 1L;
		
	private String titleId;
	private ArrayList<Champion> listChampion;
	
	public String getTitleId() {
		return titleId;
	}
	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
	public ArrayList<Champion> getListChampion() {
		return listChampion;
	}
	public void setListChampion(ArrayList<Champion> listChampion) {
		this.listChampion = listChampion;
	}
	@Override
	public int compareTo(Cup another) {
		// Case-sensitive String order, so "Zeta" sorts before "alpha"; a null name on either side
		// throws NullPointerException.
		return getName().compareTo(another.getName());
	}
	
	
}
