/*
 * Hosts FBCommentFragment full screen with no title bar, building it from the feed id, player id
 * and like count carried in the launching Intent.
 */
package com.dorvovio.wisefans.sfv.players;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dorvovio.wisefans.sfv.R;

public class ViewFBCommentActivity extends FragmentActivity {
	public static final String FEED_ID = "FEED_ID";
	public static final String LIKE_COUNT = "LIKE_COUNT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_fb_comment);
		String postId = getIntent().getStringExtra(FEED_ID);
		String playerId = getIntent().getStringExtra("PLAYER_ID");
		// A missing like count reads as 0; missing ids arrive as null.
		int likeCount = getIntent().getIntExtra(LIKE_COUNT, 0);

		// Any failure while creating or committing the fragment is only printed, leaving the
		// container empty.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction;
			// create fragment and put it into the container
			fragmentTransaction = fm.beginTransaction();
			FBCommentFragment commentFragment = FBCommentFragment.getIntance(postId, playerId, likeCount);
			fragmentTransaction.replace(R.id.main_container, commentFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
