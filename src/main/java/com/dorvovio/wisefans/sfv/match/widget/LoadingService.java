/*
 * mData and mLoadedServer are written on a worker thread and read on the UI thread, hence
 * volatile; the push fields are plain and set from the UI side. Every load call starts its own
 * thread, and the last load that returns data sets mData. Messages go to the holder's handler in
 * the order sent, so local data is shown before the server reload begins.
 */
package com.dorvovio.wisefans.sfv.match.widget;

import android.os.Handler;

import com.dorvovio.wisefans.sfv.common.AdapterItem;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.task.ClubDataLoader;
import com.dorvovio.wisefans.sfv.util.WFLog;

import java.util.HashMap;
import java.util.List;

/**
 * Loads the items of an AbstractFragmentHolder off the UI thread and reports to its handler:
 * 11 when data arrived, 14 when the server load failed; a local load is followed by 13, a
 * reload from the server. The sources are readDatabase and readServer, chosen by mType (the
 * holder's class name) in ClubDataLoader.
 */
public class LoadingService<T extends AdapterItem> {
    protected final String mType;
    private final Handler mHandler;
    /**
     * Always replaced whole and never changed in place here; null until a load returns data.
     */
    private volatile List<T> mData;
    /**
     * Once a server load has returned data this stays true, because the |= never clears it.
     */
    private volatile boolean mLoadedServer;
    /**
     * setPushInfo keeps this in step with mPushInfo, but setPushNotification can change it on its
     * own.
     */
    private boolean mPushNotification;
    private HashMap<String, String> mPushInfo;

    public LoadingService(String type, Handler handler) {
        mType = type;
        mHandler = handler;
    }

    public List<T> getData() {
        return mData;
    }

    public boolean isLoadedServer() {
        return mLoadedServer;
    }

    public boolean isPushNotification() {
        return mPushNotification;
    }

    public void setPushNotification(boolean pushNotification) {
        mPushNotification = pushNotification;
    }

    public HashMap<String, String> getPushInfo() {
        return mPushInfo;
    }

    /** A pushed item's info (objectId, tournamentId, ...); null ends the push. */
    public void setPushInfo(HashMap<String, String> pushInfo) {
        mPushInfo = pushInfo;
        mPushNotification = pushInfo != null;
    }

    public void loadFromDatabase() {
        load(false);
    }

    public void loadFromServer() {
        load(true);
    }

    /**
     * Failure rules: a local read that returns null or throws sends no message of its own, while a
     * server read sends the failure message. Exceptions are logged and never passed on.
     */
    private void load(final boolean server) {
        new Thread() {
            @Override
            public void run() {
                List<T> data = null;
                try {
                    data = server ? readServer() : readDatabase();
                } catch (Exception e) {
                    WFLog.getInstance().logE(mType, "load failed: " + e);
                }
                if (data != null) {
                    mData = data;
                    mLoadedServer |= server;
                    mHandler.sendEmptyMessage(Constants.MSG_UPDATE_UI);
                } else if (server) {
                    mHandler.sendEmptyMessage(Constants.MSG_LOAD_FAIL);
                }
                // Sent after every local load, whether it found data or not, and after any refresh
                // message, so the server is always asked next.
                if (!server) {
                    mHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
                }
            }
        }.start();
    }

    /** The locally stored items, or null when there are none. */
    @SuppressWarnings("unchecked")
    protected List<T> readDatabase() {
        // The cast is unchecked. The elements are whatever ClubDataLoader returns for mType, and a
        // wrong type shows only when an element is used as T.
        return (List<T>) ClubDataLoader.readDatabase(mType);
    }

    /** The items from the server; null or an exception when the load failed. */
    @SuppressWarnings("unchecked")
    protected List<T> readServer() throws Exception {
        return (List<T>) ClubDataLoader.readServer(mType);
    }
}
