/*
 * Holds a season's matches in a mutable ArrayList; the getter returns the list itself, which is
 * null until set.
 */
package com.dorvovio.wisefans.sfv.match.model;

import java.util.ArrayList;

public class Season {
	private ArrayList<Match> listMatch;

	public ArrayList<Match> getListMatch() { return listMatch; }
	public void setListMatch(ArrayList<Match> listMatch) { this.listMatch = listMatch; }
}
