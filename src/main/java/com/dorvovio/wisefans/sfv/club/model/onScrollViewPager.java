/*
 * Lets an implementer report whether scrolling toward a given direction is allowed.
 */
package com.dorvovio.wisefans.sfv.club.model;

public interface onScrollViewPager {

	public boolean isCanScroll(int direction);
}
