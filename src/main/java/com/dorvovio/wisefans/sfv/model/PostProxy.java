/*
 * Loads a player's posts from the server or the database into one in-memory list and reports to a
 * listener. Each request runs as a Call: work() fetches off the UI thread and stores every fetched
 * post in the database, then done() merges into postList on the UI thread and calls the listener.
 * call() is this package's server entry, turning an error reply into an exception that Call
 * catches. backgroundGetPlayerPosts instead runs on the caller's thread and updates the players'
 * latest-post and unread fields.
 */
package com.dorvovio.wisefans.sfv.model;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.ConfigVO;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.LoadPlayerListenter;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.sponsor.SponsorManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The players' posts (server paths /player/... of ClubServer), kept in the local database. One
 * post list, changed in place on the UI thread, where the listeners are called; rows without an id
 * are the sponsors' ads.
 */
public class PostProxy {
	public interface PostProxyListener {
		void onPostListLoaded();

		void onPostLoadError(String msg);

		void onChangePostListNotify(boolean isPullUp, boolean canLoadMorePostFB);
	}

	/** work() off the UI thread, then done() on it; a failure gives done(null) with error set. */
	abstract static class Call extends AsyncTask<Void, Void, Object> {
		String error;

		abstract Object work() throws Exception;

		abstract void done(Object result);

		@Override
		protected Object doInBackground(Void... params) {
			try {
				return work();
			} catch (Exception e) {
				// Uses the message, or toString when there is none, so error is never null after a
				// failure.
				error = e.getMessage() != null ? e.getMessage() : e.toString();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			done(result);
		}
	}

	/**
	 * Final, so anyone holding getPostList() sees every later change.
	 */
	private final Vector<PostVO> postList = new Vector<PostVO>();
	/**
	 * Set only by the first constructor; playerListener is set only by the second.
	 */
	private PostProxyListener listener;
	private LoadPlayerListenter playerListener;

	public PostProxy(PostProxyListener listener) {
		this.listener = listener;
	}

	public PostProxy(LoadPlayerListenter listener) {
		playerListener = listener;
	}

	public Vector<PostVO> getPostList() {
		return postList;
	}

	/** The server's answer; {"error":..} throws its text. */
	static JSONObject call(String path, JSONObject body) throws Exception {
		// WFAccountProxy.call returns error replies as ordinary JSON. Here they become exceptions
		// carrying the server's text, which Call then puts in error.
		JSONObject j = WFAccountProxy.call(path, body);
		if (j.has("error")) {
			throw new Exception(j.getString("error"));
		}
		return j;
	}

	/** A page of the player's posts of type ("": both), newest first, stored locally. */
	private static Vector<PostVO> fetch(String playerId, String type, int offset) throws Exception {
		// One page of at most ConfigVO.getMaxPostDownload() posts. Type is "0", "1" or "" for
		// both, and offset is the count of that type already shown.
		Vector<PostVO> l = new Vector<PostVO>(Transporter.list(PostVO.class, call("/player/posts?player="
				+ Transporter.enc(playerId) + "&type=" + type + "&offset=" + offset + "&limit="
				+ ConfigVO.getMaxPostDownload(), null).getJSONArray("posts")));
		// Each post is stored before returning, so the database holds everything fetched even when
		// the caller's merge never runs.
		for (PostVO p : l) {
			DBHelper.getInstance().getPostTable().updatePost(p);
		}
		return l;
	}

	/** Adds or replaces posts by id, newest first (the ads, of time 0, stay last). */
	private void merge(Vector<PostVO> posts) {
		for (PostVO p : posts) {
			int i = postList.size() - 1;
			// The ads come from new PostVO() without an id, so a fetched post never matches them.
			// A matching id is replaced in place, and a new one is appended.
			while (i >= 0 && !p.id.equals(postList.get(i).id)) {
				i--;
			}
			if (i < 0) {
				postList.add(p);
			} else {
				postList.set(i, p);
			}
		}
		// The sort is stable, so rows with equal created_time keep their relative order.
		Collections.sort(postList, new Comparator<PostVO>() {
			public int compare(PostVO a, PostVO b) {
				return a.created_time > b.created_time ? -1 : a.created_time < b.created_time ? 1 : 0;
			}
		});
	}

	private int countFacebook() {
		int n = 0;
		// Counts the type-0 rows, including those read from the database, as the offset of the
		// next page. For example, 20 such rows shown means the next request asks from offset 20.
		for (PostVO p : postList) {
			n += p.post_type == 0 ? 1 : 0;
		}
		return n;
	}

	public void startGetLocalPosts(final String playerId) {
		new Call() {
			Object work() {
				// At most ConfigVO.getMaxPostShow() stored posts.
				List<PostVO> l = DBHelper.getInstance().getPostTable().getPosts(playerId, ConfigVO.getMaxPostShow());
				// The sponsors' list ads follow the posts, each a row of its own (post_type -1: no network).
				for (ScrollingAdsItem a : SponsorManager.getListAds()) {
					PostVO p = new PostVO();
					p.post_type = -1;
					p.ads = a;
					l.add(p);
				}
				return l;
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				// Cleared even when work failed, in which case the list ends empty.
				postList.clear();
				if (result != null) {
					postList.addAll((List<PostVO>) result);
				}
				listener.onPostListLoaded();
			}
		}.execute();
	}

	/** The newest page of each of the player's networks; reported as a pull (isPullUp true). */
	public void startUpdatePosts(final PlayerVO player) {
		new Call() {
			boolean more;

			Object work() throws Exception {
				Vector<PostVO> l = new Vector<PostVO>();
				if (!TextUtils.isEmpty(player.facebook)) {
					l.addAll(fetch(player.id, "0", 0));
					// More is true only when a full type-0 page came back, for example 20 of a
					// limit of 20. The type-1 page never affects it.
					more = l.size() == ConfigVO.getMaxPostDownload();
				}
				if (!TextUtils.isEmpty(player.twitter)) {
					l.addAll(fetch(player.id, "1", 0));
				}
				return l;
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				if (result != null) {
					merge((Vector<PostVO>) result);
				}
				// Called on failure too, with the list left unchanged.
				listener.onChangePostListNotify(true, more);
			}
		}.execute();
	}

	/** The next page of Facebook posts after those in the list. */
	public void loadMorePost(final PlayerVO player) {
		// The offset is read now on the UI thread, before the request starts.
		final int offset = countFacebook();
		new Call() {
			Object work() throws Exception {
				return fetch(player.id, "0", offset);
			}

			@SuppressWarnings("unchecked")
			void done(Object result) {
				Vector<PostVO> l = (Vector<PostVO>) result;
				if (l != null) {
					merge(l);
				}
				// False on failure or on a short page.
				listener.onChangePostListNotify(false, l != null && l.size() == ConfigVO.getMaxPostDownload());
			}
		}.execute();
	}

	public void startGetPostById(final String playerId, final String postId, String postType) {
		new Call() {
			Object work() throws Exception {
				PostVO p = Transporter.fill(PostVO.class, call("/player/post?player=" + Transporter.enc(playerId)
						+ "&id=" + Transporter.enc(postId), null).getJSONObject("post"));
				DBHelper.getInstance().getPostTable().updatePost(p);
				return p;
			}

			void done(Object result) {
				if (result == null) {
					// The error text set by Call.
					listener.onPostLoadError(error);
				} else {
					Vector<PostVO> l = new Vector<PostVO>();
					l.add((PostVO) result);
					merge(l);
					listener.onPostListLoaded();
				}
			}
		}.execute();
	}

	/**
	 * Synchronous (for a background task): each player's newest posts are stored, its latest post
	 * taken and the posts newer than its previous one counted as unread. Then the list has changed.
	 */
	public void backgroundGetPlayerPosts(Vector<PlayerVO> players) {
		if (players == null) {
			return;
		}
		// Iterates a copy, so changes to the caller's vector don't disturb the loop; the PlayerVO
		// objects themselves are shared and updated.
		for (PlayerVO player : new Vector<PlayerVO>(players)) {
			if (TextUtils.isEmpty(player.facebook) && TextUtils.isEmpty(player.twitter)) {
				continue;
			}
			try {
				// Both network types come in one page, with index 0 taken as the newest.
				Vector<PostVO> l = fetch(player.id, "", 0);
				if (l.isEmpty()) {
					continue;
				}
				for (PostVO p : l) {
					// Counts against the previous latest_post_time before it is overwritten below.
					// With a latest time of 100 and fetched times 150, 120 and 90, unread grows by
					// 2.
					player.uread_count += p.created_time > player.latest_post_time ? 1 : 0;
				}
				PostVO newest = l.get(0);
				player.latest_post = newest.message;
				player.latest_post_time = newest.created_time;
				player.latest_post_type = newest.post_type;
				player.number_comment_lastest = newest.FB_comment_count;
				DBHelper.getInstance().getPlayerTable().updatePlayer(player);
			} catch (Exception e) {
				// One player's failure doesn't stop the others.
				e.printStackTrace();
			}
		}
		// Posted even when every fetch failed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (playerListener != null) {
					playerListener.onChangePlayerListNotify();
				}
			}
		});
	}
}
