/*
 * Email helpers: a format check against Android's address pattern, and a send intent that any mail
 * app can accept.
 */
package com.dorvovio.wisefans.sfv.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Patterns;

public class EmailUtil {
	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Opens the user's mail app with an HTML message. */
	public static void sendEmailInHTML(Activity activity, String[] to, String subject, String html) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The text/html type with Spanned text from Html.fromHtml lets the receiving app keep the
		// formatting. The chooser always asks the user and is titled with the subject.
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_EMAIL, to);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		activity.startActivity(Intent.createChooser(i, subject));
	}
}
