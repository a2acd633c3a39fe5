// Stand-in for the Facebook SDK's com.facebook.android.FacebookError, an unchecked error the app
// catches; the stand-in never throws it.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
