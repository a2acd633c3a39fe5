// Stand-in for the Facebook SDK 3.x HttpMethod: the HTTP methods of Graph requests.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
