/*
 * A fan's cheering message with its author's username and creation time.
 */
package com.dorvovio.wisefans.sfv.model.vo;

public class FansCheering {
	public String id;
	public String message;
	public String username;
	public String createdTime;
}
