/*
 * A plain holder of one sponsor, filled field by field by SponsorManager.parse from the server's
 * JSON.
 */
package com.dorvovio.wisefans.sfv.sponsor;

public class SponsorItem {
	public String companyName;
	public String websiteURL;
	public String adsUnit;
	public String imageURLPortrait;
	public String imageURLLandscape;
}
