/*
 * A serializable Item with a title and a content string, set and read through plain accessors.
 */
package com.dorvovio.wisefans.sfv.club.model;

import com.dorvovio.wisefans.sfv.common.Item;

/** A history or introduction page: content is its URL, title the base name of its bundled html. */
public class About extends Item {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
