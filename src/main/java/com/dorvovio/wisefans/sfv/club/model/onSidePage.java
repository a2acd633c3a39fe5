/*
 * Lets an implementer report whether it shows the first or the last page.
 */
package com.dorvovio.wisefans.sfv.club.model;

public interface onSidePage {

	public boolean isFirstPage();

	public boolean isLastPage();
}
