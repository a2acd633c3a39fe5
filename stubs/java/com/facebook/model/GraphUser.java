// Stand-in for the Facebook SDK 3.x GraphUser: the Graph object of a user.
package com.facebook.model;

public class GraphUser extends GraphObject {
	public GraphUser(GraphObject user) {
		super(user.json);
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getUsername() {
		return json.optString("username", null);
	}
}
