/*
 * A server account with its profile fields and session token. It also holds Facebook credentials
 * (token, and expiry as a long) and Twitter credentials (token, secret, screen name, consumer key
 * and consumer secret).
 */
package com.dorvovio.wisefans.sfv.model.vo;

/** An account of the club's server, with its linked Facebook and Twitter sessions. */
public class WFUser {
	public String userId;
	public String sessionToken;
	public String email;
	public String password;
	public String phone;
	public String name;
	public String username;
	public String age;
	public String gender;
	public String avatar;
	public String socialUserId;
	public String FBToken;
	public long FBTokenExpireDate;
	public String TWToken;
	public String TWSecret;
	public String TWSceenName;
	public String TWConsumerKey;
	public String TWConsumerSecret;
}
