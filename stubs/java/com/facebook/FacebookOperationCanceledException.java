// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (a cancelled login); the
// stand-in login is never cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
