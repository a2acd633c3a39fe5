/*
 * A news category id and name. compareTo orders by id in ascending order, so ids 2 and 5 give -1
 * and equal ids give 0.
 */
package com.dorvovio.wisefans.sfv.model.vo;

/** A news category; categories sort by id. */
public class NewsCategory implements Comparable<NewsCategory> {
	public int id;
	public String name;

	@Override
	public int compareTo(NewsCategory another) {
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
