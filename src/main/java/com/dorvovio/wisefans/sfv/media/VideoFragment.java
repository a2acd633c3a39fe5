/*
 * Shows the video list on the home screen by hosting a MediaListView that is built with its second
 * flag set to true, and ties the activity's grid and list header buttons to its layout. The sort
 * order is read from and written to the same MediaConfig value that photos use, while the grid or
 * list choice is stored per video. onResume picks up changes to either value made while paused and
 * reloads or restyles the list. A push media id is stored, openPush rebuilds the list, and
 * loadFinish opens ImageViewerActivity with the video album once that list loads successfully.
 */
package com.dorvovio.wisefans.sfv.media;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.ImageViewerActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.media.util.MediaConfig;
import com.dorvovio.wisefans.sfv.media.view.MediaListView;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.AnimMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class VideoFragment extends BaseFragment implements LoadDataFinish, View.OnClickListener {
	private View mRootLayout;
	private ProgressDialog clearingProgress = null;
	/**
	 * These are the ids that showDialog passes to createDialog; for any other id, createDialog
	 * returns null.
	 */
	private final int CONFIRM_DELETE_DIALOG = 1;
	private final int SORT_TYPE_DIALOG_ITEMS = 3;
	private MediaListView mediaView;
	private MediaConfig mediaConfig;
	private AnimMessage animMessage;
	private Timer mTimer;
	private RelativeLayout containerLayout;
	private RelativeLayout animContainer;
	/**
	 * This value is persisted through MediaConfig as the video view type, and onClick ignores taps
	 * on the button that is already selected.
	 */
	private int viewType;/** 0 grid, 1 list*/
	/**
	 * This is the sort index the list was last built with; onResume reloads the list when
	 * MediaConfig holds a different value.
	 */
	private int sortType;
	/**
	 * The hint appears on at most three resumes of this instance, because animateCount is
	 * incremented each time it is shown.
	 */
	private static final int MAX_COUNT_ANIMATION = 3;
	private boolean resultFlag = false;
	private int animateCount = 0;
	private ImageView imvSwitchListView;
	private ImageView imvSwitchGridView;

	/**
	 * This is set in onStart and cleared in onStop, so getInstance yields null whenever the
	 * fragment is stopped.
	 */
	private static VideoFragment instance = null;
	/**
	 * The value "-1" means no push video is pending.
	 */
	private String mediaId = "-1";
	/**
	 * This is set by openPush when it rebuilds the list for a pending id, and cleared by
	 * loadFinish once the viewer has started.
	 */
	private boolean openPush = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This flag lets the fragment receive the options-menu callbacks below.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mediaConfig = MediaConfig.getInstance(getActivity().getApplicationContext());
		mActivity = (HomeActivity) getActivity();
		mRootLayout = inflater.inflate(R.layout.media_main_view, container,false);
		containerLayout = (RelativeLayout) mRootLayout.findViewById(R.id.content_container);
		animContainer = (RelativeLayout) mRootLayout.findViewById(R.id.anim_container);
		// The second argument is true here, whereas the photo fragment passes false; viewType is
		// still 0 until onResume reads the stored value.
		mediaView = new MediaListView(getActivity(), true, viewType, this);
		containerLayout.addView(mediaView);
		sortType = mediaConfig.getItemSortType();
		// The switch buttons are found on the host activity because they belong to its header.
		imvSwitchListView = (ImageView) mActivity.findViewById(R.id.imv_switch_list);
		imvSwitchGridView = (ImageView) mActivity.findViewById(R.id.imv_switch_grid);
		imvSwitchListView.setOnClickListener(this);
		imvSwitchGridView.setOnClickListener(this);
		// This handles an id that prepareOpenPushNotification stored before this view was created.
		openPush();
		Map<String, String> articleParams = new HashMap<String, String>();		
		articleParams.put("type", Constants.SCREEN_VIDEOS);
		logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
		return mRootLayout;
	}

	public void openPush(){
		// When an id is pending, this replaces the current list with a new one, whose load result
		// is reported through loadFinish.
		if(mediaId != "-1"){
			mediaView = new MediaListView(getActivity(), true, viewType, this);
			containerLayout.removeAllViews();
			containerLayout.addView(mediaView);
			openPush = true;
		}
	}
	// Dialog
	private AlertDialog createDialog(int id) {
		AlertDialog dialog = null;
		if (id == CONFIRM_DELETE_DIALOG) {
			AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(
					getActivity());
			deleteConfirm.setMessage(getString(R.string.msg_confirm_clear_media_cache));
			deleteConfirm.setTitle("");
			deleteConfirm.setPositiveButton(getString(R.string.clear),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							clearCache();
						}
					});
			deleteConfirm.setNegativeButton(getString(android.R.string.cancel),
					null);
			dialog = deleteConfirm.create();
		} else if (id == SORT_TYPE_DIALOG_ITEMS) {
			AlertDialog.Builder sortDialog = new AlertDialog.Builder(
					getActivity());
			// The row positions are the sort indexes: the stored value selects the initial row,
			// and a tap on the last row saves 4.
			String[] str = {getString(R.string.sort_by_date_des), //0
					getString(R.string.sort_by_date_asc), //1
					getString(R.string.name_text),//2
					getString(R.string.sort_by_view_count),//3						
					getString(R.string.sort_by_like_count) }; //4
			sortDialog.setTitle(R.string.select_sort_type);
			sortDialog.setSingleChoiceItems(str, mediaConfig.getItemSortType(), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mediaConfig.setItemSortType(which);
							// The list is reloaded right away so the chosen order shows without
							// waiting for onResume.
							mediaView.updateMediaList();
						}
					});
			dialog = sortDialog.create();
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The clear item is hidden on every prepare, so the sort and load entries are the ones
		// left visible.
		menu.findItem(R.id.menu_clear).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.option_media_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_clear:
			showDialog(CONFIRM_DELETE_DIALOG);
			break;
		case R.id.menu_sort:
			showDialog(SORT_TYPE_DIALOG_ITEMS);
			break;
		case R.id.menu_load:
			// The timer is cancelled before a manual reload.
			if(mTimer!=null){
				mTimer.cancel();
			}			
			mediaView.update();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showDialog(int dlgID) {
		AlertDialog dlg = createDialog(dlgID);
		dlg.show();
	}

	private void clearCache() {                                                  
		// A missing folder path ends the method before any dialog is created.
		String externalStoragePath = ImageUntils.getMediaLocationFolder();		
		if (externalStoragePath == null) {
			return;
		}                                     

		File folder = new File(externalStoragePath);
		// The folder's entry count becomes the bar's maximum; with 12 entries, update(12) shows it
		// as full.
		int cacheSize = folder.list().length;
		if (cacheSize == 0) {
			return;
		}
		clearingProgress = new ProgressDialog(getActivity());
		clearingProgress.setMax(cacheSize);
		clearingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		clearingProgress.setMessage(getString(R.string.title_clearing));		
		clearingProgress.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled by the user and closes only through the task's finish or
		// cancel callback.
		clearingProgress.setCancelable(false);
		clearingProgress.show();
		DeletingTask.IUpdate updateListener = new DeletingTask.IUpdate() {

			@Override
			public void update(int progress) {
				clearingProgress.setProgress(progress);				
			}

			@Override
			public void finish() {
				clearingProgress.dismiss();
				mediaView.updateMediaList();
			}

			@Override
			public void cancel() {
				clearingProgress.dismiss();
				mediaView.updateMediaList();
			}
		};
		DeletingTask task = new DeletingTask(ImageUntils.getMediaLocationFolder(),getActivity(), updateListener);
		task.execute();		
	}	

	public static VideoFragment getInstance() {
		return instance;
	}
	
	/**
	 * This stores the id without touching any views; a missing or whitespace-only value is stored
	 * as "-1".
	 */
	public void prepareOpenPushNotification(HashMap<String, String> bundle){
		WFLog.getInstance().logD("WISeFansMediaTab prepareOpenPushNotification");
		mediaId =  bundle.get(Constants.PUSH_MEDIA_ID_KEY);
		if(mediaId == null || mediaId.trim().equals("")){
			mediaId = "-1";
		}
	}

	/**
	 * This applies the same normalisation as prepareOpenPushNotification and then calls openPush
	 * at once, which needs the views created in onCreateView.
	 */
	public void openPushNotification(HashMap<String, String> bundle) {
		mediaId =  bundle.get(Constants.PUSH_MEDIA_ID_KEY);	
		if(mediaId == null || mediaId.trim().equals("")){
			mediaId = "-1";
		}
		openPush();
	}

	@Override
	public void onStart() {
		super.onStart();
		instance = this;
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_VIDEO, getString(R.string.menu_video),
				1);
	}

	@Override
	public void showToastMassage(int msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();		
	}

	@Override
	public void showToastMassage(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();		
	}

	@Override
	public void onResume() {
		super.onResume();
		// A running hint is stopped and cleared before a new hint may be added.
		if (animMessage != null && animMessage.isRunning) {
			resultFlag = false;
			animContainer.removeAllViews();
			animMessage.stopAnimate();
		}
		if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
			animMessage = new AnimMessage(getActivity());
			animMessage.setContentMessage(getString(R.string.hint_tip_for_media));
			animContainer.removeAllViews();			
			animContainer.addView(animMessage);
			animMessage.start();
			animateCount++;
		}
		resultFlag = false;
		// The sort type is shared with photos through MediaConfig, so changing it on that screen
		// reloads this list on resume.
		if(sortType!=mediaConfig.getItemSortType()){
			if(mediaView != null){
				mediaView.updateMediaList();
			}
			sortType=mediaConfig.getItemSortType();
		}
		// This reads the video-specific grid or list choice.
		viewType = mediaConfig.getViewTypeVideo();
		updateHeaderButton(viewType);
		if(mediaView.getViewSTyle() != viewType)
			if(mediaView != null){
				mediaView.setViewStyle(viewType);
			}
	}	

	@Override
	public void onStop() {
		super.onStop();
		instance = null;
	}

	public void updateHeaderButton(int viewType){
		if(viewType == 0){
			imvSwitchListView.setBackgroundResource(R.drawable.ic_media_list);	
			imvSwitchGridView.setBackgroundResource(R.drawable.ic_media_grid_selected);
		}
		else{
			imvSwitchListView.setBackgroundResource(R.drawable.ic_media_list_selected);	
			imvSwitchGridView.setBackgroundResource(R.drawable.ic_media_grid);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The stored value, the list style and the header highlight are all updated together.
		case R.id.imv_switch_list:
			if(viewType != 1){
				viewType=1;
				mediaConfig.setViewTypeVideo(viewType);
				mediaView.setViewStyle(viewType);
				updateHeaderButton(viewType);
			}
			break;

		case R.id.imv_switch_grid:
			if(viewType != 0){
				viewType=0;
				mediaConfig.setViewTypeVideo(viewType);
				mediaView.setViewStyle(viewType);
				updateHeaderButton(viewType);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void loadFinish(boolean result) {
		// The viewer opens only for a push-triggered rebuild that loaded successfully; a failed
		// load keeps the id pending for the next successful load.
		if(openPush && result && mActivity != null){
		Intent in = new Intent(mActivity, ImageViewerActivity.class);
		// The album extra selects videos, and the item extra carries the pending push id.
		in.putExtra("album_id", MediaItem.VIDEO_STR);
		in.putExtra("media_item_id", mediaId);
		getActivity().startActivity(in);
		openPush = false;
		mediaId = "-1";
		
		}
	}

}
