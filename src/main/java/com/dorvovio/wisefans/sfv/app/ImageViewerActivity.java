/*
 * Loads one media row from the local database by id and shows its title, description and picture.
 * For a video it shows the thumbnail and, on a tap, hands the video URL to a viewer app.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.wkbitmap.ImageFetcher;

/** One stored photo or video (extras album_id "photo"|"video", media_item_id); a video plays on a tap. */
public class ImageViewerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MediaItem item = DBManager.getInstance(this).getMediaTable()
				.fetchRow(getIntent().getStringExtra("media_item_id"));
		// An unknown or missing id closes the screen before any layout is set.
		if (item == null) {
			finish();
			return;
		}
		setContentView(R.layout.image_viewer);
		((TextView) findViewById(R.id.image_viewer_title)).setText(item.title);
		((TextView) findViewById(R.id.image_viewer_description)).setText(item.description);
		ImageView image = (ImageView) findViewById(R.id.image_viewer_image);
		// Any album_id other than the video string, or none at all, is treated as a photo.
		boolean isVideo = MediaItem.VIDEO_STR.equals(getIntent().getStringExtra("album_id"));
		// The fetcher gets the screen width in pixels. A photo loads url; a video loads
		// urlThumbnail.
		new ImageFetcher(this, getResources().getDisplayMetrics().widthPixels)
				.loadImage(isVideo ? item.urlThumbnail : item.url, image);
		if (isVideo) {
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.url), "video/*"));
				}
			});
		}
	}
}
