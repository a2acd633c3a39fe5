/*
 * Appends the next page of up to 50 media rows from the local table to the caller's list, starting
 * at a given offset, filtered by the video flag and ordered by the configured sort type. The
 * number of rows added goes to the listener's finish; no server call is made.
 */
package com.dorvovio.wisefans.sfv.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.db.MediaTable;
import com.dorvovio.wisefans.sfv.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMoreMediaTask extends AsyncTask<Void, Void, Integer> {
	public interface IUpdate {
		public void finish(int size);

		public void cancel();
	}

	private IUpdate mInterFace;
	private ArrayList<MediaItem> listMedia;
	private Context mContext;
	private int offSet;
	private boolean mHasVideo;

	public LoadMoreMediaTask(IUpdate inter, ArrayList<MediaItem> list,
			Context context, int offSet, boolean hasVideo) {
		super();
		mInterFace = inter;
		listMedia = list;
		mContext = context;
		this.offSet = offSet;
		this.mHasVideo = hasVideo;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		
		MediaTable table = DBManager.getInstance(mContext).getMediaTable();
		// The sort type is read on each run. For example, an offset of 50 against 70 matching rows
		// yields 20 rows.
		ArrayList<MediaItem> listDB = table.fetchLimittedRows(offSet, 50,
				MediaConfig.getInstance(mContext.getApplicationContext())
						.getItemSortType(), mHasVideo);
		for (int i = 0; i < listDB.size(); i++) {
			listMedia.add(listDB.get(i));
		}

		// Returns the count added, so a result under 50 lets the caller tell that the table has no
		// further rows.
		return listDB.size();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A null listener is skipped here, though cancel does not check it.
		if (mInterFace != null) {
			mInterFace.finish(result);
		}

	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate();
	}

	public IUpdate getInterFace() {
		return mInterFace;
	}

	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}
}
