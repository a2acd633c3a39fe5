/*
 * One timeline entry. feedId, content and createdTime are common to all entries, while type
 * decides which of html, mediaType and mediaUrl are filled.
 */
package com.dorvovio.wisefans.sfv.model.vo;

/** An entry of the club's timeline: type feed (content), html (content, html) or media (content, mediaType, mediaUrl). */
public class TLFeed {
	public String feedId;
	public String type;
	public String content;
	public String createdTime;
	public String html;
	public String mediaType;
	public String mediaUrl;
}
