/*
 * A read-only description of another app to list: its name, description, icon address and Android
 * link, with getters but no setters.
 */
package com.dorvovio.wisefans.sfv.model.vo;

public class MoreAppVO {
	private String app_name;
	private String description;
	private String app_icon;
	private String android_url;

	public String getApp_name() {
		return app_name;
	}

	public String getDescription() {
		return description;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public String getAndroid_url() {
		return android_url;
	}
}
