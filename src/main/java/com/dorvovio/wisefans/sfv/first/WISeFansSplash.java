/*
 * Runs the start-up sequence: it gets a GCM registration id, registers the device and starts data
 * loading through PlayerController, shows a timed splash or sponsor images, then opens sign-up, an
 * account or digital-ID notice, or home. Two flags gate the exit: splashFinished is set when the
 * splash or sponsor playback ends, and loadDataFinished is set by onDataLoaded, so whichever comes
 * second calls goToHomeScreen. The id is either already stored, or arrives by broadcast, or a
 * timer reports failure after GET_DEVICE_TOKEN_TIME_OUT; the failure path waits for the user to
 * dismiss an alert before the splash timer starts. With the "gohome" extra equal to 0 the activity
 * only plays sponsors and then closes itself.
 */
package com.dorvovio.wisefans.sfv.first;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.tapjoy.TapjoyConnect;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.AccountCreationNotificationActivity;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.app.DigitalIDCreationNotificationActivity;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.SignUpActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.Constants.PreferenceKeys;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.media.db.DBManager;
import com.dorvovio.wisefans.sfv.media.provider.MediaWebService;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.model.DeviceProxy;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.players.LoadPlayerListenter;
import com.dorvovio.wisefans.sfv.players.PlayerController;
import com.dorvovio.wisefans.sfv.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.sponsor.SponsorItem;
import com.dorvovio.wisefans.sfv.sponsor.SponsorManager;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;
import com.dorvovio.wisefans.sfv.view.WFCustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WISeFansSplash extends ActivityBase implements LoadPlayerListenter {
	private final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	private final String TAPJOY_APP_SECRET_KEY = "YOUR_TAPJOY_APP_SECRET_KEY";
	/**
	 * Milliseconds the plain splash stays up before sponsor playback or exit is tried.
	 */
	private final int SPLASH_TIME_OUT_DEFAULT = 2000;
	/**
	 * Milliseconds to wait after requesting GCM registration before checking the stored id again
	 * and, if it is still empty, reporting failure.
	 */
	private final int GET_DEVICE_TOKEN_TIME_OUT = 15000;
	private final int MSG_CHANGE_SPONSOR_SPLASH = 1;
	private final int MSG_TIME_OUT_TRIGGER = 2;
	private final String GOOGLE_SERVER = "Google";
	private final String FILE_PATH_KEY = "file_path";
	private final int REQUEST_CODE_SPONSOR = 1;
	private PlayerController controller = null;
	private boolean portraitMode;
	/**
	 * Set once the splash timer, the sponsor playback or an undecodable image ends the splash;
	 * goToHomeScreen needs both this and loadDataFinished.
	 */
	private boolean splashFinished = false;
	private boolean loadDataFinished = false;
	/**
	 * True in sponsor-only mode and also once any sponsor item is triggered; it chooses which
	 * views are visible and whether initSplashTimer skips the default delay.
	 */
	private boolean isSponsor = false;
	/**
	 * True until the registration id is settled; the receiver acts only while it is set, so a
	 * broadcast after the timeout path has run is ignored.
	 */
	private boolean isGettingDeviceID = true;
	/**
	 * Set when verification is required and the email is already verified, which sends
	 * goToHomeScreen to the account creation notice.
	 */
	private boolean popUpForGetDigitalID = false;
	/**
	 * False only when the gohome extra is 0; then goToHomeScreen just finishes.
	 */
	private boolean goHome = true;
	private LinearLayout llSplash;
	private RelativeLayout rlClose;
	private DeviceProxy deviceProxy = null;
	/**
	 * The larger screen side, used as the decode size for sponsor images so one value serves both
	 * orientations.
	 */
	private int fullSize;
	private ImageView mImvSplash;
	/** The close and sponsor-image listeners, set again on the views of a new layout. */
	private View.OnClickListener mCloseListener, mSponsorListener;
	private Timer mSplashTimer;
	private Timer mRegisterTimer;
	private ScreenUtil mScreenUtil;
	// RECEIVE BROAD CAST FROM GCM SERVER
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is delivered on the main thread, so it may touch fields and views
			// directly; the status extra tells whether registration succeeded.
			boolean status = intent.getExtras().getBoolean("status", false);
			// Cancelled first so the timeout cannot report a failure after a result has arrived.
			if (mRegisterTimer != null) {
				mRegisterTimer.cancel();
				mRegisterTimer = null;
			}
			if (isGettingDeviceID) {
				isGettingDeviceID = false;
				// On success the token is taken from the controller, not from the intent.
				if (status) {
					// register device to wisefans server
					initData(controller.getDeviceToken());
					initSplashTimer();
				} else {
					getDeviceIDFailed();
				}
			}
		}
	};
	private SponsorManager mSponsorManager;
	private SponsorManager.SponsorInterface mSponsorInterFace;
	private SponsorItem currentSponsorItem;
	/**
	 * Created with the activity on the main thread, so messages posted from timer threads are
	 * handled here, where views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CHANGE_SPONSOR_SPLASH:
				// The path of the cached sponsor image for the current orientation, built in
				// trigger or onConfigurationChanged.
				String path = msg.getData().getString(FILE_PATH_KEY);
				if (path != null) {
					Bitmap bitmap = null;
					try {
						bitmap = ImageUntils.loadFromUrl(WISeFansSplash.this,
								path, fullSize);
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					// A null decode means the cached file is unusable: it is deleted so it is not
					// tried again, and the splash counts as finished.
					if (bitmap == null) {
						File f = new File(path);
						if (f.exists()) {
							f.delete();
						}
						splashFinished = true;
						// Exits only outside sponsor mode; once trigger has set isSponsor, a bad
						// image no longer ends the splash, and exit comes from the close button,
						// the sponsor player or finishSponsor.
						if (loadDataFinished && !isSponsor) {
							goToHomeScreen();
						}
					} else {
						mImvSplash.setScaleType(ImageView.ScaleType.FIT_XY);
						mImvSplash.setImageBitmap(bitmap);
					}
				}
				break;
			case MSG_TIME_OUT_TRIGGER:
				// The id was still empty when the registration timer fired.
				isGettingDeviceID = false;
				// get deviceID fail
				getDeviceIDFailed();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> articleParams = new HashMap<String, String>();
		logEventFlurryAgent(Constants.SCREEN_SPLASH, articleParams);
		// Must come before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// get Tapjoy connect instance
		TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APP_ID,
				TAPJOY_APP_SECRET_KEY);
		mScreenUtil = new ScreenUtil(this);
		int width = mScreenUtil.getWidth();
		int height = mScreenUtil.getHeight();
		// For a 720 by 1280 screen fullSize is 1280 in either orientation.
		if (height > width) {
			fullSize = height;

		} else {
			fullSize = width;
		}
		setContentView(mScreenUtil.getResourceID(R.array.splash));
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle makes getInt throw, which the catch turns into normal mode; any
		// value but 0, including the default -1, also means normal mode.
		try {
			int ex = extras.getInt("gohome", -1);
			if (ex == 0) {
				isSponsor = true;
				goHome = false;
			} else {
				goHome = true;
			}
		} catch (Exception e) {
			goHome = true;
		}

		mImvSplash = (ImageView) findViewById(R.id.imv_sponsor_splash);
		llSplash = (LinearLayout) findViewById(R.id.ll_sponsor_splash);
		rlClose = (RelativeLayout) findViewById(R.id.close_ads);
		mCloseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// click on close button, start main screen
				if (mSplashTimer != null) {
					mSplashTimer.cancel();
					mSplashTimer = null;
				}
				if (mSponsorManager != null) {
					mSponsorManager.destroyTimer();
				}
				goToHomeScreen();
			}
		};
		rlClose.setOnClickListener(mCloseListener);
		// Normal mode shows the plain splash; sponsor mode shows the image and close button
		// instead.
		if (!isSponsor) {
			mImvSplash.setVisibility(View.GONE);
			rlClose.setVisibility(View.GONE);
			llSplash.setVisibility(View.VISIBLE);
		} else {
			llSplash.setVisibility(View.GONE);
			rlClose.setVisibility(View.VISIBLE);
			mImvSplash.setVisibility(View.VISIBLE);
		}
		getScreenMode();

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.dorvovio.wisefans.nati.DISPLAY_MESSAGE"));
		// Read before the controller exists; an empty id starts GCM registration below, and a
		// stored id skips the wait.
		final String regId = GCMRegistrar.getRegistrationId(this);
		mSponsorManager = new SponsorManager(this);
		controller = new PlayerController(this, this);
		deviceProxy = new DeviceProxy();
		mSponsorListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses sponsor rotation and opens the current ad in the sponsor player; whatever
				// that activity returns ends the splash in onActivityResult.
				if (isSponsor && currentSponsorItem != null) {
					mSponsorManager.pause();
					Intent i = new Intent(WISeFansSplash.this,
							AdsPlayerActivity.class);
					ScrollingAdsItem adsCurrent = new ScrollingAdsItem(
							currentSponsorItem.companyName, null, null, null,
							null, null, currentSponsorItem.websiteURL, 0, null,
							currentSponsorItem.adsUnit);
					adsCurrent.setType(0);
					i.putExtra(Constants.KEY_ADS_PLAYER_ITEM, adsCurrent);
					startActivityForResult(i, REQUEST_CODE_SPONSOR);
				}
			}
		};
		mImvSplash.setOnClickListener(mSponsorListener);
		if (regId == null || regId.equals("")) {
			// token null
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			// The timer thread only reads the id and posts to the handler, which does the failure
			// work on the main thread.
			mRegisterTimer = new Timer();
			mRegisterTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					String regId = GCMRegistrar.getRegistrationId(WISeFansSplash.this);
					if (regId == null || regId.equals("")) {
						handler.sendEmptyMessage(MSG_TIME_OUT_TRIGGER);
					}
				}
			}, GET_DEVICE_TOKEN_TIME_OUT);
		} else {
			// token exists
			isGettingDeviceID = false;
			// The id is already stored, so no broadcast is awaited and loading and the splash
			// timer start at once.
			initData(regId);
			initSplashTimer();
		}

		DBManager.getInstance(this).clearTempFoler();

		// check is email verify
		checkIsEmailVerify();

	}

	/**
	 * Recomputed after each layout change; a square screen counts as landscape.
	 */
	private void getScreenMode() {
		int h = mScreenUtil.getHeight();
		int w = mScreenUtil.getWidth();
		if (h > w) {
			portraitMode = true;
		} else {
			portraitMode = false;
		}
	}

	/**
	 * Only for a logged-in user who still needs verification: a verified address marks the
	 * digital-ID notice for goToHomeScreen, otherwise the email lookup runs on a new thread so the
	 * network call stays off the main thread, and its result is not awaited here.
	 */
	private void checkIsEmailVerify() {
		WFAccountProxy accountProxy = WFAccountProxy.getInstance();
		if (accountProxy.isNeedToCheckEmailVerification()
				&& accountProxy.isLoggedIn()) {
			// check email is verified yet
			if (accountProxy.isEmailVerified()) {
				popUpForGetDigitalID = true;
			} else {
				// check is register with dorvovio server
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						MediaWebService.getInstance(WISeFansSplash.this)
								.checkEmailIsUsed(
										WFAccountProxy.getInstance()
												.getCurrentUser().email);
					}
				};
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the sponsor player, including a cancel, ends the splash.
		if (requestCode == REQUEST_CODE_SPONSOR) {
			goToHomeScreen();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the layout for the new orientation, whose views take the fields and listeners. If
		// a sponsor is showing, its image is reloaded for the new orientation.
		setContentView(mScreenUtil.getResourceID(R.array.splash));
		mImvSplash = (ImageView) findViewById(R.id.imv_sponsor_splash);
		llSplash = (LinearLayout) findViewById(R.id.ll_sponsor_splash);
		rlClose = (RelativeLayout) findViewById(R.id.close_ads);
		rlClose.setOnClickListener(mCloseListener);
		mImvSplash.setOnClickListener(mSponsorListener);
		getScreenMode();
		if (!isSponsor) {
			llSplash.setVisibility(View.VISIBLE);
			mImvSplash.setVisibility(View.GONE);
			rlClose.setVisibility(View.GONE);
		} else if (currentSponsorItem != null) {
			llSplash.setVisibility(View.GONE);
			mImvSplash.setVisibility(View.VISIBLE);
			rlClose.setVisibility(View.VISIBLE);
			try {
				String fileName;
				// The same orientation choice as in trigger, so the reloaded image matches the new
				// layout.
				if (portraitMode) {
					fileName = currentSponsorItem.imageURLPortrait;
				} else {
					fileName = currentSponsorItem.imageURLLandscape;
				}
				// The cache file name is made from the image URL by genSHA1InBase64 under the
				// media folder, the same path trigger builds, so the handler finds the same file.
				String filePath = ImageUntils.getMediaLocationFolder()
						+ ImageUntils.genSHA1InBase64(fileName);
				// UPDATE UI.
				Message msg = handler.obtainMessage();
				// Sent through the handler instead of decoding here, so a bad file is handled by
				// the same code as in trigger.
				msg.what = MSG_CHANGE_SPONSOR_SPLASH;
				Bundle data = new Bundle();
				data.putString(FILE_PATH_KEY, filePath);
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * init data from controller
	 */
	private void initData(String deviceToken) {
		// A null or empty token leaves the previous header value in place.
		if (deviceToken != null && !deviceToken.equals("")) {
			WebServiceConfig.X_WF_DEVICE_TOKEN = deviceToken;
		}

		// The stored flag defaults to false, so a fresh install registers its token.
		if (!WKSessionStores.getIntance().getBoolean(
				PreferenceKeys.IS_REGISTERED_DEVICE_TOKEN, false)) {
			// only register device token to dorvovio server one time in a lifetime
			deviceProxy.registerDeviceToken();
		}
		// This activity was given to the controller as its listener, and onDataLoaded sets
		// loadDataFinished.
		controller.initData();
	}

	private void initSplashTimer() {
		// start timer
		if (!isSponsor) {
			// Normal mode waits SPLASH_TIME_OUT_DEFAULT (2000 ms) first; sponsor-only mode starts
			// sponsors at once.
			mSplashTimer = new Timer();
			mSplashTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// On the UI thread, where the data-load flag is set too, so home starts once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startSponsor();
						}
					});
				}
			}, SPLASH_TIME_OUT_DEFAULT);
		} else {
			startSponsor();
		}
	}

	private void startSponsor() {
		// if there are no sponsor images, go to home activity
		if (mSponsorManager.getCount() < 1) {
			// With no sponsors the splash is done now, and home starts here or later in
			// onDataLoaded, whichever comes second.
			splashFinished = true;
			if (loadDataFinished) {
				goToHomeScreen();
			}
		} else {
			// The manager calls trigger for each item it shows and finishSponsor at the end.
			mSponsorInterFace = new SponsorManager.SponsorInterface() {
				@Override
				public void trigger(SponsorItem item) {
					// The view changes are posted to the main thread; the image itself is set
					// later by the handler.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							llSplash.setVisibility(View.GONE);
							mImvSplash.setVisibility(View.VISIBLE);
							rlClose.setVisibility(View.VISIBLE);
						}
					});
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("advertiser", item.companyName);
					articleParams.put("adUnit", item.adsUnit);
					logEventFlurryAgent("Ad View - Full Screen Ad",
							articleParams);
					// From here on isSponsor is true, so a configuration change reloads this item
					// and a failed decode no longer ends the splash.
					isSponsor = true;
					currentSponsorItem = item;
					try {
						String fileName;
						if (portraitMode) {
							fileName = item.imageURLPortrait;
						} else {
							fileName = item.imageURLLandscape;
						}
						String filePath = ImageUntils.getMediaLocationFolder()
								+ ImageUntils.genSHA1InBase64(fileName);
						// UPDATE UI.
						Message msg = handler.obtainMessage();
						msg.what = MSG_CHANGE_SPONSOR_SPLASH;
						Bundle data = new Bundle();
						data.putString(FILE_PATH_KEY, filePath);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void finishSponsor() {
					// Same two-flag gate as onDataLoaded: home starts only if data has also
					// finished loading.
					splashFinished = true;
					if (loadDataFinished) {
						goToHomeScreen();
					}
				}
			};
			mSponsorManager.setSponsorListener(mSponsorInterFace);
			mSponsorManager.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering or GCM teardown is ignored so that the timer cleanup
		// below still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
		}
		// Stops pending timers so they do not fire into a destroyed activity.
		if (mSplashTimer != null) {
			mSplashTimer.cancel();
			mSplashTimer = null;
		}
		if (mRegisterTimer != null) {
			mRegisterTimer.cancel();
			mRegisterTimer = null;
		}
		if (mSponsorManager != null) {
			mSponsorManager.destroyTimer();
		}
		super.onDestroy();
	}

	@Override
	public void onDataLoaded() {
		// If the splash already ended, home starts now; otherwise the splash path starts it when
		// it ends.
		loadDataFinished = true;
		if (splashFinished) {
			goToHomeScreen();
		}
	}

	@Override
	public void onDataLoadFail() {
	}

	@Override
	public void onPlayerLoadLocalError() {
		// Delegates to the controller.
		controller.onPlayerLoadLocalError();
	}

	private void getDeviceIDFailed() {
		// get deviceID fail, start main screen
		initData(controller.getDeviceToken());
		// Loading still starts with whatever token the controller holds, but the splash timer only
		// starts when the user dismisses the alert, so the exit waits for that click.
		try {
			WFCustomDialog.showAlertDialog(this,
					String.format(
							getString(R.string.register_device_failed),
							GOOGLE_SERVER), "", false,
					new com.dorvovio.wisefans.sfv.view.WFCustomDialog.WFDialogListener() {
						@Override
						public void onButtonClick() {
							initSplashTimer();
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the sponsor and splash timers before the default back action closes the activity.
		if (mSponsorManager != null) {
			mSponsorManager.destroyTimer();
		}
		if (mSplashTimer != null) {
			mSplashTimer.cancel();
			mSplashTimer = null;
		}
		super.onBackPressed();
	}

	private void goToHomeScreen() {
		// With goHome false (sponsor mode), the splash just closes.
		if (goHome) {
			// A verified email found in checkIsEmailVerify takes priority over every other target.
			if (popUpForGetDigitalID) {
				// got to get digital id activity
				WFAccountProxy.loggedFromStart = true;
				Intent i = new Intent(getApplication(),
						AccountCreationNotificationActivity.class);
				i.putExtra(Constants.FLAG_FROM, Constants.FLAG_FROM_SPLASH);
				startActivity(i);
			} else {
				// loggedFromStart is set on both branches before the next screen starts.
				WFAccountProxy.loggedFromStart = true;
				if (!WFAccountProxy.getInstance().isLoggedIn()) {
					Intent i = new Intent(getApplication(), SignUpActivity.class);
					startActivity(i);
				} else {
					// With a non-empty digital ID, the creation notice shows once, since
					// isFirstTime is cleared before it starts; without one the user goes straight
					// home.
					if (!WFAccountProxy.getInstance().getDigitalID().equals("")) {
						if (WFAccountProxy.getInstance().isFirstTime()) {
							WFAccountProxy.getInstance().commitFirstTime(false);
							Intent i = new Intent(getApplication(),
									DigitalIDCreationNotificationActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(getApplication(),
									HomeActivity.class);
							startActivity(i);
						}
					} else {
						Intent i = new Intent(getApplication(),
								HomeActivity.class);
						startActivity(i);
					}
				}
				// Cleared here too, so the first-time state ends whichever screen was started.
				WFAccountProxy.getInstance().commitFirstTime(false);
			}
			// Started after the target screen, so the walk-through opens on top of it while its
			// flag is still set.
			startWalkThrough();
			finish();
		} else {
			finish();
		}
	}

	public void startWalkThrough() {
		// Defaults to true, so it keeps showing until WalkThroughActivity saves false after being
		// closed from the splash.
		boolean firstStart = WKSessionStores.getIntance().getBoolean(
				"start_walk_through", true);
		// show walk through screen
		if (firstStart) {
			Intent i = new Intent(this.getApplication(),
					WalkThroughActivity.class);
			i.putExtra("from", "splash");
			startActivity(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ad auto-refresh runs only while this screen is in the foreground; the null check covers
		// the case where no Tapjoy instance exists.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance()
					.enableDisplayAdAutoRefresh(true);
			TapjoyConnect.getTapjoyConnectInstance().appResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume and turns auto-refresh off when the screen leaves the foreground.
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance()
					.enableDisplayAdAutoRefresh(false);
			TapjoyConnect.getTapjoyConnectInstance().appPause();
		}
	}
}
