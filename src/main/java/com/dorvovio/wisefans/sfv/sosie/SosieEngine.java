/*
 * Provides one shared instance for face-matching support. It builds file paths, copies bundled raw
 * resources and per-player assets to storage, and loads bitmaps and gallery paths. Detector and
 * classifier files are copied from raw resources into either app-internal storage or the app's
 * external files directory, depending on `useInternalStorage`. Each player's three classifier
 * files live in `WISeFans/NATI/FR/<player_id>` on external storage. `writeClssifyPlayerFiles`
 * fills that folder, and `getPlayerClassifyFilePath` resolves paths inside it. The instance also
 * carries a selected-friends list and one bitmap for callers to share.
 */
package com.dorvovio.wisefans.sfv.sosie;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.model.vo.FBPhotoShareVO;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.util.WindowBackgroundUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SosieEngine {
	
	private final String TAG = SosieEngine.class.getName();
	
	/**
	 * These are the type selectors for `getPlayerClassifyFilePath`. Any value other than 0 or 1
	 * resolves to the model file.
	 */
	public static final int PLAYER_SVM_FILE = 0;
	public static final int PLAYER_LABEL_FILE = 1;
	public static final int PLAYER_MODEL_FILE = 2;
	
	public final String HAARCASCADE_FRONTALFACE_ALT_XML = "haarcascade_frontalface_alt.xml";
	public final String HIST_MODEL_BMP = "hist_model.bmp";
	public final String MASK_BMP = "mask.bmp";
	public final String SVM_XML = "svm.xml";
	public final String LABEL_TXT = "label.txt";
	public final String MODEL_TXT = "model.txt";
	/**
	 * Created lazily by `getInstance` and cleared by `destroy`.
	 */
	private static SosieEngine mInstance = null;
	
	private ArrayList<FBPhotoShareVO> selectedFBFriend = null;
	
	public final String FRIEND_ID_KEY = "friend_id";
	public final String FRIEND_NAME_KEY = "friend_name";
	public final String FRIEND_PHOTO_THUMB_KEY = "friend_photo_thumb";
	public final String FRIEND_PHOTO_DETAIL_KEY = "friend_photo_url";
	
	public final int REQUEST_CODE_DETECT_FROM_FACEBOOK=1;
	
	public int CAMERA_WIDTH;
	public int CAMERA_HEIGHT;
	public int SCREEN_WIDTH;
	/**
	 * A single bitmap slot that callers pass between each other through `getBmp` and `setBmp`.
	 */
	private Bitmap bmp;
	
	private SosieEngine() {
		selectedFBFriend = new ArrayList<FBPhotoShareVO>();
	}
	
	/**
	 * The instance is made on the first call, and every later call returns that same one until
	 * `destroy` clears it.
	 */
	public static SosieEngine getInstance() {
		if(mInstance == null) {
			mInstance = new SosieEngine();
		}
		return mInstance;
	}
	
	/**
	 * Returns null only when the player's folder is missing. Otherwise it builds the path without
	 * checking that the file itself exists. For example, player "p1" with type 1 gives
	 * `.../WISeFans/NATI/FR/p1/label.txt`.
	 */
	public String getPlayerClassifyFilePath(String player_id,int type) {
		String path = null;
		final String playerClassifyFilesCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WISeFans/NATI/FR";
		final File envDirCache = new File(playerClassifyFilesCacheDir+"/"+player_id);
		if(!envDirCache.exists())
			return null;
		final File svmFile = new File(playerClassifyFilesCacheDir+"/"+player_id,SVM_XML);
		final File labelFile = new File(playerClassifyFilesCacheDir+"/"+player_id,LABEL_TXT);
		final File modelFile = new File(playerClassifyFilesCacheDir+"/"+player_id,MODEL_TXT);
		switch(type) {

		case PLAYER_SVM_FILE:
			path = svmFile.getAbsolutePath();
			break;
		case PLAYER_LABEL_FILE:
			path = labelFile.getAbsolutePath();
			break;
		case PLAYER_MODEL_FILE:
		default:
			path = modelFile.getAbsolutePath();
			break;
		}		
		return path;
	}
	
	/**
	 * With internal storage the path comes from `getFileStreamPath` in the app's files directory;
	 * otherwise it comes from `getExternalFilesDir(null)`.
	 */
	public String getFilePath(Activity act,boolean useInternalStorage,String fileName) {
		final File file;
		if(useInternalStorage)
			file = act.getFileStreamPath(fileName);
		else
			file = new File(act.getExternalFilesDir(null),fileName);
		
		return file.getAbsolutePath();
	}
	
	/**
	 * `inSampleSize` 2 decodes at half width and half height, so a 640x480 resource gives 320x240.
	 * An error while closing the stream is ignored.
	 */
	public Bitmap getBitmapFromRes(Activity act,int resId) {
		InputStream is = act.getResources().openRawResource(resId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inJustDecodeBounds = false;
		final Bitmap mask = BitmapFactory.decodeStream(is,null,options);
		try {
			is.close();
		} catch (IOException e) {
		}
		return mask;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	/**
	 * Returns null for a null path, a missing file, an `IOException` while loading, or running out
	 * of memory. Otherwise it loads the file with 640 as the size argument and then rotates it.
	 */
	public Bitmap getBitmapFromPath(Context context,String path) {
		if(path == null) 
			return null;
        final File fileImg = new File(path);
        if(!fileImg.exists()) {
        	return null;
        }
        Bitmap bmp = null;
		try {
			bmp = ImageUntils.loadFromUrl(context, fileImg.getAbsolutePath(), 640);
		} catch (IOException e) {
			e.printStackTrace();
			WFLog.getInstance().logE(TAG, e.toString());
		} catch (OutOfMemoryError e) {
			bmp = null;
			WFLog.getInstance().logE(TAG, e.toString());
		}
		if(bmp != null) {
			// If the rotation cannot be read, `degrees` stays 0 and the bitmap is still passed
			// through `rotateBitmap`.
			int degrees = 0;
			try {
				degrees = WindowBackgroundUtil.getPictureRotationDegrees(path);
			} catch (IOException e) {
				e.printStackTrace();
				WFLog.getInstance().logE(TAG, e.toString());
			}
			try {
				bmp = WindowBackgroundUtil.rotateBitmap(bmp, degrees);
			} catch (OutOfMemoryError e) {
				// Running out of memory while rotating drops the loaded bitmap, and null is
				// returned.
				bmp = null;
				WFLog.getInstance().logE(TAG, e.toString());
			}
		}
		return bmp;
    }
	
	/**
	 * On the internal branch a copy failure is thrown to the caller. On the external branch
	 * failures are only logged.
	 */
	public void writeFinderConfigFiles(boolean useInternalStorage,Activity act) throws FileNotFoundException, IOException {
		if(useInternalStorage) {
			copyRawResToLocalFile(R.raw.haarcascade_frontalface_alt,HAARCASCADE_FRONTALFACE_ALT_XML,act);
			copyRawResToLocalFile(R.raw.hist_model,HIST_MODEL_BMP,act);
			copyRawResToLocalFile(R.raw.mask,MASK_BMP,act);
		} else {
			createExternalStoragePrivateFile(R.raw.haarcascade_frontalface_alt, HAARCASCADE_FRONTALFACE_ALT_XML,act);
			createExternalStoragePrivateFile(R.raw.hist_model, HIST_MODEL_BMP,act);
			createExternalStoragePrivateFile(R.raw.mask, MASK_BMP,act);
		}
	}
	
	/**
	 * Copies the player's three files from assets "sosie/<player_id>/" into the shared directory.
	 * Files already present are kept. Any failure returns false and removes the three copies, so
	 * none is kept cut short and the next call copies them again.
	 */
	public boolean writeClssifyPlayerFiles(String player_id,Fragment fra) {
		WFLog.getInstance().logD(TAG, "writeClssifyPlayerFiles start");
		final String playerClassifyFilesCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WISeFans/NATI/FR";
		final File envDirCache = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"WISeFans/NATI/FR");
		if(!envDirCache.exists())
			envDirCache.mkdirs();
		final File envDirCacheChild = new File(playerClassifyFilesCacheDir+"/"+player_id);
		if(!envDirCacheChild.exists())
			envDirCacheChild.mkdirs();
		final File svmFile = new File(playerClassifyFilesCacheDir+"/"+player_id,SVM_XML);
		final File labelFile = new File(playerClassifyFilesCacheDir+"/"+player_id,LABEL_TXT);
		final File modelFile = new File(playerClassifyFilesCacheDir+"/"+player_id,MODEL_TXT);
		
		final String assetPath = "sosie/"+player_id+"/";		
		// This check runs after the folders are created, so they exist even when false is
		// returned.
		if(fra == null || fra.getActivity() == null) return false;
		AssetManager assetManager = fra.getActivity().getAssets();
				
		try {
			// Each file is copied only if absent, so a file already present from an earlier call
			// is reused as it is.
			if(!svmFile.exists()) {
	            try (InputStream in = assetManager.open(assetPath+SVM_XML);
	                    OutputStream out = new FileOutputStream(svmFile)) {
	            byte[] buffer = new byte[4096];
	            int read;
	            // `read` returns -1 at end of stream, and only the bytes actually read are
	            // written.
	            while((read = in.read(buffer)) != -1){
	            	  out.write(buffer, 0, read);
	            }
	            }
			}
	           
			if(!labelFile.exists()) {
	            try (InputStream in = assetManager.open(assetPath+LABEL_TXT);
	                    OutputStream out = new FileOutputStream(labelFile)) {
	            byte[] buffer = new byte[4096];
	            int read;
	            while((read = in.read(buffer)) != -1){
	            	  out.write(buffer, 0, read);
	            }
	            }
			}
	        
			if(!modelFile.exists()) {
	            try (InputStream in = assetManager.open(assetPath+MODEL_TXT);
	                    OutputStream out = new FileOutputStream(modelFile)) {
	            byte[] buffer = new byte[4096];
	            int read;
	            while((read = in.read(buffer)) != -1){
	            	  out.write(buffer, 0, read);
	            }
	            }
			}
	        
		}
		catch(Exception ex) {
			WFLog.getInstance().logE(TAG, ex.toString()+"_"+player_id);
			svmFile.delete();
			labelFile.delete();
			modelFile.delete();
			return false;
		}
		WFLog.getInstance().logD(TAG, "writeClssifyPlayerFiles end");
		return true;	
	}
	
	/**
	 * Copies only when the internal file is absent. On an `IOException` the partial file is
	 * deleted before the exception is thrown again.
	 */
	private void copyRawResToLocalFile(int rawFileId,String fileName,Activity act) throws FileNotFoundException, IOException {
		if(!act.getFileStreamPath(fileName).exists()) {
			try (InputStream in=act.getResources().openRawResource(rawFileId);
					FileOutputStream out=act.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			byte[] buffer = new byte[4096];
		    int read;
			while((read = in.read(buffer)) != -1){
		        out.write(buffer, 0, read);
		    }
			} catch (IOException e) {
				act.deleteFile(fileName);
				throw e;
			}
		}
	}

	public String getPathFromFileManager(Uri uri) {
		try {
			return uri.getPath();
		}
		catch(Exception ex) {
			return null;
		}
	}	
	
	/**
	 * Unlike `copyRawResToLocalFile`, a write error here deletes the partial file and is logged
	 * rather than thrown.
	 */
	private void createExternalStoragePrivateFile(int rawFileId,String fileName,Activity act) {
        // Create a path where we will place our private file on external
        // storage.
        File file = new File(act.getExternalFilesDir(null), fileName);
        
		if (!file.exists()) {
	        try (InputStream in = act.getResources().openRawResource(rawFileId);
	                OutputStream out = new FileOutputStream(file)) {

	            byte[] buffer = new byte[4096];
	            int read;
	            while((read = in.read(buffer)) != -1){
	              out.write(buffer, 0, read);
	            }
				
	        } catch (IOException e) {
	        	file.delete();
	        	Log.w("ExternalStorage", "Error writing " + file, e);
	        }			
		} 
	}
	
	/**
	 * Opening and closing the output at once leaves an empty file. An existing file is left
	 * untouched.
	 */
	private void createEmptyFileOnInternalStorage(String file,Activity act)
			throws FileNotFoundException, IOException {
		if (!act.getFileStreamPath(file).exists()) {
			final FileOutputStream out = act.openFileOutput(file, Context.MODE_PRIVATE);
			out.close();
		}
	}
	
	/**
	 * Creates a zero-length file in the external files directory only when one is not already
	 * there.
	 */
	private void createEmptyFileOnExternalStorage(String fileName,Activity act)
			throws FileNotFoundException, IOException {
        File file = new File(act.getExternalFilesDir(null), fileName);
		if (!file.exists()) {
			file.createNewFile();
		} 
	}
	
	/**
	 * `svm.xml` is copied from resources, while `label.txt` and `model.txt` start empty if absent.
	 * Existing files are kept.
	 */
	public void writeClassifyConfigFiles(boolean useInternalStorage,Activity act) throws FileNotFoundException, IOException {
		if(useInternalStorage) {
			copyRawResToLocalFile(R.raw.svm,SVM_XML,act);
			createEmptyFileOnInternalStorage(LABEL_TXT,act);
			createEmptyFileOnInternalStorage(MODEL_TXT,act);
		} else {
			createExternalStoragePrivateFile(R.raw.svm,SVM_XML,act);
			createEmptyFileOnExternalStorage(LABEL_TXT,act);
			createEmptyFileOnExternalStorage(MODEL_TXT,act);
		}		
	}
	
	/**
	 * Resolves the same way as the other `getFilePath`, with the parameters in a different order.
	 */
	public String getFilePath(boolean useInternalStorage,String fileName,Activity act) {		
		final File file;
		if(useInternalStorage)
			file = act.getFileStreamPath(fileName);
		else
			file = new File(act.getExternalFilesDir(null),fileName);
		
		return file.getAbsolutePath();
	}
	
	/**
	 * Reads the MediaStore DATA column of the first row. Any exception, such as a null cursor or
	 * no rows, closes the cursor if open and returns null.
	 */
	public String getPathFromGallery(Uri selectedImageUri,Activity act) {
	    Cursor cursor = null;
	    try {
	        String[] projection = {MediaStore.Images.Media.DATA};
	        cursor = act.getContentResolver().query(selectedImageUri, projection, null, null, null);
	        cursor.moveToFirst();
	
	        int columnIndex = cursor.getColumnIndex(projection[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	        return picturePath;
	    }  
	    catch(Exception ex) {
	    	if (cursor != null)
	    		cursor.close();
	    	return null;
	    }
	}	
	
	/**
	 * Returns the live list itself, so changes made by the caller show up for every other user of
	 * the instance.
	 */
	public ArrayList<FBPhotoShareVO> getSelectedFBFriend() {
		return selectedFBFriend;
	}
	
	public void addFriendInfo(FBPhotoShareVO item) {
		selectedFBFriend.add(item);
	}
	
	/**
	 * The next `getInstance` call creates a fresh engine with an empty friend list and no bitmap.
	 */
	public static void destroy() {
		mInstance = null;
	}
	
}
