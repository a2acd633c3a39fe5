package com.dorvovio.wisefans.sfv.sponsor;

/** A full-screen sponsor. */
public class SponsorItem {
	public String companyName;
	public String websiteURL;
	public String adsUnit;
	public String imageURLPortrait;
	public String imageURLLandscape;
}
