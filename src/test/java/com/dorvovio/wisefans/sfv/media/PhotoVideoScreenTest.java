/*
 * Opens HomeActivity on the photo or video tab, or through push intents, and follows a chosen item
 * into ImageViewerActivity. list() steps until the tab's adapter holds a minimum number of items.
 * viewer() steps until ScreenTests' next() returns a started ImageViewerActivity intent. The sort
 * test goes through the action bar's overflow menu and the dialog it opens. The push tests check
 * that the album and media id reach the viewer, including after the activity has been recreated.
 */
package com.dorvovio.wisefans.sfv.media;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;

/** Photos and videos through PhotoFragment and VideoFragment in HomeActivity, against the test server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoScreenTest {
	@Before
	public void setUp() {
		server();
	}

	/** The grid or list of the shown media tab, once it holds at least min items. */
	private static AbsListView list(HomeActivity a, int min) throws InterruptedException {
		// The list is expected as the first child of the first child of content_container. The
		// loop has no bound of its own.
		for (int i = 0;; i++) {
			step(i);
			ViewGroup container = (ViewGroup) a.findViewById(R.id.content_container);
			if (container != null && container.getChildCount() > 0) {
				AbsListView list = (AbsListView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
				if (list.getAdapter().getCount() >= min) {
					return list;
				}
			}
		}
	}

	private static Intent viewer() throws InterruptedException {
		Intent in = null;
		// Keeps stepping until an ImageViewerActivity intent has been started.
		for (int i = 0; in == null; i++) {
			step(i);
			in = next(ImageViewerActivity.class);
		}
		return in;
	}

	@Test
	public void photosLoadSortByNameAndOpenInTheViewer() throws Exception {
		HomeActivity a = home(HomeActivity.TYPE_PHOTO);
		assertEquals(50, list(a, 50).getAdapter().getCount());

		ArrayList<View> more = new ArrayList<View>(); // the action bar's overflow button
		// The overflow button is found by the platform's content description "More options".
		a.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		more.get(0).performClick();
		idle();
		ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		assertEquals("Sort", ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
		// "Sort" is the first overflow entry. Choosing item 2 in its dialog must order the photos
		// by title, compared ignoring case below.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ListAdapter items = list(a, 50).getAdapter();
		for (int i = 1; i < items.getCount(); i++) {
			assertTrue(((MediaItem) items.getItem(i - 1)).title.compareToIgnoreCase(((MediaItem) items.getItem(i)).title) <= 0);
		}

		// The list is looked up again after sorting rather than reused.
		AbsListView grid = list(a, 50);
		grid.performItemClick(null, 0, 0);
		Intent in = viewer();
		assertEquals("photo", in.getStringExtra("album_id"));
		// Position 0 is the first photo by title, and its id must reach the viewer.
		assertEquals(((MediaItem) items.getItem(0)).id, in.getStringExtra("media_item_id"));
		ImageViewerActivity v = Robolectric.buildActivity(ImageViewerActivity.class, in).setup().get();
		assertEquals(((MediaItem) items.getItem(0)).title,
				((TextView) v.findViewById(R.id.image_viewer_title)).getText().toString());
	}

	@Test
	public void pushedVideoOpensInTheViewer() throws Exception {
		Intent push = new Intent().putExtra("push_type", "media").putExtra("push_media_type", "video")
				.putExtra("push_media_id", "v60");
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, push).setup().get();
		// The pushed video makes the tab show videos; all 6 must load before the viewer opens on
		// v60.
		assertEquals(6, list(a, 6).getAdapter().getCount());
		Intent in = viewer();
		assertEquals("video", in.getStringExtra("album_id"));
		assertEquals("v60", in.getStringExtra("media_item_id"));
	}

	/** A photo pushed to a recreated home that shows the photos. */
	@Test
	public void pushedPhotoOpensAfterARecreation() throws Exception {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		open(c.get(), HomeActivity.TYPE_PHOTO);
		c.recreate();
		// The push arrives through newIntent on the recreated activity, so it is handled by
		// onNewIntent while the photos tab shows.
		c.newIntent(new Intent().putExtra("push_type", "media").putExtra("push_media_type", "photo").putExtra("push_media_id", "p7"));
		assertEquals("p7", viewer().getStringExtra("media_item_id"));
	}
}
