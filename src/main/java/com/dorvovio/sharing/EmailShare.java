/*
 * Builds ACTION_SEND mail intents and opens them through a chooser. post and shareItem send text
 * only, while shareStarSosie first writes the bitmap to a temp PNG and attaches its file Uri. All
 * three paths end in send, which adds the subject resource.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;

import java.io.File;

/** Shares through the user's mail app: a text with a link, or the look-alike image. */
public class EmailShare implements IShare {
	private Activity mContext;

	public EmailShare(Activity ctx) {
		mContext = ctx;
	}

	@Override
	public void post(String link, String msg) {
		// The message comes first and the link goes on the next line. trim drops the newline when
		// the message is empty, e.g. "" and "L" give "L".
		send((msg + "\n" + link).trim(), null);
	}

	@Override
	public void shareItem(String linkThumbnail, String msg) {
		post(linkThumbnail, msg);
	}

	/** The image goes as a PNG file of the temp folder; unsaved, the mail has only the text. */
	public void shareStarSosie(Bitmap img, String msg) {
		String path = ImageUntils.saveImageToLocalfile("IMG_" + System.currentTimeMillis() + ".png", img,
				ImageUntils.getTempLocationFolder());
		send(msg, path == null ? null : Uri.fromFile(new File(path)));
	}

	private void send(String text, Uri image) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The rfc822 type asks for apps that handle mail messages.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_email_subject));
		i.putExtra(Intent.EXTRA_TEXT, text);
		if (image != null) {
			i.putExtra(Intent.EXTRA_STREAM, image);
		}
		mContext.startActivity(Intent.createChooser(i, mContext.getString(R.string.share_via)));
	}
}
