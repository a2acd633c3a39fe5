package com.dorvovio.wisefans.sfv.model.vo;

/** A fan's cheer. */
public class FansCheering {
	public String id;
	public String message;
	public String username;
	public String createdTime;
}
