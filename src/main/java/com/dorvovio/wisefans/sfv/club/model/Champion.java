/*
 * Holds a cup id and a year string.
 */
package com.dorvovio.wisefans.sfv.club.model;

/** A year the club won the cup cupId; champions sort by year. */
public class Champion implements Comparable<Champion> {
	private String cupId;
	private String year;

	public String getCupId() { return cupId; }
	public void setCupId(String cupId) { this.cupId = cupId; }
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }

	@Override
	public int compareTo(Champion another) {
		// Years compare as strings, which orders four-digit years like numbers, e.g. "1998" before
		// "2004". A null year throws.
		return year.compareTo(another.year);
	}
}
