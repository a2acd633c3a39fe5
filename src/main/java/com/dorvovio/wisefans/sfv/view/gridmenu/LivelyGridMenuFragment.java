/*
 * Fills a home screen grid of content cells (news, bio, match, player post, video, photo) and
 * wires up the cells that only navigate. When the view is built, each content cell gets a random
 * database row, then a home list is read from a cached file or a bundled asset and, when the
 * network is up, from the server. Each cell draws only the first item of its kind, because a
 * per-cell flag blocks later writes until something clears it. A main Handler counts one-second
 * ticks while the fragment is resumed and, after eight, reloads one randomly chosen cell, then
 * waits two seconds on a helper thread before counting again. The refresh button fetches from the
 * server and clears every flag so the new list replaces what is shown, and taps on cells pass a
 * menu type to HomeActivity.
 */
package com.dorvovio.wisefans.sfv.view.gridmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.wkbitmap.AsyncTask;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.Cast;
import com.dorvovio.wisefans.sfv.model.vo.FansCheering;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.DateUtils;
import com.dorvovio.wisefans.sfv.util.FileCache;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LivelyGridMenuFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Name of the FileCache entry that DataLoadFromLocalTask reads in preference to the bundled
	 * home asset.
	 */
	public final static String HOME_DATA = "home_data";
	public final static String FIRST_LOAD = "home_data_first_load";

	/**
	 * Cell identifiers matched against the value from getRandomCell in the MSG_FINISHED branch;
	 * each one picks which database task reloads a cell.
	 */
	private static final int CELL_NEWS = 1;
	private static final int CELL_BIO = 2;
	private static final int CELL_MATCH = 3;
	private static final int CELL_SOCIAL = 4;
	private static final int CELL_VIDEO = 5;
	private static final int CELL_PHOTO = 6;
	private static final int CELL_CHEERING = 7;

	/**
	 * Container returned from onCreateView; onConfigurationChanged swaps the inflated grid inside
	 * it without replacing the container.
	 */
	private FrameLayout frameLayout;
	private View view;
	private Button btnRefresh;
	private Button btnSetting;
	private ProgressBar proRefresh;

	// stores
	private RelativeLayout layoutStore;

	// star
	private RelativeLayout layoutStar;

	// news
	private RelativeLayout layoutNews;
	private ImageView imgThumbnailNews;
	private TextView txtTitleNews;
	private TextView txtSummaryNews;
	private TextView txtTimeNews;

	// bios
	private RelativeLayout layoutBio;
	private ImageView imgProfileBio;
	private TextView txtNameBio;
	private TextView txtTimeBio;
	private TextView txtPositionBio;

	// matches
	private RelativeLayout layoutMatch;
	private ImageView imgLogoTeamHome;
	private ImageView imgLogoTeamAway;
	private TextView txtNameTeamHome;
	private TextView txtTimeMatch;
	private TextView txtNameTeamAway;
	private TextView txtNameMatch;
    private TextView txtGoals;
	// clubs
	private RelativeLayout layoutClub;

	// socials
	private RelativeLayout layoutPlayer;
	private ImageView imgThumbPlayer;
	private TextView txtStatusPlayer;
	private TextView txtNamePlayer;
	private ImageView imgStatusType;
	private TextView txtTimePlayer;

	// videos
	private RelativeLayout layoutVideo;
	private ImageView imgThumbVideo;
	private TextView txtTimeVideo;
	private TextView txtTitleVideo;
	// photos
	private RelativeLayout layoutPhoto;
	private ImageView imgThumbPhoto;
	private TextView txtTimePhoto;

	/**
	 * Shared image loader plus three display option sets: mPlayerOptions serves both the player
	 * and bio cells, mNewsOption the news thumbnail, mImageOptions everything else.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private DisplayImageOptions mPlayerOptions;
	private DisplayImageOptions mNewsOption;
	/**
	 * Ticks counted since the last cell swap; reset to zero in the MSG_FINISHED branch.
	 */
	private int playedSeconds = 0;

	/**
	 * One flag per cell: while set, that cell's update method returns without drawing. The
	 * database tasks clear their own flag before drawing, so random reloads always show; list
	 * results only show in cells whose flag is still clear.
	 */
	private boolean newsIsUpdated;
	private boolean bioIsUpdated;
	private boolean matchIsUpdated;
	private boolean playerIsUpdated;
	private boolean videoIsUpdated;
	private boolean photoIsUpdated;
	private boolean cheeringIsUpdated;

	// all data
	private List<Object> mData;
	/**
	 * Set by the refresh button so the next list result clears every flag before drawing.
	 * resetAllUpdatedFlags clears this flag as well, so only the first list result after a click
	 * forces the redraw.
	 */
	private boolean dataIsRefreshed;

	/**
	 * Message codes for the handler: a one-second tick, and the end of a cycle that swaps one
	 * cell.
	 */
	private static final int MSG_PROGRESS_UPDATE = 0;
	private static final int MSG_FINISHED = 1;
	/**
	 * Number of ticks before a swap. Starting from zero, the first tick runs at once and makes it
	 * 1, and the eighth tick arrives about seven seconds later, reaches 8 and posts MSG_FINISHED.
	 */
	private static final int DURATION_UPDATE = 8;

    /**
     * Set in onPause and onDestroy and cleared in onResume; while set, ticks neither count nor
     * post the next tick.
     */
    private boolean stopUpdate = false;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds the
	 * fragment, and all cell updates started from here begin on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PROGRESS_UPDATE) {
                // The counter only advances while resumed. While stopUpdate is set, no next tick
                // is posted and playedSeconds stays put; onResume starts the ticks again, so the
                // cycle picks up where it left off.
                if (playedSeconds < DURATION_UPDATE && !stopUpdate) {
                    playedSeconds++;
                }

				// A count of 8 or more ends the cycle even while paused, because this test does
				// not look at stopUpdate.
				if (playedSeconds >= DURATION_UPDATE) {
					sendEmptyMessage(MSG_FINISHED);
                } else if (!stopUpdate) {
                    sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 1000);
                }
			} else if (msg.what == MSG_FINISHED) {
				// The count restarts from zero, and any queued tick is dropped so the two-second
				// pause below is the only thing that restarts the chain.
				playedSeconds = 0;
				removeMessages(MSG_PROGRESS_UPDATE);
				
				// Only this one cell is reloaded; its task clears the cell's flag before drawing,
				// so the new row replaces whatever is shown.
				int cellId = getRandomCell();
				switch (cellId) {
				case CELL_NEWS:
					new NewsLoadFromDatabaseTask().execute();
					break;

				case CELL_BIO:
					new BioLoadFromDatabaseTask().execute();
					break;

				case CELL_MATCH:
					new MatchLoadFromDatabaseTask().execute();
					break;

				case CELL_SOCIAL:
					new PlayerLoadFromDatabaseTask().execute();
					break;

				case CELL_VIDEO:
					new VideoLoadFromDatabaseTask().execute();
					break;

				case CELL_PHOTO:
					new PhotoLoadFromDatabaseTask().execute();

				case CELL_CHEERING:
					new CheeringLoadFromDatabaseTask().execute();
					break;
				}
				// The two-second wait runs on a separate thread so the handler's thread is not
				// blocked; the tick it then sends starts a new count of eight, so a swap comes
				// about every nine seconds.
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(2000);
							// Inside the anonymous Thread, sendEmptyMessage resolves to the
							// enclosing Handler, so the tick is queued on the handler's Looper
							// even though it is sent from this worker thread.
							sendEmptyMessage(MSG_PROGRESS_UPDATE);
						} catch (Exception e) {
						}
					}
				}.start();
			}
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        // The analytics event carries one parameter, "type", set to the home screen constant, and
        // is logged under Constants.SCREEN_NAME.
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", Constants.SCREEN_HOME);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);

        mImageLoader = ImageLoader.getInstance();
		mImageOptions = ImageUtils.getDisplayImageOptions(0, 0);
		mPlayerOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.bio_default, R.drawable.bio_default);
		mNewsOption = ImageUtils.getDisplayImageOptions(
				R.drawable.news_home_loading, R.drawable.news_home_loading);
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(
				HomeActivity.TYPE_HOME, getString(R.string.menu_home),
				-1);
	}

    @Override
    public void onResume() {
        super.onResume();
        stopUpdate = false;
        // One chain of ticks, started again after a pause.
        handler.removeMessages(MSG_PROGRESS_UPDATE);
        handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Already queued ticks still arrive, but with stopUpdate set they neither count nor post
        // another tick, so the chain ends until onResume.
        stopUpdate = true;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        stopUpdate = true;
		if (mData != null) {
			mData.clear();
		}
	}

	/**
	 * The footer shows either the progress bar or the refresh button; both list tasks call
	 * hideRefreshLoading when they finish, whatever their result.
	 */
	private void showRefreshLoading() {
		proRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
	}

	private void hideRefreshLoading() {
		proRefresh.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		frameLayout = new FrameLayout(getActivity());

		// Tablets get the full grid layout and other devices the _360 variant; both must contain
		// every cell id that initUI looks up, or initUI fails on a null view.
		if (Utils.isTablet(getActivity()))
			view = inflater.inflate(R.layout.fragment_grid_menu_lively, null);
		else
			view = inflater.inflate(R.layout.fragment_grid_menu_lively_360,
					null);
		initUI(view);
		// Flags are cleared before any load so the first result for each cell can draw.
		resetAllUpdatedFlags();
		frameLayout.addView(view);
		// The database tasks run on the dual-thread executor and the local list task on the
		// default one, so their results can arrive in either order; whichever draws a cell first
		// sets its flag, and the other is skipped there.
		updateAllDataFromCache();
		new DataLoadFromLocalTask().execute();
		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		frameLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (Utils.isTablet(getActivity()))
			view = inflater.inflate(R.layout.fragment_grid_menu_lively, null);
		else
			view = inflater.inflate(R.layout.fragment_grid_menu_lively_360,
					null);
		initUI(view);
		resetAllUpdatedFlags();
		frameLayout.addView(view);
		updateAllDataFromCache();
		// Called after resetAllUpdatedFlags, so held list items can draw wherever the database
		// tasks have not drawn first.
		updateAllDataFromServer();
	}

	/**
	 * Binds every cell view and its click listener, then starts a tick chain; it is called again
	 * on each configuration change.
	 */
	private void initUI(View view) {

		// footer
        btnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
		proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);

		btnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);

        btnRefresh.setVisibility(View.VISIBLE);
        btnSetting.setVisibility(View.VISIBLE);

		registerRefreshBtnClick();
		registerSettingBtnClick();

		// news
		layoutNews = (RelativeLayout) view.findViewById(R.id.layout_cell_news);
		imgThumbnailNews = (ImageView) layoutNews
				.findViewById(R.id.img_news);
		txtTitleNews = (TextView) layoutNews.findViewById(R.id.txt_title);
		txtSummaryNews = (TextView) layoutNews.findViewById(R.id.txt_summary);
		txtTimeNews = (TextView) layoutNews.findViewById(R.id.txt_time);
		layoutNews.setOnClickListener(this);

		// bio
		layoutBio = (RelativeLayout) view.findViewById(R.id.layout_cell_bio);
		imgProfileBio = (ImageView) layoutBio
				.findViewById(R.id.img_background);
		txtNameBio = (TextView) layoutBio.findViewById(R.id.txt_name);
		txtPositionBio = (TextView) layoutBio.findViewById(R.id.txt_position);
		txtTimeBio = (TextView) layoutBio.findViewById(R.id.txt_time);
		layoutBio.setOnClickListener(this);

		// match
		layoutMatch = (RelativeLayout) view
				.findViewById(R.id.layout_cell_match);
		imgLogoTeamHome = (ImageView) layoutMatch
				.findViewById(R.id.img_team1);
		imgLogoTeamAway = (ImageView) layoutMatch
				.findViewById(R.id.img_team2);
		txtNameMatch = (TextView) layoutMatch.findViewById(R.id.txt_match_name);
		txtNameTeamHome = (TextView) layoutMatch.findViewById(R.id.txt_team1);
		txtNameTeamAway = (TextView) layoutMatch.findViewById(R.id.txt_team2);
		txtTimeMatch = (TextView) layoutMatch.findViewById(R.id.txt_time);
        txtGoals = (TextView) layoutMatch.findViewById(R.id.txt_goals);
		layoutMatch.setOnClickListener(this);

		// socials
		layoutPlayer = (RelativeLayout) view
				.findViewById(R.id.layout_cell_social);
		imgThumbPlayer = (ImageView) layoutPlayer
				.findViewById(R.id.img_player);
		txtStatusPlayer = (TextView) layoutPlayer.findViewById(R.id.txt_message);
		txtNamePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_name);
		txtTimePlayer = (TextView) layoutPlayer.findViewById(R.id.txt_time);
		imgStatusType = (ImageView) layoutPlayer.findViewById(R.id.img_social);
		layoutPlayer.setOnClickListener(this);
		// videos
		layoutVideo = (RelativeLayout) view
				.findViewById(R.id.layout_cell_video);
		imgThumbVideo = (ImageView) layoutVideo
				.findViewById(R.id.img_background);
		// The video title is looked up in the whole grid, not inside the video cell, so it binds
		// the first view with that id anywhere in the layout.
		txtTitleVideo = (TextView) view.findViewById(R.id.tv_title);
		txtTimeVideo = (TextView) layoutVideo.findViewById(R.id.txt_time);
		layoutVideo.setOnClickListener(this);
		// photos
		layoutPhoto = (RelativeLayout) view
				.findViewById(R.id.layout_cell_photo);
		imgThumbPhoto = (ImageView) layoutPhoto
				.findViewById(R.id.img_background);
		txtTimePhoto = (TextView) layoutPhoto.findViewById(R.id.txt_time);
		layoutPhoto.setOnClickListener(this);
		
		// clubs
		layoutClub = (RelativeLayout) view.findViewById(R.id.layout_cell_club);
		layoutClub.setOnClickListener(this);
		
        // stores
		layoutStore = (RelativeLayout) view.findViewById(R.id.layout_cell_store);
		layoutStore.setOnClickListener(this);
        // star
        layoutStar = (RelativeLayout) view.findViewById(R.id.layout_cell_star);
		layoutStar.setOnClickListener(this);


		// Queues a first tick. onResume later drops pending ticks and sends a fresh one, so on
		// first display only one chain runs.
		handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
	}

	/**
	 * Clears every per-cell flag and the refresh marker, so the next update call for each cell
	 * draws.
	 */
	private void resetAllUpdatedFlags() {
		playerIsUpdated = false;
		videoIsUpdated = false;
		photoIsUpdated = false;
		newsIsUpdated = false;
		bioIsUpdated = false;
		matchIsUpdated = false;
		dataIsRefreshed = false;
		cheeringIsUpdated = false;
	}

	/**
	 * A click swaps the button for the progress bar and marks the next list result as a forced
	 * redraw before starting the server fetch.
	 */
	private void registerRefreshBtnClick() {
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showRefreshLoading();
					dataIsRefreshed = true;
                    new DataLoadFromServerTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
				}
			});
		}
	}

	/**
	 * Opens the settings screen through the host activity's menu handler.
	 */
	private void registerSettingBtnClick() {
		if (btnSetting != null) {
			btnSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					((HomeActivity) getActivity())
							.onItemMenuClickListener(
									HomeActivity.TYPE_SETTING, false);
				}
			});
		}
	}

	/**
	 * Walks the list in order and sends each item to its cell by runtime type; items of other
	 * types are ignored. Because each update sets its flag, the first News, Cast, Match, video,
	 * photo or PlayerVO in the list wins, and later ones of the same kind are skipped.
	 */
	private void updateAllCellUI() {
		if (mData != null) {
			for (Object obj : mData) {
				if (obj instanceof News) {
					updateNewsCellUI((News) obj , false);
				} else if (obj instanceof Cast) {
					updateBioCellUI((Cast) obj);
				} else if (obj instanceof Match) {
					updateMatchCellUI((Match) obj);
				} else if (obj instanceof MediaItem) {
					updateMediaCellUI((MediaItem) obj);
				} else if (obj instanceof PlayerVO) {
					updatePlayerCellUI((PlayerVO) obj);
				} else if (obj instanceof FansCheering) {
					updateCheeringCellUI((FansCheering) obj);
				}
			}
		}
	}

	// The cheering cell has no UI to update.
	private void updateCheeringCellUI(FansCheering obj) {
	}

	/**
	 * Draws the news cell unless its flag is set or the fragment is detached. fromDatabase is true
	 * only from NewsLoadFromDatabaseTask, and it is passed to getStartTimeByLong to read the start
	 * time.
	 */
	private void updateNewsCellUI(News obj, boolean fromDatabase) {
		if (obj != null && !newsIsUpdated && isAdded()) {
			mImageLoader.displayImage(obj.thumbnail, imgThumbnailNews,mNewsOption);

			txtTitleNews.setText(obj.title);
			Spanned summary;
			// With no summary, the full content is parsed as HTML and shown in the summary view
			// instead.
			if (obj.summary == null) {
				summary = Html.fromHtml(obj.content);
			} else {
				summary = Html.fromHtml(obj.summary);
			}
			txtSummaryNews.setText(summary);
			Activity context = getActivity();
			txtTimeNews.setText(Utils.getDateTime(context,
					obj.getStartTimeByLong(fromDatabase), false));
			newsIsUpdated = true;
		}
	}

	/**
	 * Items whose type is "video", in any letter case, go to the video cell; every other type goes
	 * to the photo cell.
	 */
	private void updateMediaCellUI(MediaItem obj) {
		if (obj != null) {
			if (obj.type.equalsIgnoreCase("video")) {
				updateVideoCellUI(obj);
			} else {
				updatePhotoCellUI(obj);
			}
		}
	}

	/**
	 * Draws the video title, thumbnail and update time, then sets the video flag so other video
	 * items are skipped until it is cleared.
	 */
	private void updateVideoCellUI(MediaItem obj) {

		if (obj != null && !videoIsUpdated & isAdded()) {
			txtTitleVideo.setText(obj.title);
			mImageLoader.displayImage(obj.urlThumbnail, imgThumbVideo,
					mImageOptions);
			Activity context = getActivity();
			if (context != null) {
				txtTimeVideo.setText(Utils.getDateTime(context,
						obj.updatedAt, false));
			}
			videoIsUpdated = true;
		}
	}

	/**
	 * Draws the photo thumbnail and its update time, then sets the photo flag.
	 */
	private void updatePhotoCellUI(MediaItem obj) {
		if (obj != null && !photoIsUpdated && isAdded()) {
			mImageLoader.displayImage(obj.urlThumbnail, imgThumbPhoto,
					mImageOptions);
			txtTimePhoto.setText(Utils.getDateTime(getActivity(), obj.updatedAt, false));
			photoIsUpdated = true;
		}
	}

	/**
	 * Draws the player cell: photo, latest post text, name, post time and a source icon.
	 */
	private void updatePlayerCellUI(final PlayerVO obj) {
		if (obj != null && !playerIsUpdated && isAdded()) {
			mImageLoader.displayImage(obj.image, imgThumbPlayer,
					mPlayerOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							mImageLoader.displayImage("assets://player_images/"
									+ obj.id + ".jpg", imgThumbPlayer,
									mPlayerOptions);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			String value = "";
			// With no post text on the item, the stored player row with the same id supplies the
			// text and its post type; if no row exists, the status text is set empty and the
			// item's own post type is kept.
			if (obj.latest_post != null && obj.latest_post.length() > 0) {
				value = obj.latest_post;
			} else {
				PlayerVO player = DBHelper.getInstance().getPlayerTable()
						.getPlayer(obj.id);
				if (player != null) {
					value = player.latest_post;
					obj.latest_post_type = player.latest_post_type;
				}
			}
			txtStatusPlayer.setText(value);
			txtNamePlayer.setText(obj.popular_name);
			txtTimePlayer.setText(Utils.getDateTime(getActivity(),
					obj.latest_post_time, false));
			// Post type 0 shows the ic_fb drawable and 1 shows ic_tw; any other value hides the
			// icon.
			if (obj.latest_post_type == 0) {
				imgStatusType.setVisibility(View.VISIBLE);
				imgStatusType.setBackgroundResource(R.drawable.ic_fb);
			} else if (obj.latest_post_type == 1){
				imgStatusType.setVisibility(View.VISIBLE);
				imgStatusType.setBackgroundResource(R.drawable.ic_tw);
			} else {
				imgStatusType.setVisibility(View.GONE);
			}
			
			playerIsUpdated = true;
		}
	}

	/**
	 * Draws the match cell: both team logos with asset fallbacks, the tournament name, the score
	 * or " - ", and the start time.
	 */
	private void updateMatchCellUI(final Match obj) {
		if (obj != null && !matchIsUpdated && isAdded()) {
			mImageLoader.displayImage(obj.getTeamHome().getLogoLink(),
					imgLogoTeamHome, mImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// fall back to the bundled flag looked up in the asset map
							String key = "";
							try {
								// The asset map is keyed first by request language and then by the
								// trimmed team name; a missing language or team, or any read or
								// parse error, leaves key empty, and errors are only logged.
								String lang = Utils.getLanguageforRequest();
								String urlID = "match/flag_map.json";
								InputStream is = getActivity().getAssets()
										.open(urlID);
								int size = is.available();

								byte[] buffer = new byte[size];
								is.read(buffer);
								is.close();
								String strJson = new String(buffer);
								JSONObject json = new JSONObject(strJson);
								if (json.has(lang)) {
									JSONObject resultLang = json
											.getJSONObject(lang);
									if (resultLang.has(""
											+ obj.getTeamHome().getName().trim())) {
										key = resultLang.getString(""
												+ obj.getTeamHome().getName().trim());
									}
								}
							} catch (Exception e) {
								Log.e("Error", "" + e.getMessage());
							}

							String url = "assets://match/images/" + key.trim() + ".png";
							mImageLoader.displayImage(url, imgLogoTeamHome,
									mImageOptions);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			// Same fallback as for the home logo, keyed by the away team's name and drawn into the
			// away logo view.
			mImageLoader.displayImage(obj.getTeamAway().getLogoLink(),
					imgLogoTeamAway, mImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// fall back to the bundled flag looked up in the asset map
							String key = "";
							try {
								String lang = Utils.getLanguageforRequest();
								String urlID = "match/flag_map.json";
								InputStream is = getActivity().getAssets()
										.open(urlID);
								int size = is.available();

								byte[] buffer = new byte[size];
								is.read(buffer);
								is.close();
								String strJson = new String(buffer);
								JSONObject json = new JSONObject(strJson);
								if (json.has(lang)) {
									JSONObject resultLang = json
											.getJSONObject(lang);
									if (resultLang.has(""
											+ obj.getTeamAway().getName().trim())) {
										key = resultLang.getString(""
												+ obj.getTeamAway().getName().trim());
									} 
								}
							} catch (Exception e) {
								Log.e("Error", "" + e.getMessage());
							}

							String url = "assets://match/images/" + key.trim() + ".png";
							mImageLoader.displayImage(url, imgLogoTeamAway,
									mImageOptions);

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			// With no tournament name on the match, the stored tournament with the match's
			// tournament id supplies one; if none exists, the text is set to null.
			String toureName = obj.getTourname();
			if (toureName == null || toureName.length() == 0) {
				Tournament tour = DBHelper.getInstance().getTournamentTable()
						.getTournament(obj.getTournamentId());
				if (tour != null) {
					toureName = tour.getName();
				}
			}
			
			txtNameMatch.setText(toureName);
			txtNameTeamHome.setText(obj.getTeamHome().getName());
			txtNameTeamAway.setText(obj.getTeamAway().getName());

			// The score is shown unless, trimmed, it is blank or the word "null" in any case; then
			// " - " is shown instead.
			if (!obj.getRatio().trim().equalsIgnoreCase("null") && !obj.getRatio().trim().equalsIgnoreCase(""))
				txtGoals.setText(obj.getRatio());
			else 
				txtGoals.setText(" - ");
			// A ready display time wins. Otherwise the GMT offset is parsed as an integer and
			// appended to the start time, e.g. "-5" gives " GMT-5" and "7" gives " GMT+7", and
			// DateUtils.getGMTTime turns that string into the time shown. With neither value, the
			// time view keeps its previous text.
			String date = obj.getDisplayTime();
			if (date != null && date.length() > 0) {
				txtTimeMatch.setText(date);
			} else if (obj.getGMT() != null) {
				int gmt = Integer.parseInt(obj.getGMT());
				String strGMT;
				if (gmt < 0) {
					strGMT = " GMT" + "-" + Math.abs(gmt);
				} else {
					strGMT = " GMT" + "+" + gmt;
				}
				txtTimeMatch.setText(Utils.getDateTime(getActivity(),
						DateUtils.getGMTTime(obj.getStartTime() + strGMT), false));
			}
			matchIsUpdated = true;
		}
	}

	private void updateBioCellUI(final Cast obj) {
		if (obj != null && !bioIsUpdated) {
			mImageLoader.displayImage(obj.thumbnail, imgProfileBio,
					mPlayerOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							String key = "";
							try {
								String lang = Utils.getLanguageforRequest();
								String urlID = "bio/id_map.json";
								InputStream is = getActivity().getAssets()
										.open(urlID);
								int size = is.available();

								byte[] buffer = new byte[size];
								is.read(buffer);
								is.close();
								String strJson = new String(buffer);
								JSONObject json = new JSONObject(strJson);
								if (json.has(lang)) {
									JSONObject resultLang = json
											.getJSONObject(lang);
									if (resultLang.has(""
											+ obj.castId)) {
										key = resultLang.getString(""
												+ obj.castId);
									}
								}
							} catch (Exception e) {
								Log.e("Error", "" + e.getMessage());
							}

							String url = "assets://bio/images/" + key + ".jpg";

							mImageLoader.displayImage(url, imgProfileBio,
									mPlayerOptions);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			txtNameBio.setText(obj.castName);
			txtPositionBio.setText(obj.castPosition);
			// The bio cell shows no time, so any earlier text is cleared.
			txtTimeBio.setText(""); 
			bioIsUpdated = true;
		}
	}

	/**
	 * Loads one random news row in the background; any exception yields null, and a null result
	 * leaves the cell unchanged.
	 */
	class NewsLoadFromDatabaseTask extends AsyncTask<Integer, Integer, News> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected News doInBackground(Integer... params) {
			News news = null;
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				news = dbHelper.getmCacheDataTable().getRandomNews();
			} catch (Exception e) {

			}
			return news;
		}

		@Override
		protected void onPostExecute(News result) {

			super.onPostExecute(result);
			// The flag is cleared first so this row always replaces what the news cell shows, even
			// if a list item drew it earlier.
			if (result != null) {
				newsIsUpdated = false;
				updateNewsCellUI(result,true);
			}
		}
	}

	/**
	 * Loads one random Cast row and, if one is found, redraws the bio cell over whatever it shows.
	 */
	class BioLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, Cast> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Cast doInBackground(Integer... params) {
			Cast cast = null;
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				cast = dbHelper.getCastTable().getRandomCast();
			} catch (Exception e) {

			}
			return cast;
		}

		@Override
		protected void onPostExecute(Cast result) {

			super.onPostExecute(result);
			if (result != null) {
				bioIsUpdated = false;
				updateBioCellUI(result);
			}
		}
	}

	/**
	 * Picks a random tournament, then a random match within it; with no tournament, or on any
	 * exception, the result is null and the match cell is left as it is.
	 */
	class MatchLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, Match> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Match doInBackground(Integer... params) {
			Match obj = null;
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				Tournament ramdomTourement = dbHelper.getTournamentTable()
						.getRandomTour();
				if (ramdomTourement != null) {
					obj = dbHelper.getMatchTable().getRandomMatch(
							ramdomTourement.getId());
				}
			} catch (Exception e) {

			}
			return obj;
		}

		@Override
		protected void onPostExecute(Match result) {

			super.onPostExecute(result);
			if (result != null) {
				matchIsUpdated = false;
				updateMatchCellUI(result);
			}
		}
	}

	/**
	 * Loads one random player row and, when one is found, redraws the player cell.
	 */
	class PlayerLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, PlayerVO> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected PlayerVO doInBackground(Integer... params) {
			PlayerVO vo = null;
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				vo = dbHelper.getPlayerTable().getRandomPlayer();
			} catch (Exception e) {

			}
			return vo;
		}

		@Override
		protected void onPostExecute(PlayerVO result) {

			super.onPostExecute(result);
			if (result != null) {
				playerIsUpdated = false;
				updatePlayerCellUI(result);
			}
		}
	}

	/**
	 * Loads a random cheering row; its update method draws nothing, so only the cheering flag
	 * changes.
	 */
	class CheeringLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, FansCheering> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected FansCheering doInBackground(Integer... params) {
			FansCheering cheering = null;
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				cheering = dbHelper.getFansCheeringTable().getRandomCheering();
			} catch (Exception e) {

			}
			return cheering;
		}

		@Override
		protected void onPostExecute(FansCheering result) {
			super.onPostExecute(result);
			if (result != null) {
				cheeringIsUpdated = false;
				updateCheeringCellUI(result);
			}
		}
	}

	/**
	 * Loads a random media row with fetchRandomRow(true), the argument the photo task passes as
	 * false, and sends it straight to the video cell without checking its type.
	 */
	class VideoLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, MediaItem> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected MediaItem doInBackground(Integer... params) {
			MediaItem item = null;
			try {
				// DBManager needs the activity; a detached fragment leads to the catch below,
				// which returns null.
				DBManager dbHelper = DBManager.getInstance(getActivity());
				item = dbHelper.getMediaTable().fetchRandomRow(true);
			} catch (Exception e) {

			}
			return item;
		}

		@Override
		protected void onPostExecute(MediaItem result) {

			super.onPostExecute(result);
			if (result != null) {
				videoIsUpdated = false;
				updateVideoCellUI(result);
			}
		}
	}

	/**
	 * Loads a random media row with fetchRandomRow(false) and redraws the photo cell with it.
	 */
	class PhotoLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, MediaItem> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MediaItem doInBackground(Integer... params) {
			MediaItem item = null;
			try {
				DBManager dbHelper = DBManager.getInstance(getActivity());
				item = dbHelper.getMediaTable().fetchRandomRow(false);
			} catch (Exception e) {

			}
			return item;
		}

		@Override
		protected void onPostExecute(MediaItem result) {

			super.onPostExecute(result);
			if (result != null) {
				photoIsUpdated = false;
				updatePhotoCellUI(result);
			}
		}
	}

	/**
	 * Fetches the home list from the server. A failed call returns null; a null or empty result
	 * keeps the current list and cells, and only the progress bar is hidden.
	 */
	class DataLoadFromServerTask extends AsyncTask<Integer, Integer, List<Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Object> doInBackground(Integer... params) {
			List<Object> list = null;
			try {
				list = Transporter.getInstance().getHomeData();
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			if (result != null && result.size() > 0) {
				mData = result;
				// After a refresh click the flags are cleared so every cell takes the new list;
				// otherwise only cells not yet drawn change.
				if (dataIsRefreshed) {
					resetAllUpdatedFlags();
				}
				updateAllCellUI();
			}
		}
	}

	/**
	 * Reads the home list from the FileCache entry if present, else from the bundled
	 * home/home_data.json asset, then chains a server fetch when the network is up.
	 */
	class DataLoadFromLocalTask extends AsyncTask<Integer, Integer, List<Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Object> doInBackground(Integer... params) {
			List<Object> list = null;
			try {
				String jsonHome = "";
				// A missing cache file and an unreadable asset both leave the JSON empty; nothing
				// is parsed then, and the list stays null.
				if (FileCache.checkFile(HOME_DATA)) {
					jsonHome = FileCache.readFileAsString(HOME_DATA);
				} else {
					String url = "home/home_data.json";

                    try {
                        InputStream is = getActivity().getAssets().open(url);
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        jsonHome = new String(buffer);
                    } catch (Exception ex) {
                        WFLog.getInstance().logD("" + ex.getMessage());
                    }
				}
				// Only non-empty JSON is parsed, and any parse exception is caught below, so the
				// result is either a parsed list or null.
				if (jsonHome != null && jsonHome.length() > 0) {
					list = Transporter.getInstance().parseHomeJson(jsonHome);
				}
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			if (result != null && result.size() > 0) {
				mData = result;
				if (dataIsRefreshed) {
					resetAllUpdatedFlags();
				}
				updateAllCellUI();
			}
			// The server fetch starts after the local list is handled, whether or not that list
			// was empty; offline, or once detached, the local list is all that is shown.
			if(getActivity() != null && Utils.checkNetworkAvailable(getActivity())){
				new DataLoadFromServerTask().execute();
			}
		}
	}

	/**
	 * Starts one random-row task per content cell on the dual-thread executor; each clears its own
	 * flag before drawing, so every cell with stored data is redrawn.
	 */
	private void updateAllDataFromCache() {
		new NewsLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new BioLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new MatchLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new PlayerLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new VideoLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new PhotoLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		new CheeringLoadFromDatabaseTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Reuses the held list when it has items, so no network call is made; otherwise it starts a
	 * server fetch.
	 */
	private void updateAllDataFromServer() {

		if (mData == null || mData.size() == 0) {
			new DataLoadFromServerTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		} else {
			updateAllCellUI();
		}
	}

	/**
	 * Math.random() is in [0, 1), and the cast truncates, e.g. 0.5 gives 0.5 × 6 + 1 = 4.0, which
	 * is CELL_SOCIAL.
	 */
	private int getRandomCell() {
		return (int) (Math.random() * 6 + 1);
	}

	@Override
	public void onClick(View v) {
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) {
			switch (v.getId()) {
			case R.id.layout_cell_bio:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, false);
				break;
			case R.id.layout_cell_cheering:
				activity.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, false);
				break;
			case R.id.layout_cell_club:
				activity.onItemMenuClickListener(HomeActivity.TYPE_CLUB, false);
				break;
			case R.id.layout_cell_match:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, false);
				break;
			case R.id.layout_cell_moreapp:
				activity.onItemMenuClickListener(HomeActivity.TYPE_MORE_APP, false);
				break;
			case R.id.layout_cell_news:
				activity.onItemMenuClickListener(HomeActivity.TYPE_NEWS, false);
				break;
			case R.id.layout_cell_photo:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PHOTO, false);
				break;
			case R.id.layout_cell_social:
				activity.onItemMenuClickListener(HomeActivity.TYPE_PLAYER, false);
				break;
            case R.id.layout_cell_star:
                activity.onItemMenuClickListener(HomeActivity.TYPE_STAR, false);
                break;
			case R.id.layout_cell_store:
				activity.onItemMenuClickListener(HomeActivity.TYPE_STORE, false);
				break;
			case R.id.layout_cell_video:
				activity.onItemMenuClickListener(HomeActivity.TYPE_VIDEO, false);
				break;

			default:
				break;
			}

		}
	}

}
