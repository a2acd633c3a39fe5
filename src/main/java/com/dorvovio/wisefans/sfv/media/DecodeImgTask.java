/*
 * Produces a bitmap off the main thread. If the named file is absent from the media folder, it
 * first downloads the URL under a name made by hashing the URL to SHA-1 in Base64. It then decodes
 * that local path at either the caller's full size or the thumbnail width. The bitmap, or null if
 * decoding failed, goes to the listener's finish on the main thread, and cancellation reaches its
 * cancel.
 */
package com.dorvovio.wisefans.sfv.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.media.util.ImportFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DecodeImgTask extends AsyncTask<Void, Void, Bitmap>{
	public enum ImgType{
		TYPE_THUMBNAIL,
		TYPE_FULL_VIEW};
	
	public interface IUpdate{
		public void update();
		public void cancel();
		public void finish(Bitmap bitmap);
	}
	
	private IUpdate mInterFace;
	/**
	 * Only stored and returned here, so callers can tag and tell tasks apart.
	 */
	private int taskID;
	private String url;
	private Context context;
	private ImgType type;
	private String fileName;
	private int mFullSize;
	private Bitmap bitmap;
	
	public DecodeImgTask(IUpdate inter, String url
						,Context ctx, ImgType type, String filename, int fullSize){
		super();
		mInterFace = inter;
		this.url = url;
		context = ctx;
		this.type = type;
		fileName = filename;
		mFullSize = fullSize;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		String filePath = ImageUntils.getMediaLocationFolder() + fileName;
		File f = new File(filePath);
		if(!f.exists()){
			String imageName = "";
			// Hashing errors are only printed and do not skip the fetch below.
			try {
				imageName = ImageUntils.genSHA1InBase64(url);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ImportFile.fetchImage(url, imageName);
		}
		try {
			// TYPE_FULL_VIEW decodes at mFullSize; any other value, null included, falls back to
			// THUMBNAIL_SIZE_WIDTH.
			if(this.type == ImgType.TYPE_FULL_VIEW){
				bitmap = ImageUntils.loadFromUrl(context,filePath,mFullSize);
			}else{
				bitmap = ImageUntils.loadFromUrl(context,filePath,ImageUntils
						.THUMBNAIL_SIZE_WIDTH);
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// A null listener is skipped here, unlike in the cancel and update callbacks.
		if(mInterFace != null){
			mInterFace.finish(result);
		}
		
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate();
		mInterFace.update();
	}

	public IUpdate getInterFace() {
		return mInterFace;
	}

	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}
	

}
