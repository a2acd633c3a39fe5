/*
 * Mutable record for one media entry as exchanged with the web service and the media table, with
 * status and type constants used by the loading tasks.
 */
package com.dorvovio.wisefans.sfv.media;

public class MediaItem {
	public static final String STATUS_ACTIVE = "actived";
    public static final String STATUS_DELETED = "deleted";
	public static final String PHOTO_STR = "photo";
	public static final String VIDEO_STR = "video";
	public String id;
	public String albumID;
	public String type;
	public String url;
	public String urlThumbnail;
	public String filename;
	public String thumName;
	public int width;
	public int height;
	public String tag;
	public String title;
	public String description;
	public String liked = "unlike";
	public int likeNo;
	public int viewNo;
	public int commentNo;
	public long createdAt;
	public long updatedAt;
	public String like_id = "";
	public String hashCode;
	/**
	 * The default equals STATUS_ACTIVE, so a new item is treated as active unless its status is
	 * set otherwise.
	 */
	public String status = "actived";
	
	public MediaItem(){
		
	}
	
	
}
