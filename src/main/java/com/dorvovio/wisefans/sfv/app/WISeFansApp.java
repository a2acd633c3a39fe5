/*
 * Holds the application context in a static for code that has no Context, such as WKSessionStores.
 * It applies a stored language at start and sets up the image loader once.
 */
package com.dorvovio.wisefans.sfv.app;

import android.app.Application;
import android.content.Context;

import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class WISeFansApp extends Application {
	/**
	 * Null until onCreate runs, which happens before any activity is created.
	 */
	private static Context sContext;
	/** The player whose posts are being opened. */
	private PlayerVO mCurrentPlayer;

	public static Context getContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		// A stored "locate" value other than -1 means a language was chosen, so it is applied
		// again.
		if (WKSessionStores.getIntance().getInt("locate", -1) != -1) {
			Utils.changeLang(Utils.getLanguage(), this, false);
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(ImageUtils.getDisplayImageOptions(0, 0)).build());
	}

	public PlayerVO getCurrentPlayer() {
		return mCurrentPlayer;
	}

	public void setCurrentPlayer(PlayerVO player) {
		mCurrentPlayer = player;
	}
}
