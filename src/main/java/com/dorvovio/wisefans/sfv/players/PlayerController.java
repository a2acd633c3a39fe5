/*
 * Loads the player list through a PlayerProxy. initData asks for players stored locally; when that
 * load fails, onPlayerLoadLocalError goes to the server if the network is up, or to cached players
 * otherwise. The proxy is created in the constructor with the listener that receives its results.
 * A static flag, shared by every instance, records whether a background service is switched off.
 */
package com.dorvovio.wisefans.sfv.players;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;

public class PlayerController {
    protected DBHelper dbHelper = null;
    protected PlayerProxy playerProxy = null;
    protected Activity mActivity;
    protected PlayersFragment mFragement;
    /**
     * Static, so one switch covers all controllers; isStopBackgroundService reads it and the two
     * methods below set and clear it.
     */
    private static boolean stopAutoRun = false;

    public PlayerController(Activity pActivity, LoadPlayerListenter listenter) {
        mActivity = pActivity;
        dbHelper = DBHelper.getInstance();
        playerProxy = new PlayerProxy(pActivity, listenter);
        // Seeds the web service's player timestamp from the stored UPDATED_TIME preference, or 0
        // when none is stored, before initData can start any load.
        WebServiceConfig.setPlayerLastUpdatedTime((WKSessionStores.getIntance().getLong(
                Constants.PreferenceKeys.UPDATED_TIME, 0)));
    }

    public void onChangePostListNotify(boolean isPullUp) {

    }

    public void onChangePlayerListNotify() {

    }

    public void onPlayerDetailChanged() {

    }

    public void onPlayerLoadLocalError() {
        // Called after a failed local load: online means a fresh server request, offline falls
        // back to whatever players were cached.
        if (Utils.checkNetworkAvailable(mActivity)) {
            playerProxy.startGetPlayer();
        } else {
            playerProxy.startGetCachedPlayers();
        }
    }

    public void initData() {
        playerProxy.startGetLocalPlayer();
        WFLog.getInstance().logD("startGetLocalPlayer");
    }

    public String getDeviceToken() {
       return GCMRegistrar.getRegistrationId(mActivity);
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }


    public static boolean isStopBackgroundService() {
        return stopAutoRun;
    }

    public static void disableBackgroundService() {
        stopAutoRun = true;
    }

    public static void enableBackgroundService() {
        stopAutoRun = false;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
