/*
 * Fetches pages of media through WFAccountProxy and maps each JSON object onto a MediaItem using
 * MediaTable's field list. The last-updated time for each type lives in shared preferences and is
 * sent as since. For a first page, the server's reply time is kept in memory, and only the update
 * methods copy it into preferences, so the stored time moves forward only when the caller says so.
 * getInstance returns a new object each time, so update must be called on the same instance that
 * fetched.
 */
package com.dorvovio.wisefans.sfv.media.provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.media.db.MediaTable;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server's photos and videos, asked for since the last-updated time kept per type. The time
 * the server gives with a first page becomes that type's time once the caller calls update*.
 */
public class MediaWebService {
	private SharedPreferences prefs;
	/**
	 * Per instance and in memory only; lost when the object is dropped.
	 */
	private HashMap<String, Long> serverTimes = new HashMap<String, Long>();

	private MediaWebService(Context context) {
		prefs = context.getSharedPreferences("media_updated_time", Context.MODE_PRIVATE);
	}

	public static MediaWebService getInstance(Context context) {
		return new MediaWebService(context);
	}

	/** A page of Constants.MEDIA_LIMIT items of the type changed since its time; throws when the server can't be read. */
	public ArrayList<MediaItem> getMediaList(int offset, String type) throws Exception {
		JSONObject reply = WFAccountProxy.call("/media?type=" + type + "&offset=" + offset + "&limit="
				+ Constants.MEDIA_LIMIT + "&since=" + prefs.getLong(type, 0), null);
		// The time is read only at offset 0, so for a listing fetched in pages the kept time is
		// its first page's; getLong throws when the reply has no time.
		if (offset == 0) {
			serverTimes.put(type, reply.getLong("time"));
		}
		JSONArray items = reply.getJSONArray("items");
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			MediaItem item = new MediaItem();
			for (Field f : MediaTable.FIELDS) {
				// Only keys that name a field are copied; other keys are ignored, and a missing
				// key leaves the field at its default.
				if (o.has(f.getName())) {
					MediaTable.setField(item, f, o.get(f.getName()));
				}
			}
			item.createdAt *= 1000; // the server's seconds, as the app's times (Utils.getDateTime) in ms
			item.updatedAt *= 1000;
			// Names derive from the URLs, so the same URL always maps to the same cached file
			// name.
			item.filename = ImageUntils.genSHA1InBase64(item.url);
			item.thumName = ImageUntils.genSHA1InBase64(item.urlThumbnail);
			list.add(item);
		}
		return list;
	}

	private void saveTime(String type) {
		// Nothing is saved unless this instance has fetched a first page of the type, and the
		// stored time is then left as it was.
		if (serverTimes.containsKey(type)) {
			// commit writes synchronously and blocks until the value is stored.
			prefs.edit().putLong(type, serverTimes.get(type)).commit();
		}
	}

	public void updateLastUpdatedTimePhoto() {
		saveTime(MediaItem.PHOTO_STR);
	}

	public void updateLastUpdatedTimeVideo() {
		saveTime(MediaItem.VIDEO_STR);
	}

	/**
	 * Removing the key makes the next fetch of that type send since=0.
	 */
	public void resetLastUpdatedTimePhoto() {
		prefs.edit().remove(MediaItem.PHOTO_STR).commit();
	}

	public void resetLastUpdatedTimeVideo() {
		prefs.edit().remove(MediaItem.VIDEO_STR).commit();
	}

	public void resetUpdatedTime() {
		// Clears the saved times of both types together, as they share this preferences file.
		prefs.edit().clear().commit();
	}

	/** Asks the server whether the e-mail has an account, and keeps it verified, with its digital ID, when the server says so. */
	public boolean checkEmailIsUsed(String email) {
		try {
			JSONObject reply = WFAccountProxy.call("/account/email?email=" + URLEncoder.encode(email, "UTF-8"), null);
			if (reply.optBoolean("verified")) {
				WKSessionStores.getIntance().saveBoolean(PreferenceKeys.CID_USER_VERIFIED, true);
				WKSessionStores.getIntance().saveString(PreferenceKeys.DIGITAL_ID, reply.optString("digitalId"));
			}
			// optBoolean gives false for a missing key, and a failed connection also returns
			// false, so the caller can't tell the two cases apart.
			return reply.optBoolean("used");
		} catch (IOException e) {
			return false;
		}
	}
}
