/*
 * Loads the full-screen sponsor list twice. First it reads the cached "sponsors" reply
 * synchronously and keeps only the sponsors whose two images are already on disk. Then a
 * background thread asks the server, rewrites the cache, fetches missing images and swaps mItems.
 * start takes whichever list is current and steps through it on the main-thread Handler: it calls
 * trigger for each sponsor and finishSponsor at the end. pause and destroyTimer cancel that chain,
 * and getListAds reads the "ads" array of the same cached reply.
 */
package com.dorvovio.wisefans.sfv.sponsor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.media.util.ImportFile;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.util.FileCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen sponsors: the server's list of the last start (file cache "sponsors"), each with
 * its images saved in the media folder under genSHA1InBase64(url); shown one after another. The
 * same answer holds the list ads.
 */
public class SponsorManager {
	/**
	 * Milliseconds each sponsor stays on screen before the next one is triggered.
	 */
	private static final int SHOW_TIME = 3000;
	private final Handler mTimer = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the background thread replaces the list while the UI thread may read it;
	 * the list is only ever replaced whole, never changed in place.
	 */
	private volatile List<SponsorItem> mItems = new ArrayList<SponsorItem>();
	private SponsorInterface mListener;

	public interface SponsorInterface {
		void trigger(SponsorItem item);

		void finishSponsor();
	}

	public SponsorManager(Activity activity) {
		try {
			// Any failure here (no cache file, bad JSON or a missing key) keeps the empty list, so
			// getCount is 0 until the download finishes.
			mItems = parse(new JSONObject(FileCache.readFileAsString("sponsors")), false);
		} catch (Exception e) {
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread because it calls the server and parse may call
					// fetchImage; if it fails, the cached list stays.
					JSONObject reply = WFAccountProxy.call("/sponsors", null);
					// The raw reply is cached before it is parsed, so getListAds and the next
					// start see it even if parsing then fails.
					FileCache.writeFile("sponsors", reply.toString());
					mItems = parse(reply, true);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/** The sponsors whose two images are saved (fetched first when fetch is set). */
	private static List<SponsorItem> parse(JSONObject json, boolean fetch) throws Exception {
		JSONArray a = json.getJSONArray("sponsors");
		List<SponsorItem> l = new ArrayList<SponsorItem>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			SponsorItem s = new SponsorItem();
			s.companyName = o.getString("companyName");
			s.websiteURL = o.getString("websiteURL");
			s.adsUnit = o.getString("adsUnit");
			s.imageURLPortrait = o.getString("imageURLPortrait");
			s.imageURLLandscape = o.getString("imageURLLandscape");
			// && short-circuits, so the landscape image is neither checked nor fetched when the
			// portrait one is missing.
			if (saved(s.imageURLPortrait, fetch) && saved(s.imageURLLandscape, fetch)) {
				l.add(s);
			}
		}
		return l;
	}

	private static boolean saved(String url, boolean fetch) throws Exception {
		String name = ImageUntils.genSHA1InBase64(url);
		// With fetch false this only checks the disk. With fetch true, a missing file goes to
		// ImportFile.fetchImage under the same hashed name.
		return new File(ImageUntils.getMediaLocationFolder() + name).isFile()
				|| fetch && ImportFile.fetchImage(url, name);
	}

	/** The list ads ("ads") of the server's last answer, for the lists that show them as rows. */
	public static List<ScrollingAdsItem> getListAds() {
		List<ScrollingAdsItem> l = new ArrayList<ScrollingAdsItem>();
		try {
			// An ad missing a required key throws, and the catch ends the loop: ads before it are
			// kept, the rest are dropped, and missing optional keys become null.
			JSONArray a = new JSONObject(FileCache.readFileAsString("sponsors")).getJSONArray("ads");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				l.add(new ScrollingAdsItem(o.getString("companyName"), o.getString("image320"),
						o.getString("image480"), o.getString("image720"), o.optString("videoURL", null),
						o.optString("description", null), o.getString("websiteURL"), o.getInt("duration"),
						o.optString("thumbnail", null), o.getString("adsUnit")));
			}
		} catch (Exception e) {
		}
		return l;
	}

	public int getCount() {
		return mItems.size();
	}

	public void setSponsorListener(SponsorInterface listener) {
		mListener = listener;
	}

	/** Triggers each sponsor for SHOW_TIME ms on the UI thread, then finishSponsor. */
	public void start() {
		// The list is taken once, so a download that swaps mItems during the show does not change
		// the sequence.
		final List<SponsorItem> items = mItems;
		mTimer.post(new Runnable() {
			// Position of the next sponsor, kept inside the runnable because the same instance is
			// posted again each time.
			int index;

			@Override
			public void run() {
				if (index < items.size()) {
					mListener.trigger(items.get(index++));
					mTimer.postDelayed(this, SHOW_TIME);
				} else {
					// With an empty list the first run comes straight here, so finishSponsor is
					// called at once.
					mListener.finishSponsor();
				}
			}
		});
	}

	public void pause() {
		destroyTimer();
	}

	public void destroyTimer() {
		// A null token removes every pending callback of this handler, which breaks the chain; a
		// later start begins again at the first sponsor.
		mTimer.removeCallbacksAndMessages(null);
	}
}
