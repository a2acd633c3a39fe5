/*
 * Loads the players from the server, the local database or a file cache, and keeps them in static
 * lists shared by every instance. Asynchronous loads run as PostProxy.Call, whose work() runs off
 * the UI thread and done() on it, so setPlayers and the listener calls happen on the UI thread.
 * syncDataFromServerInBackground instead runs load on the caller's thread and posts its notice to
 * the main looper. setPlayers sorts the players and derives the favourites from is_favorite, while
 * setFavorite edits both lists and the database for one player. Every server request carries the
 * device token from deviceToken().
 */
package com.dorvovio.wisefans.sfv.model;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.db.PlayerDataTable;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.LoadPlayerListenter;
import com.dorvovio.wisefans.sfv.players.PlayerController;
import com.dorvovio.wisefans.sfv.players.SelectFavoriteActivity;
import com.dorvovio.wisefans.sfv.util.FileCache;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The players (server paths /player/... of ClubServer), kept in the local database and in two
 * static lists, all players and the favourites, replaced whole when they change. Listeners are
 * called on the UI thread.
 */
public class PlayerProxy {
	public interface UpdatePlayerViewListener {
		void onUpdateView();

		void onLoadFail();
	}

	/**
	 * Volatile so that a vector assigned on one thread is seen by the others; a reader still
	 * iterating the older vector is not disturbed by the swap.
	 */
	private static volatile Vector<PlayerVO> playerList = new Vector<PlayerVO>();
	private static volatile Vector<PlayerVO> favoriteList = new Vector<PlayerVO>();
	private Activity mActivity;
	private LoadPlayerListenter mListener;
	private LoadPlayerListenter mChangeListener;

	public PlayerProxy(Activity activity) {
		this(activity, null, null);
	}

	public PlayerProxy(Activity activity, LoadPlayerListenter listener) {
		this(activity, listener, null);
	}

	/** changeListener hears onChangePlayerListNotify after a sync. */
	public PlayerProxy(Activity activity, LoadPlayerListenter listener, LoadPlayerListenter changeListener) {
		mActivity = activity;
		mListener = listener;
		mChangeListener = changeListener;
	}

	public static Vector<PlayerVO> getPlayerList() {
		return playerList;
	}

	public static Vector<PlayerVO> getFavoriteList() {
		return favoriteList;
	}

	/** The active players but the association (460), for the look-alike game; first: scores reset. */
	public static Vector<PlayerVO> getPlayerListSosie(boolean first) {
		Vector<PlayerVO> l = new Vector<PlayerVO>();
		for (PlayerVO p : playerList) {
			// With first true, the frPercent of every player is reset, including those filtered
			// out; these are the shared objects, not copies.
			p.frPercent = first ? 0 : p.frPercent;
			if ("actived".equals(p.status) && !p.id.equals("460")) {
				l.add(p);
			}
		}
		return l;
	}

	private static void sort(Vector<PlayerVO> l) {
		Collections.sort(l, new Comparator<PlayerVO>() {
			public int compare(PlayerVO a, PlayerVO b) {
				// Ascending by sorder, for example 3 before 7. Collections.sort is stable, so
				// players with equal sorder keep their incoming order.
				return a.sorder - b.sorder;
			}
		});
	}

	/**
	 * Sorts the caller's vector in place, and that vector itself becomes playerList. The
	 * favourites are filtered from it after sorting, so they keep the same order.
	 */
	private static void setPlayers(Vector<PlayerVO> players) {
		sort(players);
		Vector<PlayerVO> fav = new Vector<PlayerVO>();
		for (PlayerVO p : players) {
			if (p.is_favorite == 1) {
				fav.add(p);
			}
		}
		// Both lists are built before either is assigned. Between the two assignments, a reader
		// can still see the new players together with the old favourites.
		playerList = players;
		favoriteList = fav;
	}

	private String deviceToken() {
		String token = WebServiceConfig.X_WF_DEVICE_TOKEN;
		// Falls back to the GCM registration id when the configured token is null or empty.
		return token != null && token.length() > 0 ? token : GCMRegistrar.getRegistrationId(mActivity);
	}

	/**
	 * The players changed on the server after since (0: all, kept as the offline cache), stored
	 * with the latest posts and unread counts known here, merged into the stored ones; the server's
	 * time is saved as the next since.
	 */
	private Vector<PlayerVO> load(long since) throws Exception {
		// A GET with a null body through PostProxy.call, so an error reply throws and the Call
		// callers receive null.
		JSONObject j = PostProxy.call("/player/list?since=" + since + "&device=" + Transporter.enc(deviceToken()), null);
		PlayerDataTable table = DBHelper.getInstance().getPlayerTable();
		Vector<PlayerVO> stored = table.getAllPlayers();
		// A full load (since 0) starts empty, so players the server no longer lists drop out. A
		// delta load edits the stored vector, so unchanged players stay.
		Vector<PlayerVO> all = since == 0 ? new Vector<PlayerVO>() : stored;
		for (PlayerVO p : Transporter.list(PlayerVO.class, j.getJSONArray("players"))) {
			// Linear search by id from the end of the stored players. With stored ids [4,7,9], an
			// incoming 7 gives i=1 and replaces index 1; an incoming 12 gives i=-1 and is
			// appended.
			int i = stored.size() - 1;
			while (i >= 0 && !stored.get(i).id.equals(p.id)) {
				i--;
			}
			if (i >= 0) { // its posts are synced by PostProxy, which counts the new ones
				PlayerVO old = stored.get(i);
				p.uread_count = old.uread_count;
				p.latest_post = old.latest_post;
				p.latest_post_time = old.latest_post_time;
				p.latest_post_type = old.latest_post_type;
				p.number_comment_lastest = old.number_comment_lastest;
			}
			// Every received player is written to the database, whether new or not.
			table.updatePlayer(p);
			// In a full load, i only decides whether the local post fields are copied over; the
			// player is always appended, because all started empty.
			if (since == 0 || i < 0) {
				all.add(p);
			} else {
				all.set(i, p);
			}
		}
		// Only a full answer is written to the file cache, so startGetCachedPlayers returns the
		// last full list and never the merged deltas.
		if (since == 0) {
			FileCache.writeFile(Constants.PLAYER_DATA, j.toString());
		}
		// The server's time is saved in settings and handed to WebServiceConfig for the next sync.
		// Both steps come after all players are stored, so a failure earlier leaves the previous
		// since in place.
		WKSessionStores.getIntance().saveLong(PreferenceKeys.UPDATED_TIME, j.getLong("time"));
		WebServiceConfig.setPlayerLastUpdatedTime(j.getLong("time"));
		return all;
	}

	/** Ends in onDataLoaded when the local database has players, else in onPlayerLoadLocalError. */
	public void startGetLocalPlayer() {
		new PostProxy.Call() {
			Object work() {
				return DBHelper.getInstance().getPlayerTable().getAllPlayers();
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				Vector<PlayerVO> l = (Vector<PlayerVO>) result;
				// A null or empty table leaves the shared lists untouched.
				if (l != null && l.size() > 0) {
					setPlayers(l);
					if (mListener != null) {
						mListener.onDataLoaded();
					}
				} else if (mListener != null) {
					mListener.onPlayerLoadLocalError();
				}
			}
		}.execute();
	}

	/** All players from the server; when it fails, the cached ones. */
	public void startGetPlayer() {
		new PostProxy.Call() {
			Object work() throws Exception {
				return load(0);
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				// A null result means load threw: a network failure, an error reply or bad JSON.
				// The file cache fallback always ends in onDataLoaded.
				if (result == null) {
					startGetCachedPlayers();
					return;
				}
				setPlayers((Vector<PlayerVO>) result);
				if (mListener != null) {
					mListener.onDataLoaded();
				}
			}
		}.execute();
	}

	/** The players of the last full load from the server (none before one); ends in onDataLoaded. */
	public void startGetCachedPlayers() {
		new PostProxy.Call() {
			Object work() throws Exception {
				return new Vector<PlayerVO>(Transporter.list(PlayerVO.class, new JSONObject(
						FileCache.readFileAsString(Constants.PLAYER_DATA)).getJSONArray("players")));
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				// A missing or unreadable cache gives empty lists, yet onDataLoaded still fires,
				// so "loaded" can mean empty.
				setPlayers(result != null ? (Vector<PlayerVO>) result : new Vector<PlayerVO>());
				if (mListener != null) {
					mListener.onDataLoaded();
				}
			}
		}.execute();
	}

	/** Synchronous (for a background task): the players changed since the last sync. */
	public void syncDataFromServerInBackground() {
		if (PlayerController.isStopBackgroundService()) {
			return;
		}
		try {
			// Runs on the caller's thread, so setPlayers changes the shared lists off the UI
			// thread here.
			setPlayers(load(WebServiceConfig.sPlayerLastUpdatedTime));
		} catch (Exception e) {
			e.printStackTrace();
			// On failure no notice is posted. Players already written to the database by load stay
			// written.
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mChangeListener != null) {
					mChangeListener.onChangePlayerListNotify();
				}
			}
		});
	}

	public void addFavorite(PlayerVO item) {
		setFavorite(item, 1);
	}

	/** byUser: the fan removes it (not an undo), so its unread count goes too. */
	public void removeFavorite(PlayerVO item, boolean byUser) {
		item.uread_count = byUser ? 0 : item.uread_count;
		setFavorite(item, 0);
	}

	/**
	 * Sets the flag on every player in playerList with item's id, since item may be a different
	 * object. It then rebuilds the favourites without item, adds item back and re-sorts when
	 * favouriting, and finally stores item. For example, favourites with sorder [2,5] plus one of
	 * sorder 3 become [2,3,5]. This is a local change only; updateFavoriteChange tells the server.
	 */
	private static void setFavorite(PlayerVO item, int favorite) {
		item.is_favorite = favorite;
		for (PlayerVO p : playerList) {
			p.is_favorite = p.id.equals(item.id) ? favorite : p.is_favorite;
		}
		Vector<PlayerVO> l = new Vector<PlayerVO>();
		for (PlayerVO p : favoriteList) {
			if (!p.id.equals(item.id)) {
				l.add(p);
			}
		}
		if (favorite == 1) {
			l.add(item);
			sort(l);
		}
		favoriteList = l;
		DBHelper.getInstance().getPlayerTable().updatePlayer(item);
	}

	/** Sends the favourite set, the device's push subscription, with the device token. */
	public void updateFavoriteChange(final boolean push, final SelectFavoriteActivity.UpdateListener listener) {
		StringBuilder ids = new StringBuilder();
		for (PlayerVO p : favoriteList) {
			// The ids are joined in favourite order, for example "4,7,12"; with no favourites an
			// empty string is sent.
			ids.append(ids.length() > 0 ? "," : "").append(p.id);
		}
		final String set = ids.toString();
		new PostProxy.Call() {
			Object work() throws Exception {
				return PostProxy.call("/player/favorites", new JSONObject().put("device", deviceToken()).put("ids", set)
						.put("push", push));
			}

			void done(Object result) {
				if (result != null) {
					listener.onComplete();
				} else {
					listener.onfail();
				}
			}
		}.execute();
	}

	public void startPostPlayerView(final PlayerVO player, final UpdatePlayerViewListener listener) {
		new PostProxy.Call() {
			Object work() throws Exception {
				return PostProxy.call("/player/view", new JSONObject().put("player", player.id).put("device", deviceToken()));
			}

			void done(Object result) {
				if (result != null) {
					listener.onUpdateView();
				} else {
					listener.onLoadFail();
				}
			}
		}.execute();
	}

	public void likePlayer(final PlayerVO player) {
		new PostProxy.Call() {
			Object work() throws Exception {
				return PostProxy.call("/player/like", new JSONObject().put("player", player.id)
						.put("token", WFAccountProxy.getInstance().getWFAccessToken()));
			}

			// The reply, or a failure, is dropped; nothing reaches the caller.
			void done(Object result) {
			}
		}.execute();
	}

	public void resetPlayerList() {
		// Empties both shared lists; the database keeps its players.
		setPlayers(new Vector<PlayerVO>());
	}

	/**
	 * Only calls through mListener and mChangeListener stop. The listeners passed to
	 * updateFavoriteChange and startPostPlayerView are still called.
	 */
	public void destroy() {
		mListener = null;
		mChangeListener = null;
	}
}
