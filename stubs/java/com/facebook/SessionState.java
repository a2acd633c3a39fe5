// Stand-in for the Facebook SDK 3.x SessionState (sign-in): the states a stand-in Session takes,
// and CREATED_TOKEN_LOADED, which the app checks for (no token is cached here).
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has OPENING, CLOSED_LOGIN_FAILED and CLOSED.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED
}
