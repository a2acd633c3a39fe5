// Stand-in for Twitter (a sign-in service): the tweet, its text and image, goes to the backend
// replacement's POST /twitter/statuses as the one local signed-in user.
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.task.Transporter;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Shows the tweet of the extras "CON_KEY_MSG" (text) and "URL_IMAGE" (a PNG file, optional) and posts it. */
public class TwitterShareActivity extends Activity {
	/**
	 * Path of the PNG to attach, from the URL_IMAGE extra. It is null when none was given, as from
	 * ShareFactory's Twitter channel.
	 */
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_share_activity);
		((TextView) findViewById(R.id.txt_title)).setText(R.string.twitter);
		final EditText message = (EditText) findViewById(R.id.twitter_message);
		// A missing CON_KEY_MSG extra leaves the field empty.
		message.setText(getIntent().getStringExtra("CON_KEY_MSG"));
		mImagePath = getIntent().getStringExtra("URL_IMAGE");
		// The preview is decoded only when a path was given.
		if (mImagePath != null) {
			((ImageView) findViewById(R.id.twitter_image)).setImageBitmap(BitmapFactory.decodeFile(mImagePath));
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.twitter_post).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while sending, so one tap posts one tweet. onPostExecute enables it
				// again only on failure.
				v.setEnabled(false);
				new TweetTask().execute(message.getText().toString());
			}
		});
	}

	class TweetTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Form-encoded body, e.g. the text "Hi there" becomes status=Hi+there.
				String form = "status=" + URLEncoder.encode(params[0], "UTF-8");
				if (mImagePath != null) {
					byte[] png = Files.readAllBytes(new File(mImagePath).toPath());
					// Base64 output may hold +, / and =, so it is URL-encoded too before going
					// under media.
					form += "&media=" + URLEncoder.encode(Base64.encodeToString(png, Base64.NO_WRAP), "UTF-8");
				}
				// Only a thrown exception counts as failure; the reply is not read.
				Transporter.call("/twitter/statuses", form, false);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			// Success closes the screen; failure keeps the text so the user can try again.
			Toast.makeText(TwitterShareActivity.this, sent ? R.string.share_success : R.string.share_failed, Toast.LENGTH_SHORT).show();
			if (sent) {
				finish();
			} else {
				findViewById(R.id.twitter_post).setEnabled(true);
			}
		}
	}
}
