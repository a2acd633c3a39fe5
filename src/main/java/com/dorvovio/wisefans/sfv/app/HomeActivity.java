/*
 * Hosts one content container, R.id.main_container, beside a sliding side menu, and swaps a
 * fragment into that container for each screen. Screens are chosen from menu picks, header-button
 * listeners, push-notification extras and SCREEN_TYPE jump extras. Most switches compare the
 * requested TYPE_* value against mCurrentTab and do nothing when they match. Some fragments are
 * cached in fields and reused, while others are built anew each time. Screens that need a login
 * launch SignUpActivity for a result. onActivityResult then sets a flag, and onResume reads that
 * flag and performs the switch.
 */
package com.dorvovio.wisefans.sfv.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.club.ClubFragment;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.info.InfoFragment;
import com.dorvovio.wisefans.sfv.match.MatchFragmentHolder;
import com.dorvovio.wisefans.sfv.media.PhotoFragment;
import com.dorvovio.wisefans.sfv.media.VideoFragment;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.players.PlayerDetailActivity;
import com.dorvovio.wisefans.sfv.players.PlayersFragment;
import com.dorvovio.wisefans.sfv.search.SearchFragment;
import com.dorvovio.wisefans.sfv.sosie.view.WISeFansStarSosieTab;
import com.dorvovio.wisefans.sfv.timeline.TimeLineFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.castandtechcommittee.CastAndTechCommitteeFragmentHolder;
import com.dorvovio.wisefans.sfv.view.fanscheering.AllFragment;
import com.dorvovio.wisefans.sfv.view.fanscheering.FansCheeringFragmentHolder;
import com.dorvovio.wisefans.sfv.view.fanscheering.JustMeFragment;
import com.dorvovio.wisefans.sfv.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.sfv.view.news.NewsDetailActivity;
import com.dorvovio.wisefans.sfv.view.news.NewsFragment;
import com.dorvovio.wisefans.sfv.view.setting.MoreAppsFragment;
import com.dorvovio.wisefans.sfv.view.setting.SettingFragment;
import com.dorvovio.wisefans.sfv.view.slidemenu.ActivityBaseClone;
import com.dorvovio.wisefans.sfv.view.store.MainStoreFragment;
import com.dorvovio.wisefans.sfv.votes.VotesFragment;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends ActivityBaseClone {
	/**
	 * Request codes passed to startActivityForResult when SignUpActivity is launched (1000 for
	 * cheering, 1001 for votes), so onActivityResult can tell which screen to open after sign-in.
	 */
	public static final int REQUEST_CODE_LOGIN_CHEERING = 1000;
	public static final int REQUEST_CODE_LOGIN_VOTE = REQUEST_CODE_LOGIN_CHEERING + 1;

	/**
	 * Screen identifiers, the consecutive ints 0 to 19. They serve as mCurrentTab values, as the
	 * type argument of onItemMenuClickListener and updateHeaderBar, and as SCREEN_TYPE extra
	 * values. They must stay distinct because the switch cases compare them, and none may be -1,
	 * which means no screen.
	 */
	public static final int TYPE_PLAYER = 0;
	public static final int TYPE_VIDEO = TYPE_PLAYER + 1;
	public static final int TYPE_PHOTO = TYPE_PLAYER + 2;// media
	public static final int TYPE_NEWS = TYPE_PLAYER + 3;
	public static final int TYPE_CAST_AND_TECHCOMMITTEE = TYPE_PLAYER + 4;// CastAndTechCommittee
	public static final int TYPE_MATCHES = TYPE_PLAYER + 5;
	public static final int TYPE_CLUB = TYPE_PLAYER + 6;
	public static final int TYPE_SEARCH = TYPE_PLAYER + 7;
	public static final int TYPE_SETTING = TYPE_PLAYER + 8;
	public static final int TYPE_MORE_APP = TYPE_PLAYER + 9;
	public static final int TYPE_NRN_PROFILE = TYPE_PLAYER + 10;
	public static final int TYPE_STAR = TYPE_PLAYER + 11; // sosie
	public static final int TYPE_HOME = TYPE_PLAYER + 12;
	public static final int TYPE_STORE = TYPE_PLAYER + 13; // store
	public static final int TYPE_FANSCHEERING_JUSTME = TYPE_PLAYER + 14;
	public static final int TYPE_FANSCHEERING_ALL = TYPE_PLAYER + 15;
	public static final int TYPE_TIME_LINE = TYPE_PLAYER + 16;// Timeline 
	public static final int TYPE_VOTES = TYPE_PLAYER + 17;// Vote 
	public static final int TYPE_FANSCHEERING = TYPE_PLAYER + 18;
	public static final int TYPE_INFO = TYPE_PLAYER + 19; // Information	
	

	/**
	 * Cached once created in onItemMenuClickListener and reused on later visits to the search
	 * screen.
	 */
	private SearchFragment searchFragment;
	private NewsFragment newsFragment;
	/**
	 * Header buttons; updateHeaderBar removes their click listeners and resets their images on
	 * every call.
	 */
	public ImageView imvSwitchFavorite, imvSwitchPlayer;
	/**
	 * Both progress bars are hidden by every updateHeaderBar call.
	 */
	private ProgressBar mLoading, prolivelyrefresh;
	private LinearLayout layoutControlsRight;
	private TextView txtHomeTitle;
	/**
	 * Created in onCreate only when the container starts empty, and reused whenever TYPE_HOME is
	 * chosen again.
	 */
	private LivelyGridMenuFragment homeFragment;

	/**
	 * Header groups that updateHeaderBar hides on every call and then shows only for the
	 * photo/video tabs or the player/star tabs.
	 */
	public View mImgSwichMedia, mImgSwichPlayer;
	/** -1 until the first screen shows: no TYPE_* value, so a jump to the player tab is not skipped. */
	public int mCurrentTab = -1;
	private ViewGroup layoutSearchOption;

	/**
	 * Pops every back-stack entry before the replace. After that, onBackPressed on a fans-cheering
	 * tab finds an empty stack and goes home instead of popping an older Setting or Info entry.
	 * mCurrentTab is not changed here.
	 */
	public OnClickListener onBtnFansCheeringJustMeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_FANSCHEERING_JUSTME) {
				removeBackStack();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				 
				JustMeFragment justMeFragment = new JustMeFragment();
				
				fragmentTransaction.replace(R.id.main_container, justMeFragment);
				fragmentTransaction.commit();

			}

		}

	};

	/**
	 * Same flow as the just-me listener, with a fresh AllFragment; the back stack is cleared first
	 * and mCurrentTab is left as it was.
	 */
	public OnClickListener onBtnFansCheeringAllClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_FANSCHEERING_ALL) {
				removeBackStack();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				 
				AllFragment allFragment = new AllFragment();
				
				fragmentTransaction.replace(R.id.main_container, allFragment);
				fragmentTransaction.commit();

			}

		}

	};

	/**
	 * Builds a new NewsFragment with argument 1 on every switch. Unlike the fans-cheering
	 * listeners, it leaves the back stack and mCurrentTab untouched.
	 */
	OnClickListener onBtnNewsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_NEWS) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				
				newsFragment = NewsFragment.newInstance(1);
				fragmentTransaction.replace(R.id.main_container, newsFragment);
				fragmentTransaction.commit();

			}

		}

	};
	/**
	 * Sets mCurrentTab before the commit, so a second tap before the new screen's header updates
	 * is still ignored. The cached mediaFragment is reused.
	 */
	OnClickListener onBtnMediaClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_PHOTO) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				
				mCurrentTab = TYPE_PHOTO;
				if (mediaFragment == null) {
					mediaFragment = new PhotoFragment();
				}
				fragmentTransaction.replace(R.id.main_container, mediaFragment);
				fragmentTransaction.commit();

			}

		}

	};
	/**
	 * Same guard-then-set pattern as the media listener; the cached playerFragement is reused, or
	 * created on first use.
	 */
	OnClickListener onBtnPlayerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCurrentTab != TYPE_PLAYER) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				
				mCurrentTab = TYPE_PLAYER;
				if (playerFragement == null) {
					playerFragement = new PlayersFragment();
				}
				fragmentTransaction.replace(R.id.main_container, playerFragement);
				fragmentTransaction.commit();

			}

		}

	};
	/**
	 * Shared by the menu, the header listener, push handling and jump handling. onDestroy also
	 * calls destroy() on it.
	 */
	private PlayersFragment playerFragement;
	private TextView mTitle;

	private PhotoFragment mediaFragment;
	private MatchFragmentHolder mMatchFragmentHolder;
	private ClubFragment mClubFragment;
	private TimeLineFragment mTimeLineFragment;
	/**
	 * Set by onActivityResult after a successful cheering sign-in, and read and cleared by
	 * onResume. It is also kept across re-creation through the saved-state bundle.
	 */
	private boolean showFanCheering = false;
	private VotesFragment mVotesFragment;
	private VideoFragment videoFragment;
	/**
	 * The voting counterpart of showFanCheering; unlike that flag, onSaveInstanceState does not
	 * store it.
	 */
	private boolean showVoting = false;
	/**
	 * Intent extra key read by handleJumpScreen; its int value is one of the TYPE_* constants.
	 */
	public static final String SCREEN_TYPE = "SCREEN_TYPE";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets get activity_home and other devices activity_home_360. The lookups below run
		// against whichever layout was set.
		if (Utils.isTablet(this)) {
			setContentView(R.layout.activity_home);
			mImgSwichPlayer = (RelativeLayout) findViewById(R.id.social_control);
		} else {
			setContentView(R.layout.activity_home_360);
		}

		// updateHeaderBar uses these views with no null checks, so the chosen layout needs each of
		// these ids.
		mTitle = (TextView) findViewById(R.id.main_title);
		
		mImgSwichPlayer = findViewById(R.id.social_control);
		mImgSwichMedia = findViewById(R.id.media_control);
		
		imvSwitchPlayer = (ImageView) findViewById(R.id.imv_switch_player);
		imvSwitchFavorite = (ImageView) findViewById(R.id.imv_switch_favorite);

		mLoading = (ProgressBar) findViewById(R.id.pro_loading);
		prolivelyrefresh = (ProgressBar) findViewById(R.id.pro_lively_refresh);
		layoutControlsRight = (LinearLayout) findViewById(R.id.layout_controls_right);
		txtHomeTitle = (TextView) findViewById(R.id.txt_main_title);

		layoutSearchOption = (ViewGroup) findViewById(R.id.search_option_layout);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// The container is empty only on a fresh start; after re-creation the FragmentManager has
		// already restored the fragment that was shown, so home is added only in the first case.
		if (fm.findFragmentById(R.id.main_container) == null) {
			if (homeFragment == null) {
				homeFragment = new LivelyGridMenuFragment();
			}
			// add rather than replace, because nothing is in the container yet.
			fragmentTransaction.add(R.id.main_container, homeFragment).commit();
		} else {
			// The restored fragment becomes its tab's cached one, so a push for the shown tab
			// reaches the fragment on screen and not a new, unattached one.
			Fragment shown = fm.findFragmentById(R.id.main_container);
			if (shown instanceof PhotoFragment) {
				mediaFragment = (PhotoFragment) shown;
			} else if (shown instanceof VideoFragment) {
				videoFragment = (VideoFragment) shown;
			} else if (shown instanceof PlayersFragment) {
				playerFragement = (PlayersFragment) shown;
			} else if (shown instanceof MatchFragmentHolder) {
				mMatchFragmentHolder = (MatchFragmentHolder) shown;
			}
		}

		// Turns on sliding. A behind-scroll scale of 0.0 keeps the menu in place while the content
		// slides over it.
		SlidingMenu sm = getSlidingMenu();
		sm.setSlidingEnabled(true);
		setSlidingActionBarEnabled(true);
		sm.setBehindScrollScale(0.0f);

		RelativeLayout btnMenu = (RelativeLayout) findViewById(R.id.btn_slide_menu);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// Both handlers read the launching intent. If both lead to a replace, their transactions
		// commit in order, so the later one, from handleJumpScreen, ends on screen. On re-creation
		// mCurrentTab is still -1 here, because onRestoreInstanceState runs only after onCreate.
		handlePushNotification(getIntent());
		handleJumpScreen(getIntent());
	}

	/**
	 * Only RESULT_OK with a logged-in account sets a flag. The switch itself waits for onResume,
	 * which Android calls after this method. Each case clears the other flag, so onResume opens at
	 * most one of the two screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_LOGIN_CHEERING: {
					if (WFAccountProxy.getInstance().isLoggedIn()) {
						showFanCheering = true;
						showVoting = false;
					}

					break;
				}
				case REQUEST_CODE_LOGIN_VOTE: {
					if (WFAccountProxy.getInstance().isLoggedIn()) {
						showVoting = true;
						showFanCheering = false;
					}

					break;
				}

				default:
					break;
			}
		}
		// Every result, whatever its code or status, is also handed to the fragment in the
		// container before the base class sees it.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards the change to the shown fragment first, then lets the base class handle it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
		fragment.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The only place in this class, apart from the media and player listeners and state restore,
	 * that sets mCurrentTab, which every "mCurrentTab != type" guard reads. Each call hides all
	 * header controls and then shows the ones for the type. For example, TYPE_STAR with btnright 0
	 * shows the player group with no image, because only a positive btnright replaces the 0
	 * resource set above.
	 */
	public void updateHeaderBar(int type, String title, int btnright) {
		
		mCurrentTab = type;
		if (title == null || title.length() == 0) {
			txtHomeTitle.setText("");
		} else
			txtHomeTitle.setText(title);
		imvSwitchFavorite.setOnClickListener(null);
		imvSwitchPlayer.setOnClickListener(null);
		mImgSwichMedia.setVisibility(View.GONE);
		mImgSwichPlayer.setVisibility(View.GONE);
		imvSwitchPlayer.setImageResource(0);
		
		layoutControlsRight.setVisibility(View.GONE);
		layoutSearchOption.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		prolivelyrefresh.setVisibility(View.GONE);
		// Tabs that use the right-hand control group. TYPE_HOME also shows the settings button and
		// returns early.
		if (mCurrentTab == TYPE_HOME  || mCurrentTab == TYPE_FANSCHEERING_ALL || mCurrentTab == TYPE_FANSCHEERING_JUSTME|| mCurrentTab == TYPE_FANSCHEERING  || mCurrentTab == TYPE_MATCHES || mCurrentTab ==TYPE_STORE || mCurrentTab == TYPE_CLUB) {
			layoutControlsRight.setVisibility(View.VISIBLE);
			if (mCurrentTab == TYPE_HOME) {
				Button mBtnSetting = (Button) findViewById(R.id.btn_lively_setting);
				mBtnSetting.setVisibility(View.VISIBLE);
				return;
			}
		}else{
			
			// The remaining tabs get at most one specific header group; any type not listed keeps
			// every control hidden.
			if (mCurrentTab == TYPE_SEARCH) {
				layoutSearchOption.setVisibility(View.VISIBLE);
			} else if (mCurrentTab == TYPE_PHOTO || mCurrentTab == TYPE_VIDEO) {
				mImgSwichMedia.setVisibility(View.VISIBLE);
			} else if (mCurrentTab == TYPE_PLAYER) {
				mImgSwichPlayer.setVisibility(View.VISIBLE);
				imvSwitchPlayer.setVisibility(View.VISIBLE);
				imvSwitchFavorite.setVisibility(View.VISIBLE);
				imvSwitchFavorite.setImageResource(R.drawable.selector_button_edit);
				imvSwitchPlayer.setImageResource(R.drawable.selector_button_setting);
			} else if (mCurrentTab == TYPE_STAR) {
				mImgSwichPlayer.setVisibility(View.VISIBLE);
				imvSwitchPlayer.setVisibility(View.VISIBLE);
				
				imvSwitchFavorite.setVisibility(View.GONE);
				if (btnright > 0)
					imvSwitchPlayer.setImageResource(btnright);
			}
		} 
		
		
	}

	/**
	 * Optionally closes or opens the side menu, then switches only when type differs from
	 * mCurrentTab. The back stack is emptied before every switch. Only SETTING and INFO push a new
	 * entry, and onBackPressed pops that entry for those two tabs.
	 */
	public void onItemMenuClickListener(int type, boolean isToggle) {
		if (isToggle) {
			toggle();
		}
		if (mCurrentTab != type) {
			// not refresh again
			removeBackStack();
			FragmentManager fm = getSupportFragmentManager();
			
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			switch (type) {
				case TYPE_CAST_AND_TECHCOMMITTEE:
					CastAndTechCommitteeFragmentHolder castFragment = new CastAndTechCommitteeFragmentHolder();
					fragmentTransaction.replace(R.id.main_container, castFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_MATCHES:
					if (null == mMatchFragmentHolder) {
						mMatchFragmentHolder = new MatchFragmentHolder();
					}
					fragmentTransaction.replace(R.id.main_container, mMatchFragmentHolder);
					fragmentTransaction.commit();
					break;

				// Pushing this transaction lets a back press restore the previous screen; the
				// fragment is tagged "settingfragment".
				case TYPE_SETTING:
					SettingFragment settingFragment = new SettingFragment();
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.replace(R.id.main_container, settingFragment, "settingfragment");
					fragmentTransaction.commit();
					break;

				case TYPE_MORE_APP:
					MoreAppsFragment moreFragment = new MoreAppsFragment();
					fragmentTransaction.replace(R.id.main_container, moreFragment);
					fragmentTransaction.commit();
					break;

				case TYPE_INFO:
					InfoFragment infoFragment = new InfoFragment();
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.replace(R.id.main_container, infoFragment, "infoFragment");
					fragmentTransaction.commit();
					break;
				case TYPE_HOME:
					if (homeFragment == null) {
						homeFragment = new LivelyGridMenuFragment();
					}
					// If home is already attached, the transaction stays empty but is still
					// committed. State loss is allowed here because onBackPressed also routes
					// through this case.
					if (!homeFragment.isAdded())
						fragmentTransaction.replace(R.id.main_container, homeFragment);
					fragmentTransaction.commitAllowingStateLoss();
					// When the base class holds a menu fragment, its onResume is called directly
					// after home is shown.
					if (mSlidingMenuFragment != null) {
						mSlidingMenuFragment.onResume();

					}
					break;
				case TYPE_NEWS:
					NewsFragment newsFragment = NewsFragment.newInstance(1);
					fragmentTransaction.replace(R.id.main_container, newsFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_PHOTO:
					if (mediaFragment == null) {
						mediaFragment = new PhotoFragment();
					}
					fragmentTransaction.replace(R.id.main_container, mediaFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_VIDEO:
					if(videoFragment== null)
						videoFragment = new VideoFragment();
					fragmentTransaction.replace(R.id.main_container, videoFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_SEARCH:
					if (searchFragment == null) {
						searchFragment = new SearchFragment();
					}
					fragmentTransaction.replace(R.id.main_container, searchFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_CLUB:
					if (mClubFragment == null) {
						mClubFragment = new ClubFragment();
					}
					fragmentTransaction.replace(R.id.main_container, mClubFragment);
					fragmentTransaction.commit();
					break;

				case TYPE_PLAYER:
					if (playerFragement == null) {
						playerFragement = new PlayersFragment();
					}
					fragmentTransaction.replace(R.id.main_container, playerFragement);
					fragmentTransaction.commit();
					break;
				case TYPE_STAR:
					// Stores Constants.SOSIE_FIRST as true before the screen is shown, on every
					// visit.
					store.saveBoolean(Constants.SOSIE_FIRST, true);
					WISeFansStarSosieTab starFragment = new WISeFansStarSosieTab();
					fragmentTransaction.replace(R.id.main_container, starFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_STORE:
					MainStoreFragment storeFragment = new MainStoreFragment();

					
					fragmentTransaction.replace(R.id.main_container, storeFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_FANSCHEERING_JUSTME:
					removeBackStack();
					 
					JustMeFragment justMeFragment = new JustMeFragment();
					
					fragmentTransaction.replace(R.id.main_container, justMeFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_FANSCHEERING_ALL:
					AllFragment allFragment = new AllFragment();
					 
					fragmentTransaction.replace(R.id.main_container, allFragment);
					fragmentTransaction.commit();
					break;
				case TYPE_TIME_LINE:
					
					if (mTimeLineFragment == null) {
						mTimeLineFragment = new TimeLineFragment();
					}
					fragmentTransaction.replace(R.id.main_container, mTimeLineFragment);
					fragmentTransaction.commit();
					break;
				// showVoting is cleared first so a stale flag cannot reopen votes on the next
				// onResume. When logged out, the transaction is never committed. Sign-up is
				// launched instead, and the screen appears only after a RESULT_OK with a logged-in
				// account.
				case TYPE_VOTES:
					showVoting = false;
					if (WFAccountProxy.getInstance().isLoggedIn()) {
						if (mVotesFragment == null) {
							mVotesFragment = new VotesFragment();
						}
						fragmentTransaction.replace(R.id.main_container, mVotesFragment);
						fragmentTransaction.commit();
					} else {
						WFAccountProxy.loggedFromStart = false;
						Intent i = new Intent(this, SignUpActivity.class);
						startActivityForResult(i, REQUEST_CODE_LOGIN_VOTE);

					}

					break;
				// Same login gate as votes, but a new FansCheeringFragmentHolder is built each
				// time, with REQUEST_CODE_LOGIN_CHEERING on the sign-up path.
				case TYPE_FANSCHEERING:
					showFanCheering = false;
					if (WFAccountProxy.getInstance().isLoggedIn()) {
						FansCheeringFragmentHolder fansCheeringFragment = new FansCheeringFragmentHolder();
						fragmentTransaction.replace(R.id.main_container, fansCheeringFragment);
						fragmentTransaction.commit();
					} else {
						WFAccountProxy.loggedFromStart = false;
						Intent i = new Intent(this, SignUpActivity.class);
						startActivityForResult(i, REQUEST_CODE_LOGIN_CHEERING);

					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Runs the same two handlers as onCreate. Here mCurrentTab reflects the screen already shown,
	 * so a push or jump for that screen updates it in place or is skipped.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		WFLog.getInstance().logD("onNewIntent");
		handlePushNotification(intent);
		handleJumpScreen(intent);
		super.onNewIntent(intent);
	}

	/**
	 * A null map from extractPushInfo means nothing happens and nothing is logged. Otherwise the
	 * push_type picks the branch. commitAllowingStateLoss is used because this can run from
	 * onNewIntent after the state was saved, where commit() would throw.
	 */
	private void handlePushNotification(Intent intent) {
		HashMap<String, String> pushInfo = extractPushInfo(intent);

		WFLog.getInstance().logD("Homeactivity ", "handlePushNotification");
		if (pushInfo != null) {
			Map<String, String> articleParams = new HashMap<String, String>();
			String pushtype = pushInfo.get("push_type");
			// pushtype is non-null here, because extractPushInfo returns null for a missing or
			// empty push_type.
			if (pushtype.equals("media") || pushtype.equals("album")) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				String mediaType = pushInfo.get("push_media_type");

				// "photo", in any letter case, opens photos; any other non-null media type opens
				// videos. A null media type switches nothing, yet the event is still logged with
				// empty params.
				if (mediaType != null) {
					if (mediaType.equalsIgnoreCase("photo")) {
						if (mediaFragment == null) {
							mediaFragment = new PhotoFragment();
						}
						// The shown photo screen is told to open the item directly. Otherwise the
						// item is staged with prepareOpenPushNotification before the fragment is
						// placed.
						if (mCurrentTab == TYPE_PHOTO) {
							mediaFragment.openPushNotification(pushInfo);
						} else {
							mTitle.setText(getString(R.string.menu_photo));
							mediaFragment.prepareOpenPushNotification(pushInfo);
							fragmentTransaction.replace(R.id.main_container, mediaFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}

						articleParams.put("type", "photo");
						articleParams.put("id", pushInfo.get("push_media_id"));
					} else {

						if(videoFragment== null)
							videoFragment = new VideoFragment();
						if(mCurrentTab== TYPE_VIDEO){
							videoFragment.openPushNotification(pushInfo);
						}else{

							mTitle.setText(getString(R.string.menu_video));
							videoFragment.prepareOpenPushNotification(pushInfo);
							fragmentTransaction.replace(R.id.main_container, videoFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}

						articleParams.put("type", "video");
						articleParams.put("id", pushInfo.get("push_media_id"));
					}
				}
			} else if (pushtype.equals("player")) {
				// A first player push builds the fragment through getInstance with the tab label,
				// unlike the menu path, which uses the plain constructor.
				if (playerFragement == null) {
					playerFragement = PlayersFragment.getInstance(getString(R.string.player_tab_label));
				}
				if (mCurrentTab != TYPE_PLAYER) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					playerFragement.setPushInfo(pushInfo);
					fragmentTransaction.replace(R.id.main_container, playerFragement);
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
					if (fragment instanceof PlayersFragment) {
						playerFragement.setPushInfo(pushInfo);
						playerFragement.initializeData();
					} else {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fm.beginTransaction();
						playerFragement.setPushInfo(pushInfo);
						fragmentTransaction.replace(R.id.main_container, playerFragement);
						fragmentTransaction.commitAllowingStateLoss();
					}
				}

				articleParams.put("id", pushInfo.get("push_player_id"));
				articleParams.put("type", "player");

			} else if (pushtype.equals("match")) {
				// Closes an open side menu so the match screen is visible.
				if (getSlidingMenu().isMenuShowing())
					toggle();

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				if (null == mMatchFragmentHolder) {
					mMatchFragmentHolder = new MatchFragmentHolder();
				}
				// Set before either path, so both the fresh replace and the MSG_LOAD_SERVER reload
				// use this push.
				mMatchFragmentHolder.setPushInfo(pushInfo);
				if (mCurrentTab != TYPE_MATCHES) {
					fragmentTransaction.replace(R.id.main_container, mMatchFragmentHolder);
					fragmentTransaction.commitAllowingStateLoss();
				} else {
					WFLog.getInstance().logD("Homeactivity ", "handlePushNotification old match");
					// match screen already shown: ask it to reload for the pushed match
					mMatchFragmentHolder.getHandler().sendEmptyMessage(Constants.MSG_LOAD_SERVER);
				}
				articleParams.put("type", "match");
				articleParams.put("id", pushInfo.get("objectId"));
			} else if (pushtype.equals("new")) {

				// Opens NewsDetailActivity and leaves the container untouched. A missing or
				// unparsable id or category leaves that News field at its default value, and the
				// stack trace is printed.
				News news = new News();

				String id = pushInfo.get("newsId");
				String categoryid = pushInfo.get("categoryId");
				if (id != null && id.trim().length() > 0) {
					try {
						news.newsId = Integer.parseInt(id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (categoryid != null && categoryid.trim().length() > 0) {
					try {
						news.category = Integer.parseInt(categoryid);
						// Collapses the category to two values: "92" becomes 0 and any other
						// number becomes 1, so "15" gives 1.
						if (news.category == 92) {
							news.category = 0;
						} else {
							news.category = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				news.content = pushInfo.get("message");
				news.categoryName = pushInfo.get("title");
				news.newsDetailUrl = pushInfo.get("link");
				Bundle bundle = new Bundle();
				// push_extra=true in the bundle lets NewsDetailActivity tell this launch from a
				// normal one.
				bundle.putBoolean("push_extra", true);
				bundle.putSerializable(Constants.BUNDLE_NEWS_OBJ_KEY, news);
				Intent newsDetailIntent = new Intent(this, NewsDetailActivity.class);
				newsDetailIntent.putExtras(bundle);
				startActivity(newsDetailIntent);
				articleParams.put("type", "news");
				// For example, categoryId "92" and newsId "57" give the id "0-57".
				articleParams.put("id", news.category+"-"+news.newsId);
			}
			// Logged once for every non-null push, including an unknown push_type, which sends
			// empty params.
			logEventFlurryAgent(Constants.NOTIFICATION_NAME, articleParams);
		}
	}

	/**
	 * Home deletes the two session message counts and then runs the default back behaviour. The
	 * fans-cheering tabs pop an entry if one exists, or else go home. Setting and Info pop their
	 * own entry. Every other tab cancels news tasks and returns home without toggling the menu.
	 */
	@Override
	public void onBackPressed() {
		if (mCurrentTab == TYPE_HOME) {
			WKSessionStores.getIntance().delete(PlayersFragment.MESSAGE_COUNT);
			WKSessionStores.getIntance().delete(PlayerDetailActivity.DETAIL_MESSAGE_COUNT);
			super.onBackPressed();
		} else if(mCurrentTab==TYPE_FANSCHEERING_ALL ||mCurrentTab==TYPE_FANSCHEERING_JUSTME || mCurrentTab==TYPE_FANSCHEERING    ){
			FragmentManager fm = getSupportFragmentManager(); 
					 
			if(fm.getBackStackEntryCount()!=0){
				fm.popBackStack();
			} else{
				onItemMenuClickListener(TYPE_HOME, false); 
			}
			
		}else if (mCurrentTab == TYPE_SETTING || mCurrentTab == TYPE_INFO)  {

			FragmentManager fm = getSupportFragmentManager();
			fm.popBackStack();
		}else {
			NewsFragment.canceledTasks();


			onItemMenuClickListener(TYPE_HOME, false);

		}

	}

	/**
	 * Flattens the push extras into a string map keyed for handlePushNotification. The result is
	 * null when push_type is missing or empty, or when anything throws; a null intent, for
	 * example, ends in the catch. Missing extras are stored as null values. An unknown type yields
	 * a map holding only push_type.
	 */
	private HashMap<String, String> extractPushInfo(Intent intent) {
		HashMap<String, String> pushInfo = new HashMap<String, String>();
		try {
			String pushType = intent.getStringExtra("push_type");
			if (pushType == null || pushType.equals("")) {
				pushInfo = null;
			} else {
				pushInfo.put("push_type", pushType);
				if (pushType.equals("player")) {
					String playerId = intent.getStringExtra("push_player_id");
					String postId = intent.getStringExtra("push_post_id");
					String postType = intent.getStringExtra("push_post_type");
					// The generic "title" and "message" extras are stored under player-specific
					// keys here.
					String playerName = intent.getStringExtra("title");
					String message = intent.getStringExtra("message");
					pushInfo.put("push_player_id", playerId);
					pushInfo.put("push_post_id", postId);
					pushInfo.put("push_post_type", postType);
					pushInfo.put("push_player_name", playerName);
					pushInfo.put("push_player_message", message);
				} else if (pushType.equals("media") || pushType.equals("album")) {
					String albumId = intent.getStringExtra("push_album_id");
					String mediaId = intent.getStringExtra("push_media_id");
					String mediaType = intent.getStringExtra("push_media_type");
					pushInfo.put("push_album_id", albumId);
					pushInfo.put("push_media_id", mediaId);
					pushInfo.put("push_media_type", mediaType);
				} else if (pushType.equals("match")) {
					pushInfo.put("objectId", intent.getStringExtra("objectId"));
					pushInfo.put("tournamentId", intent.getStringExtra("tournamentId"));
					pushInfo.put("seasonId", intent.getStringExtra("seasonId"));
					pushInfo.put("message", intent.getStringExtra("message"));
				} else if (pushType.equals("new")) {

					pushInfo.put("categoryId", intent.getStringExtra("categoryId"));
					pushInfo.put("newsId", intent.getStringExtra("newsId"));
					pushInfo.put("title", intent.getStringExtra("title"));
					pushInfo.put("message", intent.getStringExtra("message"));
					pushInfo.put("link", intent.getStringExtra("link"));

				}
			}
		} catch (Exception e) {
			pushInfo = null;
		}
		return pushInfo;
	}

	/**
	 * Reads SCREEN_TYPE with a default of -1, which matches no case. Only news, player, photo and
	 * video are handled, and each is skipped when already current. For example, SCREEN_TYPE=2
	 * (TYPE_PHOTO) with mCurrentTab 0 places mediaFragment.
	 */
	private void handleJumpScreen(Intent intent) {
		int type = intent.getIntExtra(SCREEN_TYPE, -1);
		switch (type) {
			case TYPE_NEWS:
				if (mCurrentTab != TYPE_NEWS) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					
					newsFragment = NewsFragment.newInstance(1);
					fragmentTransaction.replace(R.id.main_container, newsFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
				break;
			case TYPE_PLAYER:
				if (mCurrentTab != TYPE_PLAYER) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					if (playerFragement == null) {
						playerFragement = new PlayersFragment();
					}
					fragmentTransaction.replace(R.id.main_container, playerFragement);
					fragmentTransaction.commitAllowingStateLoss();
				}
				break;
			case TYPE_PHOTO:
				if (mCurrentTab != TYPE_PHOTO) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					if (mediaFragment == null) {
						mediaFragment = new PhotoFragment();
					}
					fragmentTransaction.replace(R.id.main_container, mediaFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
				break;

			case TYPE_VIDEO:
				if (mCurrentTab != TYPE_VIDEO) {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm.beginTransaction();
					if (videoFragment == null) {
						videoFragment = new VideoFragment();
					}
					fragmentTransaction.replace(R.id.main_container, videoFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
				
				break;

			default:
				break;
		}
	}

	/**
	 * popBackStack only queues a pop, so the entry count holds steady during the loop. With 2
	 * entries, two pops are queued. executePendingTransactions then applies them at once, so the
	 * caller's next transaction starts from an empty stack.
	 */
	public void removeBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			fm.popBackStack();
		}
		fm.executePendingTransactions();
	}

	/**
	 * Saves the shown tab and the pending cheering flag. showVoting is not saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currenttab", mCurrentTab);
		outState.putBoolean("showFanCheering", showFanCheering);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Android calls this after onCreate, so onCreate's push and jump handling compares against -1
	 * and not against the restored tab.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mCurrentTab = savedInstanceState.getInt("currenttab");
		showFanCheering = savedInstanceState.getBoolean("showFanCheering");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Performs the switch deferred by onActivityResult. Each flag is cleared after its commit, so
	 * the switch happens once per sign-in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (showFanCheering) {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FansCheeringFragmentHolder fansCheeringFragment = new FansCheeringFragmentHolder();
			fragmentTransaction.replace(R.id.main_container, fansCheeringFragment);
			fragmentTransaction.commit();

			showFanCheering = false;

		}
		if (showVoting) {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			if (mVotesFragment == null) {
				mVotesFragment = new VotesFragment();
			}
			fragmentTransaction.replace(R.id.main_container, mVotesFragment);
			fragmentTransaction.commit();
			showVoting = false;

		}
	}

	/**
	 * Calls destroy() on the account proxy, the session store, the database helper and the player
	 * fragment after the base teardown, skipping any getInstance() that returns null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (WFAccountProxy.getInstance() != null) {
			WFAccountProxy.getInstance().destroy();
		}
		if (WKSessionStores.getIntance() != null) {
			WKSessionStores.getIntance().destroy();
		}

		if (DBHelper.getInstance() != null) {
			DBHelper.getInstance().destroy();
		}
		if (playerFragement != null) {
			playerFragement.destroy();
		}
	}

}
