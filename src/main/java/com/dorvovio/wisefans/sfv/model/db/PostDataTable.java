/*
 * Caches players' social posts in postTable, keyed by player id and post id together. updatePost
 * writes a whole PostVO, getPostById reads one, getPosts returns a player's newest posts up to a
 * limit, and clearDatabase drops one player's posts of one network. post_type separates the
 * networks, so clearing one network's rows keeps the other's.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.PostVO;

import java.util.List;

/** The players' posts, one row per player and post id; columns are named as PostVO's fields. */
public class PostDataTable extends BaseDataTable {
	private static final String postTable = "postTable";

	/**
	 * Column indexes follow createTable; created_time is read as long, the other numeric columns
	 * as int.
	 */
	private final RowReader<PostVO> reader = new RowReader<PostVO>() {
		@Override
		public PostVO read(Cursor c) {
			PostVO p = new PostVO();
			p.id = c.getString(0);
			p.player_id = c.getString(1);
			p.post_type = c.getInt(2);
			p.message = c.getString(3);
			p.picture = c.getString(4);
			p.link = c.getString(5);
			p.message_type = c.getString(6);
			p.created_time = c.getLong(7);
			p.FB_liked = c.getInt(8);
			p.FB_like_count = c.getInt(9);
			p.FB_comment_count = c.getInt(10);
			return p;
		}
	};

	public PostDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + postTable + "(id TEXT, player_id TEXT, post_type INTEGER,"
				+ " message TEXT, picture TEXT, link TEXT, message_type TEXT, created_time INTEGER,"
				+ " FB_liked INTEGER, FB_like_count INTEGER, FB_comment_count INTEGER)");
	}

	public synchronized PostVO getPostById(String playerId, String postId) {
		return queryOne(postTable, "player_id=? AND id=?", new String[] { playerId, postId }, null, reader);
	}

	/** The player's newest posts, at most limit. */
	public synchronized List<PostVO> getPosts(String playerId, int limit) {
		// limit becomes the LIMIT clause as a string; for example, limit 20 returns at most the 20
		// rows with the largest created_time, which sorts numerically as an INTEGER column.
		return query(postTable, "player_id=?", new String[] { playerId }, "created_time DESC",
				String.valueOf(limit), reader);
	}

	/** Deletes the player's posts of one network: 0 Facebook, 1 Twitter. */
	public synchronized void clearDatabase(String playerId, int postType) {
		// postType is bound as a string; SQLite applies the column's INTEGER affinity to it, so it
		// still matches the stored numbers.
		delete(postTable, "player_id=? AND post_type=?", new String[] { playerId, String.valueOf(postType) });
	}

	public synchronized boolean updatePost(PostVO p) {
		ContentValues cv = new ContentValues();
		cv.put("id", p.id);
		cv.put("player_id", p.player_id);
		cv.put("post_type", p.post_type);
		cv.put("message", p.message);
		cv.put("picture", p.picture);
		cv.put("link", p.link);
		cv.put("message_type", p.message_type);
		cv.put("created_time", p.created_time);
		cv.put("FB_liked", p.FB_liked);
		cv.put("FB_like_count", p.FB_like_count);
		cv.put("FB_comment_count", p.FB_comment_count);
		return addOrUpdate(postTable, cv, "player_id=? AND id=?", new String[] { p.player_id, p.id });
	}
}
