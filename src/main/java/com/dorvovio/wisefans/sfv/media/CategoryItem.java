/*
 * Plain data holder for one category entry; the two-argument constructor sets only name and
 * thumb_url, leaving status at its "actived" default.
 */
package com.dorvovio.wisefans.sfv.media;

public class CategoryItem {
	public final static String TYPE_PHOTO = "photo";
	
	public String id;
	public String type;
	public String thumb_url;
	public String name;
	public String status = "actived";
	public String thumbnail;
	public int sorder;
	public long createdAt;
	public long updatedAt;
	public long lastCheckUpdated;
	
	
	public CategoryItem(){
		
	}
	
	public CategoryItem(String name, String url){
		this.name = name;
		thumb_url = url;
	}
	
}
