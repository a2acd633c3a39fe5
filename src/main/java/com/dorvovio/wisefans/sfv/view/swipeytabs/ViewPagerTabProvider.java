/*
 * Supplies a title string for each position, such as a tab index.
 */
package com.dorvovio.wisefans.sfv.view.swipeytabs;

public interface ViewPagerTabProvider {
  public String getTitle(int position);

	
};
