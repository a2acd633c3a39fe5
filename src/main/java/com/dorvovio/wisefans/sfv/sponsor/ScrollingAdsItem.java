/*
 * Holds one ad as public fields filled by the constructor. Because it is Serializable, it can
 * travel as an intent extra to the ads player.
 */
package com.dorvovio.wisefans.sfv.sponsor;

import java.io.Serializable;

/** An ad for the ads player; type is 0 for a splash sponsor, 1 for an ad in a list. */
public class ScrollingAdsItem implements Serializable {
	/**
	 * A fixed serial version, so serialization checks this number and does not compute one from
	 * the shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	public String companyName;
	public String image320;
	public String image480;
	public String image720;
	public String videoURL;
	public String description;
	public String websiteURL;
	public int duration;
	public String thumbnail;
	public String adsUnit;
	/**
	 * The constructor does not set this field, so it stays 0 until setType is called.
	 */
	public int type;

	public ScrollingAdsItem(String companyName, String image320, String image480, String image720,
			String videoURL, String description, String websiteURL, int duration, String thumbnail,
			String adsUnit) {
		this.companyName = companyName;
		this.image320 = image320;
		this.image480 = image480;
		this.image720 = image720;
		this.videoURL = videoURL;
		this.description = description;
		this.websiteURL = websiteURL;
		this.duration = duration;
		this.thumbnail = thumbnail;
		this.adsUnit = adsUnit;
	}

	public String getImage720() {
		return image720;
	}

	public void setType(int type) {
		this.type = type;
	}
}
