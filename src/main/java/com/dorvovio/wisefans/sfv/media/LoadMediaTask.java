/*
 * Synchronises one media type, photo or video, between the web service and the local media table,
 * and fills the caller's list with the first 50 table rows. The server is read in pages of 50, and
 * each page is written row by row as an insert or an update. Depending on the branch, rows are
 * also deleted. The stored last-updated time for that type is advanced only after an error-free
 * pass and reset when the list ends up empty. Progress and finish report whether a connection
 * error occurred.
 */
package com.dorvovio.wisefans.sfv.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.db.MediaTable;
import com.dorvovio.wisefans.sfv.media.provider.MediaWebService;
import com.dorvovio.wisefans.sfv.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMediaTask extends AsyncTask<Void, Boolean, Boolean>{
	public interface IUpdate{
		public void update(boolean isConnectionError);
		public void finish(boolean isFirstLoad, boolean isConnectionError);
		public void cancel();
	}
	private IUpdate mInterFace;
	private ArrayList<MediaItem> listMedia;
	private Context mContext;
	private int mode;
	/**
	 * Server page offset, advanced by 50 per extra page within one run.
	 */
	private int offSet = 0;
	private boolean isVideo = false;
	/**
	 * Read once at construction, so a sort change made later does not affect this run.
	 */
	private int sortType;
	
	public LoadMediaTask(IUpdate inter, ArrayList<MediaItem> list,Context context, int mode, boolean isVideo){
		super();
		mInterFace = inter;
		listMedia = list;
		mContext = context;
		this.mode = mode;
		MediaConfig mediaConfig = MediaConfig.getInstance(mContext.getApplicationContext());
		sortType =  mediaConfig.getItemSortType();
		this.isVideo = isVideo;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isConnectionError = false;
		// Any failed create, update or delete sets this; it only blocks the timestamp update and
		// is never returned.
		boolean isDBError = false;
		boolean hasNew = false;
		MediaTable table = DBManager.getInstance(mContext).getMediaTable();
		int coutRow = isVideo ? table.fetchCountVideo() : table.fetchCountPhoto();
		MediaWebService serv = MediaWebService.getInstance(mContext);
		ArrayList<MediaItem> list = null;
		// mode 1 always reloads from the server; mode 0 does so only while the local table is empty
		if((mode == 1) ||(mode == 0 && coutRow < 1)){
			try{
				if(isVideo){
					list = serv.getMediaList(offSet,MediaItem.VIDEO_STR);
				}else{
					list = serv.getMediaList(offSet,MediaItem.PHOTO_STR);
				}
			}catch(Exception e){
				isConnectionError = true;
			}
			
			if(list != null ){
				for(int i =0; i <list.size() ;i++){
					MediaItem item = list.get(i);
					// In this branch only active items are stored; items with any other status are
					// skipped.
					if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
						if(!table.checkRowExisted(item.id)){
							boolean ret = table.createRow(item);
							if(ret == false){
								isDBError = true;
							}
						}else{
							boolean ret = table.updateRow(item,false);
							if(ret == false){
								isDBError = true;
							}
						}
					}
				}
				// The caller's list is cleared and refilled from the table only after the first
				// page is stored, so it holds at most 50 rows in the configured order.
				listMedia.clear();
				ArrayList<MediaItem> listDB = table.fetchLimittedRows(0,50,sortType,isVideo);
				for(int i = 0; i < listDB.size(); i++){
					listMedia.add(listDB.get(i));
				}
			}
			// The listener is told after the first page, before later pages are fetched.
			publishProgress(isConnectionError);
			// Paging stops at the first short page or failure. For example, 120 server items give
			// pages of 50, 50 and 20 at offsets 0, 50 and 100, and the loop ends after the 20.
			while(!isConnectionError && list != null&& list.size() == 50){
				list = null;
				offSet += 50;
				try{
					if(isVideo){
						list = serv.getMediaList(offSet,MediaItem.VIDEO_STR);
					}else{
						list = serv.getMediaList(offSet,MediaItem.PHOTO_STR);
					}
				}catch(Exception e){
					isConnectionError = true;
				}
				
				if(list != null ){
					for(int i =0; i <list.size() ;i++){
						MediaItem item = list.get(i);
						if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
							if(!table.checkRowExisted(item.id)){
								boolean ret = table.createRow(item);
								if(ret == false){
									isDBError = true;
								}
							}else{
								boolean ret = table.updateRow(item,false);
								if(ret == false){
									isDBError = true;
								}
							}
						}
						
					}
				}
			}
			// The timestamp advances only if the list is non-empty and every fetch and write
			// succeeded.
			if((listMedia.size() > 0) && (isConnectionError == false) && (isDBError == false)){
				if(isVideo)
					serv.updateLastUpdatedTimeVideo();
				else 
					serv.updateLastUpdatedTimePhoto();
			}
			// An empty list resets the timestamp, so the next mode 0 run reloads everything.
			if(listMedia.size() <1 )
				if(isVideo)
					serv.resetLastUpdatedTimeVideo();
					else 
						serv.resetLastUpdatedTimePhoto();
		}else{
			// Existing data is shown first from the table, then the server is queried for changes.
			listMedia.clear();
			ArrayList<MediaItem> listDB = table.fetchLimittedRows(0,50,sortType, isVideo);
			for(int i = 0; i < listDB.size(); i++){
				listMedia.add(listDB.get(i));
			}
			// false is published because no network call has been made yet.
			publishProgress(false);
			
			try{
				if(isVideo){
					list = serv.getMediaList(offSet,MediaItem.VIDEO_STR);
				}else{
					list = serv.getMediaList(offSet,MediaItem.PHOTO_STR);
				}
			}catch(Exception e){
				isConnectionError = true;
			}
			
			if(list != null ){
				
				if(list.size() >0 ){
					// Only the first page decides this; any returned item, even one that is not
					// stored, counts as new.
					hasNew = true;
				}
				for(int i =0; i <list.size() ;i++){
					MediaItem item = list.get(i);
					if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
						if(!table.checkRowExisted(item.id)){
							boolean ret = table.createRow(item);
							if(ret == false){
								isDBError = true;
							}
						}else{
							boolean ret = table.updateRow(item,false);
							if(ret == false){
								isDBError = true;
							}
						}
					}else if(item.status.equalsIgnoreCase(MediaItem.STATUS_DELETED)){
						// An item marked deleted is removed when it exists locally; otherwise
						// updateRow is called for it.
						if(table.checkRowExisted(item.id)){
							boolean ret = table.deleteRow(item.id);
							if(ret == false){
								isDBError = true;
							}
						}else{
							boolean ret = table.updateRow(item,false);
							if(ret == false){
								isDBError = true;
							}
						}
					}
				}
			}
			
			while(!isConnectionError && list != null && list.size() == 50){
				list = null;
				offSet += 50;
				try{
					if(isVideo){
						list = serv.getMediaList(offSet,MediaItem.VIDEO_STR);
					}else{
						list = serv.getMediaList(offSet,MediaItem.PHOTO_STR);
					}
				}catch(Exception e){
					isConnectionError = true;
				}
				
				if(list != null ){
					for(int i =0; i <list.size() ;i++){
						MediaItem item = list.get(i);
						if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
							if(!table.checkRowExisted(item.id)){
								boolean ret = table.createRow(item);
								if(ret == false){
									isDBError = true;
								}
							}else{
								boolean ret = table.updateRow(item,false);
								if(ret == false){
									isDBError = true;
								}
							}
						}else if(item.status.equalsIgnoreCase(MediaItem.STATUS_DELETED)){
							if(table.checkRowExisted(item.id)){
								boolean ret = table.deleteRow(item.id);
								if(ret == false){
									isDBError = true;
								}
							}else{
								boolean ret = table.updateRow(item,false);
								if(ret == false){
									isDBError = true;
								}
							}
						}
						
					}
				}
			}
			// The timestamp advances only when the server returned something and no fetch or write
			// failed.
			if((hasNew == true) && (isConnectionError == false) && (isDBError == false)){
				if(isVideo)
					serv.updateLastUpdatedTimeVideo();
				else
					serv.updateLastUpdatedTimePhoto();
			}
			if(listMedia.size() <1 )
				if(isVideo)
					serv.resetLastUpdatedTimeVideo();
					else
						serv.resetLastUpdatedTimePhoto();
		}
		// The connection error flag becomes onPostExecute's result.
		return isConnectionError;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();

	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(mInterFace != null){
			// isFirstLoad is always false from this task; result carries the connection error
			// flag.
			mInterFace.finish(false,result);
		}
		
	}
	@Override
	protected void onProgressUpdate(Boolean... values) {
		super.onProgressUpdate(values);
		mInterFace.update(values[0]);
	}
	
	public IUpdate getInterFace() {
		return mInterFace;
	}
	
	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}
}
