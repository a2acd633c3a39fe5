/*
 * An Item that also holds its seasons, each of which holds matches, giving a Tournament, Season,
 * Match tree; the list is null until set.
 */
package com.dorvovio.wisefans.sfv.match.model;

import com.dorvovio.wisefans.sfv.common.Item;

import java.util.ArrayList;

public class Tournament extends Item {
	private static final long serialVersionUID = 1L;

	private ArrayList<Season> listSeason;

	public ArrayList<Season> getListSeason() { return listSeason; }
	public void setListSeason(ArrayList<Season> listSeason) { this.listSeason = listSeason; }
}
