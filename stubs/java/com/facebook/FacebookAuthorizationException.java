// Stand-in for the Facebook SDK 3.x FacebookAuthorizationException (a refused login); the
// stand-in login is never refused.
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
