/*
 * The contract each share channel meets: a link or thumbnail link plus a message.
 */
package com.dorvovio.sharing;

/** A way to share the app or an item: Facebook, Twitter or e-mail (ShareFactory). */
public interface IShare {
	void post(String link, String msg);

	void shareItem(String linkThumbnail, String msg);
}
