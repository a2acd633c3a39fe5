/*
 * A team member's name, position, detail page, thumbnail and category. compareTo orders by castId
 * in ascending order, so castIds 3 and 7 give -1 and equal ids give 0.
 */
package com.dorvovio.wisefans.sfv.model.vo;

/** A member of the team (players, coaches or otherstaff: the category); casts sort by castId. */
public class Cast implements Comparable<Cast> {
	public int castId;
	public String castName;
	public String castPosition;
	public String castDetailUrl;
	public String thumbnail;
	public String category;

	@Override
	public int compareTo(Cast another) {
		return castId < another.castId ? -1 : (castId == another.castId ? 0 : 1);
	}
}
