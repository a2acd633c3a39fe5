/*
 * One Facebook comment as FBCommentFragment parses it, with its like count and whether the user
 * liked it.
 */
package com.dorvovio.wisefans.sfv.model.vo;

public class CommentVO {
	public String id;
	public String message;
	public String created_time;
	public String from_name;
	public String from_userId;
	public int likes_count;
	public boolean user_liked;
}
