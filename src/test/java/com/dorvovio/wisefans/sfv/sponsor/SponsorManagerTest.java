/*
 * Checks that SponsorManager stores fetched sponsors for the next start and shows them one after
 * another. A first manager fetches from the server. A second manager on the same activity must
 * then report both sponsors at once. After start(), one sponsor is triggered right away and the
 * next after looper time passes, then finishSponsor. The sponsors' images must be saved in the
 * media folder under hashed names.
 */
package com.dorvovio.wisefans.sfv.sponsor;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvovio.wisefans.sfv.media.util.ImageUntils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorManagerTest {
	@Test
	public void sponsorsAreSavedForTheNextStartAndShownOneAfterAnother() throws Exception {
		server();
		Activity a = Robolectric.buildActivity(Activity.class).get();
		SponsorManager first = new SponsorManager(a);
		// Waits up to 200 rounds of 50 ms, about 10 seconds, for the first fetch to fill the
		// manager.
		for (int i = 0; i < 200 && first.getCount() == 0; i++) {
			Thread.sleep(50);
		}
		// The next start has them at once, from the cache, before its own fetch ends.
		SponsorManager next = new SponsorManager(a);
		assertEquals(2, next.getCount());

		final List<SponsorItem> shown = new ArrayList<SponsorItem>();
		next.setSponsorListener(new SponsorManager.SponsorInterface() {
			public void trigger(SponsorItem item) {
				shown.add(item);
			}

			public void finishSponsor() {
				// A finish is recorded as null, so triggers and the finish keep their order in one
				// list.
				shown.add(null);
			}
		});
		next.start();
		// idle runs only tasks that are already due, so only the first sponsor is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown.size());
		// Ten seconds of looper time bring the second sponsor and then the finish, three entries
		// in all.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(3, shown.size());
		assertEquals("Brauerei Seeland", shown.get(1).companyName);
		assertEquals(null, shown.get(2));
		for (String url : new String[] { shown.get(0).imageURLPortrait, shown.get(1).imageURLLandscape }) {
			// Each image is stored in the media folder under the base64 SHA-1 of its URL.
			assertTrue(new File(ImageUntils.getMediaLocationFolder() + ImageUntils.genSHA1InBase64(url)).isFile());
		}
	}
}
