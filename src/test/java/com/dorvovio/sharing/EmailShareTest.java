/*
 * Checks that EmailShare starts an intent wrapping an ACTION_SEND mail. A plain post sends the
 * text and the link joined by a newline, with no attachment. shareStarSosie writes the bitmap to a
 * file and attaches that file's Uri.
 */
package com.dorvovio.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailShareTest {
	@Test
	public void mailsTheTextWithItsLinkOrTheImageAsAFile() {
		Activity a = Robolectric.setupActivity(Activity.class);
		EmailShare share = new EmailShare(a);
		share.post("http://club.test/app", "Join me");
		// The started intent carries the mail in EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Join me\nhttp://club.test/app", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));

		share.shareStarSosie(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), "Look");
		mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", mail.getStringExtra(Intent.EXTRA_TEXT));
		Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// Decoding the attached file back into a bitmap 60 px wide shows that the picture itself
		// was written, not just a path.
		assertEquals(60, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}
}
