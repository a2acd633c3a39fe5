/*
 * Shows the user's active favorite players in a pull-to-refresh list and keeps their data fresh
 * with a background sync loop. onResume calls initializeData, which either asks PlayerProxy to
 * load players or goes straight to onDataLoaded. onDataLoaded fills the list, opens a player named
 * by pending push data and restores the scroll position. A sync runs in AutoSyncData, guarded by
 * isLoadingDataBackground. When it ends, onSyncDataCompleted arms a one-shot Timer whose task
 * posts START_SYNC_DATA to the handler, and the handler starts the next sync. Polling repeats this
 * way until onStop cancels the timer and disables the service.
 */
package com.dorvovio.wisefans.sfv.players;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.app.WISeFansApp;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.PostProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.db.PostDataTable;
import com.dorvovio.wisefans.sfv.model.vo.ConfigVO;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.view.PlayerListAdapter;
import com.dorvovio.wisefans.sfv.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.sfv.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.AnimMessage;
import com.dorvovio.wisefans.sfv.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PlayersFragment extends BaseFragment implements LoadPlayerListenter {
    /**
     * Tag passed to WFLog for debug and error lines written by this fragment.
     */
    private final String TAG = "PlayersFragment";
    /**
     * Sync type that fetches posts only for favorite players; used by the timer loop, push
     * handling and manual sync.
     */
    public static final String SYNC_FAVORITE_ONLY = "Sync_for_favorite";
    /**
     * Sync type started by the pull-to-refresh gesture; it fetches posts for every player and is
     * the only type that ends the list's refresh spinner.
     */
    public static final String PULL_UPDATE_ALL = "Pull_update_for_all_player";
    private PlayerListAdapter player_list_adapter;
    private PullToRefreshListView player_listview;
    /**
     * Set to true before an AutoSyncData task starts and reset when it finishes or fails to start,
     * so at most one sync runs at a time.
     */
    private boolean isLoadingDataBackground;


    private Timer mTimer;
    private Handler handler;
    /**
     * Message code the timer task sends to the handler to start a favorites sync.
     */
    private int START_SYNC_DATA = 0;

    /**
     * The inflated root is kept across onCreateView calls so the list and its listeners are built
     * once, until destroy clears it.
     */
    private ViewGroup mRootLayout;
    private HomeActivity mActivity;
    /**
     * Preference key counting how many times the intro animation has been shown; onStart stops
     * showing it once the count reaches MAX_COUNT_ANIMATION.
     */
    public static final String MESSAGE_COUNT = "social_count";
    private WKSessionStores stores;
    private boolean resultFlag = false;
    private AnimMessage animMessage;
    private final int MAX_COUNT_ANIMATION = 3;

    protected PlayerProxy playerProxy = null;
    protected DBHelper dbHelper = null;

    private Vector<PlayerVO> playerList = null;
    private boolean updatingPlayers = false;
    private PostProxy postProxy = null;
    /**
     * Target of a push notification, kept so onChangePlayerListNotify can open it later if the
     * player was not yet in the favorites list.
     */
    private String playerId, postId, postType;

    private boolean modeFavorite = true;
    private View rlControl;
    private ImageView imvSwitchPlayer;
    private ImageView imvSwitchFavorite;

    /**
     * Factory that stores the header title in the arguments bundle; onCreate reads it back under
     * the same "title" key.
     */
    public static PlayersFragment getInstance(String title) {
        PlayersFragment fg = new PlayersFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fg.setArguments(args);
        return fg;
    }

    private PlayerVO currentPlayer = null;
    private HashMap<String, String> pushInfo = null;
    /**
     * First visible list position saved when a detail screen opens; onDataLoaded uses it to
     * restore the list's selection when it is not zero.
     */
    private int currentPosition = 0;
    private boolean mTheFirstResume = true;
    private String title = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = (getArguments() != null) ? getArguments().getString("title") : null;
        stores = WKSessionStores.getIntance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.players_list_layout, container, false);
            isLoadingDataBackground = false;
            playerList = new Vector<>();
            dbHelper = DBHelper.getInstance();
            mActivity = (HomeActivity) getActivity();
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == START_SYNC_DATA) {
                        // Any other queued START_SYNC_DATA messages are dropped, so several timer
                        // posts waiting in the queue start only one sync.
                        removeMessages(msg.what);
                        // Start fetch data
                        syncData(SYNC_FAVORITE_ONLY);
                    }
                }

                ;
            };

            rlControl = mActivity.findViewById(R.id.social_control);
            imvSwitchPlayer = (ImageView) mActivity.findViewById(R.id.imv_switch_player);
            imvSwitchFavorite = (ImageView) mActivity.findViewById(R.id.imv_switch_favorite);

            playerProxy = new PlayerProxy(mActivity, this, this);
            postProxy = new PostProxy(this);

            // Set a listener to be invoked when the list should be refreshed.
            player_listview = (PullToRefreshListView) mRootLayout.findViewById(R.id.player_list);
            player_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // While a sync is already running, the pull gesture only shows a toast and
                    // closes the spinner, so a second task is never started.
                    if (isLoadingData()) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
                        if (player_listview != null) {
                            player_listview.onRefreshComplete();
                        }
                    } else {
                        PlayerController.enableBackgroundService();
                        autoSyncData(PlayersFragment.PULL_UPDATE_ALL);
                    }
                }
            });

            player_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position is shifted down by one before the adapter lookup, so list
                    // position 1 maps to adapter item 0.
                    PlayerVO player = player_list_adapter.getPlayerItem(position - 1);

                    if (player != null) {
                        // Rows that carry an ad open AdsPlayerActivity with that ad (type set to
                        // 1); all other rows open the player detail screen.
                        if (player.getAds() != null) {
                            ScrollingAdsItem ads = player.getAds();
                            ads.setType(1);
                            Intent i = new Intent(mActivity, AdsPlayerActivity.class);
                            i.putExtra(Constants.KEY_ADS_PLAYER_ITEM, ads);
                            startActivity(i);
                        } else {
                            showPlayerDetailScreen(player, null, null);
                        }
                    }
                }
            });

            // Shows the loading control briefly and then reveals the list; see LoadPlayerTask.
            new LoadPlayerTask().execute();
        } else {
            Utils.updateHeaderLoading(getActivity(), PlayersFragment.class.getSimpleName());

            // Remove parent if it has one
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", Constants.SCREEN_SOCIAL);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);

        return mRootLayout;
    }

    /**
     * Reloads players through PlayerProxy when the favorites list is null or empty, or when the
     * "update_database" flag is set, and clears that flag after starting the load. Otherwise the
     * cached favorites are shown at once through onDataLoaded. The proxy is rebuilt first if it is
     * null and the activity is known.
     */
    public void initializeData() {
        boolean update = stores.getBoolean("update_database", false);
        Vector<PlayerVO> list = PlayerProxy.getFavoriteList();
        if (list == null || list.size() == 0 || update) {
            if (playerProxy == null && mActivity != null) {
                playerProxy = new PlayerProxy(mActivity, this, this);
            }
            if (playerProxy != null) {
                playerProxy.startGetLocalPlayer();
                stores.saveBoolean("update_database", false);
            }
        } else {
            this.onDataLoaded();
        }
    }

    /**
     * Called at the end of every sync attempt, including one skipped because there is no network.
     * It keeps the polling loop going by arming the next timer when background fetching is enabled
     * in ConfigVO.
     */
    public void onSyncDataCompleted() {
        // A sync that ends after onStop leaves the service stopped and arms no timer; onStart
        // starts them again.
        if (PlayerController.isStopBackgroundService()) {
            return;
        }
        //Enable auto sync service
        PlayerController.enableBackgroundService();
        if (ConfigVO.isFetchPostBackground()) {
            initTimer();
        }
    }

    /**
     * Schedules a single run, not a repeating one, after ConfigVO's polling delay. The loop
     * continues only because each finished sync calls onSyncDataCompleted, which calls this method
     * again.
     */
    private void initTimer() {
        // A timer still referenced (one that has fired, or a pending one) is cancelled, so one
        // polling loop runs and no timer thread is left behind.
        if (null != mTimer) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (null != handler) {
                    handler.sendEmptyMessage(START_SYNC_DATA);
                }
            }
        }, ConfigVO.getPollingTimeBackgroundService());
    }

    /**
     * Starts a sync of the given type unless one is already running; the handler uses it for timer
     * ticks, and onStart uses it for favorites.
     */
    public void syncData(String type) {
        if (!isLoadingData()) {
            PlayerController.enableBackgroundService();
            autoSyncData(type);
        }
    }

    /**
     * Cancels any pending timer before the sync so a timer tick cannot start a second sync. The
     * timer is armed again when this sync completes through onSyncDataCompleted.
     */
    public void manualSyncData() {
        if (!isLoadingData()) {
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
            PlayerController.enableBackgroundService();
            autoSyncData(SYNC_FAVORITE_ONLY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stores.updatePreferenceValue();
        final RelativeLayout animContainer = (RelativeLayout) getActivity().findViewById(R.id.anim_container);
        if (mActivity == null) {
            mActivity = (HomeActivity) getActivity();
        }
        Spanned htmlStr;
        if (modeFavorite) {
            htmlStr = Html.fromHtml(mActivity.getString(R.string.social_favorites_main), new ImageGetter(), null);
        } else {
            htmlStr = Html.fromHtml(mActivity.getString(R.string.social_players_main), new ImageGetter(), null);
        }
        // The intro animation shows only while the stored count is below MAX_COUNT_ANIMATION (3).
        // For example, a stored 0 shows it and saves 1, and a stored 3 shows nothing. A message
        // that is still running is left alone, and resultFlag is always cleared afterwards.
        int animateCount = stores.getInt(MESSAGE_COUNT, 0);
        if (animContainer != null) {
            if (animMessage != null) {
                if (animMessage.isRunning) {
                    resultFlag = false;
                } else {
                    if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
                        animMessage = new AnimMessage(getActivity());
                        animMessage.setContentMessage(htmlStr);
                        animContainer.removeAllViews();
                        animContainer.addView(animMessage);
                        animMessage.start();
                        animateCount++;
                        if (animateCount <= MAX_COUNT_ANIMATION) {
                            stores.saveInt(MESSAGE_COUNT, animateCount);
                        }
                    }
                    resultFlag = false;
                }
            } else {
                if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
                    animMessage = new AnimMessage(getActivity());
                    animMessage.setContentMessage(htmlStr);
                    animContainer.removeAllViews();
                    animContainer.addView(animMessage);
                    animMessage.start();
                    animateCount++;
                    if (animateCount <= MAX_COUNT_ANIMATION) {
                        stores.saveInt(MESSAGE_COUNT, animateCount);
                    }
                }
                resultFlag = false;
            }
        }
        // Each start triggers a favorites sync when background fetching is enabled, which in turn
        // begins the timer loop.
        if (ConfigVO.isFetchPostBackground()) {
            syncData(SYNC_FAVORITE_ONLY);
        }

        // Falls back to the player tab label when no title argument was given.
        if(title == null || title.length() == 0) {
            title = mActivity.getString(R.string.player_tab_label);
        }
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_PLAYER, title,1);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disabling the service here is what makes a sync that finishes after onStop return early
        // in onSyncDataCompleted; clearing the timer stops any pending tick.
        PlayerController.disableBackgroundService();

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WFLog.getInstance().logD(TAG, "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The control bar is made visible on every resume except the first.
        if(rlControl != null && !mTheFirstResume) {
            rlControl.setVisibility(View.VISIBLE);
        }
        mTheFirstResume = false;
        // Runs on every resume, so returning from the favorites picker refreshes the list when the
        // "update_database" flag has been set.
        initializeData();
        imvSwitchPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onItemMenuClickListener(HomeActivity.TYPE_SETTING, false);
            }
        });
        imvSwitchFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, SelectFavoriteActivity.class);
                // The picker is started through the activity, so its result with request code
                // 10000 reaches HomeActivity's onActivityResult, not this fragment's.
                mActivity.startActivityForResult(i, 10000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Entry point for all syncs. If a sync is already running, only the pull spinner is closed.
     * With no network, onSyncDataCompleted still runs so the timer loop keeps going. Otherwise the
     * busy flag is set before the task starts and is reset if starting it throws.
     */
    public void autoSyncData(String type) {
        if (isLoadingDataBackground) {
            if (player_listview != null && type.equals(PULL_UPDATE_ALL)) {
                player_listview.onRefreshComplete();
            }
        } else {
            if (Utils.checkNetworkAvailable(mActivity)) {
                try {
                    isLoadingDataBackground = true;
                    AutoSyncData autosync = new AutoSyncData(type);
                    autosync.execute(type);
                } catch (Exception ex) {
                    WFLog.getInstance().logE(ex.toString());
                    isLoadingDataBackground = false;
                    if (player_listview != null && type.equals(PULL_UPDATE_ALL)) {
                        player_listview.onRefreshComplete();
                    }
                }
            } else {
                onSyncDataCompleted();
                if (player_listview != null && type.equals(PULL_UPDATE_ALL)) {
                    player_listview.onRefreshComplete();
                }
            }
        }
    }

    /**
     * AsyncTask which syncs players from the server, then fetches the posts of
     * the favorite players or of all players in the background
     */
    class AutoSyncData extends AsyncTask<String, Void, Integer> {
        private String syncType = "";

        public AutoSyncData(String type) {
            syncType = type;
        }

        /**
         * Runs off the UI thread: it first syncs players from the server, then fetches posts for
         * the favorites or for the whole player list, depending on syncType. The returned value is
         * not used.
         */
        protected Integer doInBackground(String... arg0) {
            playerProxy.syncDataFromServerInBackground();
            if (syncType.equals(SYNC_FAVORITE_ONLY)) {
                postProxy.backgroundGetPlayerPosts(PlayerProxy.getFavoriteList());
            } else {
                postProxy.backgroundGetPlayerPosts(PlayerProxy.getPlayerList());
            }

            return 0;
        }

        /**
         * Runs on the UI thread; it clears the busy flag before onSyncDataCompleted so the next
         * timer-driven sync is not rejected as already loading.
         */
        protected void onPostExecute(Integer result) {
            isLoadingDataBackground = false;
            if (player_listview != null && syncType.equals(PULL_UPDATE_ALL)) {
                player_listview.onRefreshComplete();
            }
            onSyncDataCompleted();
        }
    }

    /**
     * Opens the pushed post if its player is already a favorite and the post is already in the
     * local post table, then syncs favorites. If the player is not found, pendingPush stays true
     * and onChangePlayerListNotify opens it when the list changes. pushInfo is cleared only when
     * the favorites list exists, so a later onDataLoaded retries when it was null.
     */
    public void openPlayer(HashMap<String, String> pushInfo) {
        pendingPush = true;

        playerId = pushInfo.get(Constants.PUSH_PLAYER_ID_KEY);
        postId = pushInfo.get(Constants.PUSH_POST_ID_KEY);
        postType = pushInfo.get(Constants.PUSH_POST_TYPE_KEY);

        Vector<PlayerVO> players = PlayerProxy.getFavoriteList();

        if (players != null) {
            PostDataTable db;
            PostVO tmp;
            for (PlayerVO vo : players) {
                if (vo.id.equals(playerId)) {
                    pendingPush = false;

                    db = DBHelper.getInstance().getPostTable();
                    tmp = db.getPostById(playerId, postId);
                    if (tmp != null) {
                        showPlayerDetailScreen(vo, postId, postType);
                    }
                    PlayerController.enableBackgroundService();
                    autoSyncData(SYNC_FAVORITE_ONLY);
                    break;
                }
            }
            this.pushInfo = null;
        }
    }

    public boolean isLoadingData() {
        return isLoadingDataBackground;
    }

    /**
     * Removes later entries whose id repeats an earlier one, keeping the first. After a removal, i
     * is decremented so the same entry is scanned again. For example, ids [A,B,A,A] become
     * [A,B,A], then [A,B]. Entries are compared by id, which must be non-null.
     */
    private void checkDuplicatePlayer(Vector<PlayerVO> playerList) {
        if (playerList != null && playerList.size() >= 2) {
            for (int i = 0; i < playerList.size(); i++) {
                String id = playerList.get(i).id;
                for (int j = i + 1; j < playerList.size(); j++) {
                    if (id.equals(playerList.get(j).id)) {
                        playerList.remove(j);
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Refills the existing Vector in place with active favorites, removes duplicates and notifies
     * the adapter. The updatingPlayers flag makes a re-entrant call a no-op. Nothing is notified
     * when the favorites list is null, although the Vector has already been cleared.
     */
    private void updatePlayerList() {
        if (!updatingPlayers) {
            updatingPlayers = true;

            if (playerList == null) {
                playerList = new Vector<PlayerVO>();
                player_list_adapter = new PlayerListAdapter(PlayersFragment.this, playerList);

                player_listview.setAdapter(player_list_adapter);
            } else {
                playerList.clear();
            }

            Vector<PlayerVO> tmpList = PlayerProxy.getFavoriteList();
            if (tmpList != null) {
                for (PlayerVO p : tmpList) {
                    // Only players whose status is exactly "actived" are listed.
                    if (p.status.equals("actived")) {
                        playerList.add(p);
                    }
                }
                checkDuplicatePlayer(playerList);
                player_list_adapter.notifyDataSetChanged();
            }

            updatingPlayers = false;
        }
    }

    /**
     * Builds the list from active, de-duplicated favorites and installs a new adapter. On the
     * first call ever, it shows the favorites prompt once, because SHOW_DIALOG_SOCIAL defaults to
     * true and is saved as false right after.
     */
    private void fillPlayerList() {

        if (playerList == null) {
            playerList = new Vector<PlayerVO>();
        } else {
            playerList.clear();
        }

        Vector<PlayerVO> tmpList = PlayerProxy.getFavoriteList();
        if (tmpList != null) {
            for (PlayerVO p : tmpList) {
                if (p.status.equals("actived")) {
                    playerList.add(p);
                }
            }
            checkDuplicatePlayer(playerList);
        }
        boolean showDialog = WKSessionStores.getIntance().getBoolean(Constants.SHOW_DIALOG_SOCIAL, true);
        if (showDialog) {
            showDialog();
            WKSessionStores.getIntance().saveBoolean(Constants.SHOW_DIALOG_SOCIAL, false);
        }

        if (playerList != null) {
            player_list_adapter = new PlayerListAdapter(PlayersFragment.this, playerList);
            player_listview.setAdapter(player_list_adapter);
        }
    }

    @Override
    public void onDataLoaded() {
        fillPlayerList();

        if (pushInfo != null) {
            openPlayer(pushInfo);
        }

        if (currentPosition != 0) {
            correctSelectedListItem(currentPosition);
        }

    }

    public void showDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature must be called before setContentView, or Android rejects the
        // feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_favorite_notify);
        Button btnStart = (Button) dialog.findViewById(R.id.btn_start);
        // if button is clicked, close the custom dialog
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(mActivity, SelectFavoriteActivity.class);
                mActivity.startActivityForResult(i, 10000);
            }
        });

        dialog.show();
    }

    /**
     * Only applies when the adapter has more than position items. The selection is posted to the
     * list's queue so it takes effect after the current layout pass, and any exception is logged
     * instead of thrown.
     */
    private void correctSelectedListItem(final int position) {
        try {
            if (player_listview != null && player_list_adapter.getCount() > position) {
                player_listview.clearFocus();
                player_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        player_listview.requestFocusFromTouch();
                        player_listview.setSelection(position);
                        player_listview.requestFocus();
                    }
                });
            }
        } catch (Exception e) {
            WFLog.getInstance().logE(TAG, e.toString());
        }
    }

    @Override
    public void onDataLoadFail() {
    }

    @Override
    public void onPlayerLoadLocalError() {
        if (Utils.checkNetworkAvailable(mActivity)) {
            playerProxy.startGetPlayer();
        } else {
            playerProxy.startGetCachedPlayers();
        }
    }

    private boolean pendingPush = false;

    /**
     * The pending push lookup runs on the calling thread, but the list refresh is posted to the UI
     * thread. That refresh is skipped until fillPlayerList has created an adapter.
     */
    public void onChangePlayerListNotify() {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (pendingPush) {
                Vector<PlayerVO> players = PlayerProxy.getFavoriteList();
                if (players == null) {
                    return;
                }
                for (PlayerVO vo : players) {
                    if (vo.id.equals(playerId)) {
                        pendingPush = false;
                        showPlayerDetailScreen(vo, postId, postType);
                        break;
                    }
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player_list_adapter != null) {
                        updatePlayerList();
                    }
                }
            });
        }
    }

    public void resetPlayerList() {
        playerProxy.resetPlayerList();
        this.onChangePlayerListNotify();
    }

    /**
     * Publishes the player to the application object, resets its unread count to zero and saves
     * it, then opens PlayerDetailActivity. The post id and type are added only when non-empty. The
     * player must be non-null, since its id is read. The first visible position is saved
     * afterwards so the list selection can be restored when the data is loaded again.
     */
    public void showPlayerDetailScreen(PlayerVO player, String postId, String postType) {
        WISeFansApp appVariable = (WISeFansApp) getActivity().getApplicationContext();
        appVariable.setCurrentPlayer(player);

        this.currentPlayer = player;
        if (currentPlayer != null && currentPlayer.uread_count > 0) {
            currentPlayer.uread_count = 0;
            DBHelper.getInstance().getPlayerTable().updatePlayer(currentPlayer);
        }

        Intent intent = new Intent(mActivity, PlayerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PlayerDetailActivity.PLAYER_ID, currentPlayer.id);

        if (postId != null && postId.length() > 0) {
            bundle.putString(PlayerDetailActivity.POST_ID, postId);
        }
        if (postType != null && postType.length() > 0) {
            bundle.putString(PlayerDetailActivity.POST_TYPE, postType);
        }

        // With no saved position yet, the list selects position 1, which is the first player after
        // the one-position offset used by the click handler.
        if (currentPosition == 0) {
            correctSelectedListItem(1);
        }
        intent.putExtras(bundle);
        mActivity.startActivity(intent);

        currentPosition = player_listview.getFirstVisiblePosition();
    }

    public void setPushInfo(HashMap<String, String> pushInfo) {
        this.pushInfo = pushInfo;
    }

    /**
     * Resolves the two image names used in the intro HTML to drawables and returns null for any
     * other name. Bounds are set to the intrinsic size because a drawable without bounds has zero
     * size.
     */
    class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int id = 0;
            if (source.equals("social_favorites.png")) {
                id = R.drawable.social_favorites;
            } else if (source.equals("social_all_players.png")) {
                id = R.drawable.social_all_players;
            } else {
                return null;
            }
            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    }

    /**
     * Releases the proxy and drops the cached root, so a later onCreateView inflates and wires a
     * new view instead of reusing this one.
     */
    public void destroy() {
        if (null != playerProxy) {
            playerProxy.destroy();
        }
        mRootLayout = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Shows the loading control, waits 400 ms on a background thread, then makes the list visible
     * and hides the control.
     */
    class LoadPlayerTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingControl(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            player_listview.setVisibility(View.VISIBLE);
            Utils.hideLoadingControl(getActivity(), PlayersFragment.class.getSimpleName());
        }
    }
}
