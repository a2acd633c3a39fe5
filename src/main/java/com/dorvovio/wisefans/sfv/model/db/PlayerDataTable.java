/*
 * Caches the player catalogue in playerTable, one row per player id. updatePlayer writes every
 * field of a PlayerVO keyed by id, getPlayer reads one back, getAllPlayers returns all of them
 * ordered by sorder, and getRandomPlayer picks any row. The reader, the ContentValues and
 * createTable all list the same fourteen columns, so a new field needs the same change in all
 * three places.
 */
package com.dorvovio.wisefans.sfv.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;

import java.util.Vector;

/** The players, one row per id; columns are named as PlayerVO's fields. */
public class PlayerDataTable extends BaseDataTable {
	private static final String playerTable = "playerTable";

	/**
	 * Index 9 is read as long for latest_post_time and the other numeric columns as int, matching
	 * the field types put in updatePlayer.
	 */
	private final RowReader<PlayerVO> reader = new RowReader<PlayerVO>() {
		@Override
		public PlayerVO read(Cursor c) {
			PlayerVO p = new PlayerVO();
			p.id = c.getString(0);
			p.name = c.getString(1);
			p.popular_name = c.getString(2);
			p.image = c.getString(3);
			p.status = c.getString(4);
			p.sorder = c.getInt(5);
			p.facebook = c.getString(6);
			p.twitter = c.getString(7);
			p.latest_post = c.getString(8);
			p.latest_post_time = c.getLong(9);
			p.latest_post_type = c.getInt(10);
			p.uread_count = c.getInt(11);
			p.number_comment_lastest = c.getInt(12);
			p.is_favorite = c.getInt(13);
			return p;
		}
	};

	public PlayerDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		createTable("CREATE TABLE IF NOT EXISTS " + playerTable + "(id TEXT, name TEXT, popular_name TEXT,"
				+ " image TEXT, status TEXT, sorder INTEGER, facebook TEXT, twitter TEXT, latest_post TEXT,"
				+ " latest_post_time INTEGER, latest_post_type INTEGER, uread_count INTEGER,"
				+ " number_comment_lastest INTEGER, is_favorite INTEGER)");
	}

	public synchronized PlayerVO getPlayer(String id) {
		return queryOne(playerTable, "id=?", new String[] { id }, null, reader);
	}

	public synchronized Vector<PlayerVO> getAllPlayers() {
		// The base query's list is copied into a Vector to match this method's return type.
		return new Vector<PlayerVO>(query(playerTable, null, null, "sorder", null, reader));
	}

	public synchronized PlayerVO getRandomPlayer() {
		return queryOne(playerTable, null, null, "RANDOM()", reader);
	}

	public synchronized boolean updatePlayer(PlayerVO p) {
		ContentValues cv = new ContentValues();
		cv.put("id", p.id);
		cv.put("name", p.name);
		cv.put("popular_name", p.popular_name);
		cv.put("image", p.image);
		cv.put("status", p.status);
		cv.put("sorder", p.sorder);
		cv.put("facebook", p.facebook);
		cv.put("twitter", p.twitter);
		cv.put("latest_post", p.latest_post);
		cv.put("latest_post_time", p.latest_post_time);
		cv.put("latest_post_type", p.latest_post_type);
		cv.put("uread_count", p.uread_count);
		cv.put("number_comment_lastest", p.number_comment_lastest);
		cv.put("is_favorite", p.is_favorite);
		// Every column is put, so each stored value is replaced by p's, including fields p leaves
		// at their defaults; the result is whatever addOrUpdate reports.
		return addOrUpdate(playerTable, cv, "id=?", new String[] { p.id });
	}
}
