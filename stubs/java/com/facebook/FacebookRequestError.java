// Stand-in for the Facebook SDK 3.x FacebookRequestError: why a Graph request failed (HTTP status
// and message).
package com.facebook;

public class FacebookRequestError {
	private final int mStatus;
	private final String mMessage;

	FacebookRequestError(int status, String message) {
		mStatus = status;
		mMessage = message;
	}

	/** The stand-in has no message resources to show the user. */
	public int getUserActionMessageId() {
		return 0;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + mStatus + ", errorMessage: " + mMessage + "}";
	}
}
