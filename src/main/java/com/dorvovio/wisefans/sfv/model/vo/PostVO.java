/*
 * A player's post with its message, picture, link and Facebook like and comment counts.
 * created_time is a long, and ads holds an optional sponsored item that getAds returns.
 */
package com.dorvovio.wisefans.sfv.model.vo;

import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;

/** A player's post; post_type is 0 for Facebook, 1 for Twitter. */
public class PostVO {
	public String id;
	public String player_id;
	public int post_type;
	public String message;
	public String picture;
	public String link;
	public String message_type;
	public long created_time;
	public int FB_liked;
	public int FB_like_count;
	public int FB_comment_count;
	public ScrollingAdsItem ads;

	public ScrollingAdsItem getAds() {
		return ads;
	}
}
