/*
 * A player's profile, social accounts, latest post summary, unread and comment counts, favourite
 * flag and resemblance percentage, with an optional sponsored item that getAds returns.
 */
package com.dorvovio.wisefans.sfv.model.vo;

import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;

/** A player; latest_post_type is 0 for Facebook, 1 for Twitter, -1 for none. */
public class PlayerVO {
	public String id;
	public String name;
	public String popular_name;
	public String image;
	public String status;
	public int sorder;
	public String facebook;
	public String twitter;
	public String latest_post;
	public long latest_post_time;
	public int latest_post_type;
	public int uread_count;
	public int number_comment_lastest;
	public int is_favorite;
	public int frPercent;
	public ScrollingAdsItem ads;

	public ScrollingAdsItem getAds() {
		return ads;
	}
}
