/*
 * Wipes local media state in the background. It empties the album and media tables, resets the web
 * service's updated time, then deletes each entry listed in the given folder. The listener gets
 * one progress call per entry, and finish also fires when the folder is missing.
 */
package com.dorvovio.wisefans.sfv.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.provider.MediaWebService;

import java.io.File;

public class DeletingTask extends AsyncTask<Void, Integer, Void> {
	// ///////////////// Interface update screen///////////////////
	public interface IUpdate {
		public void update(int progress);

		public void finish();

		public void cancel();
	}
	private String folderPath;
	private Context mContext;
	private IUpdate mInterFace;

	public DeletingTask(String path, Context context, IUpdate interUpdate) {
		folderPath = path;
		mContext = context;
		mInterFace = interUpdate;
		
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		DBManager.getInstance(mContext).getAlbumTable().deleteAllRow();
		DBManager.getInstance(mContext).getMediaTable().deleteAllRow();
		// Resetting the stored time together with emptying the tables means the next load has no
		// leftover timestamp from the rows just removed.
		MediaWebService.getInstance(mContext).resetUpdatedTime();
		
		int count = 0;
		File folder = new File(folderPath);

		String[] fileNames;

		fileNames = folder.list();
		// list() returns null when the folder does not exist
		if (fileNames == null) {
			return null;
		}
		for (String tFile : fileNames) {
			File fileDelete = new File(folder, tFile);
			// File.delete removes only files and empty directories, and its result is ignored, so
			// progress advances even for entries that remain.
			fileDelete.delete();
			// The index is reported before incrementing, so for three entries the listener sees 0,
			// 1 and 2.
			publishProgress(new Integer[] { count });
			count++;
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mInterFace.update(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mInterFace.finish();
	}

}
