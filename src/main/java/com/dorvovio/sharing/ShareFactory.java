/*
 * Maps a ShareType to an IShare. Facebook gets FacebookShare, Twitter gets an inline IShare that
 * hands the text to TwitterShareActivity, and Email, like any other value, gets EmailShare.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Intent;

import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.app.TwitterShareActivity;

public class ShareFactory {
	public enum ShareType {
		Facebook, Twitter, Email
	}

	public static IShare createShare(final Activity ctx, ShareType type) {
		switch (type) {
		case Facebook:
			return new FacebookShare(ctx);
		case Twitter:
			// The tweet is written and sent in TwitterShareActivity.
			return new IShare() {
				public void post(String link, String msg) {
					shareItem(link, msg);
				}

				public void shareItem(String linkThumbnail, String msg) {
					Intent i = new Intent(ctx, TwitterShareActivity.class);
					// The message, a space, then the link, trimmed, so an empty message leaves
					// just the link.
					i.putExtra("CON_KEY_MSG", (msg + " " + linkThumbnail).trim());
					ctx.startActivity(i);
				}
			};
		default:
			return new EmailShare(ctx);
		}
	}
}
