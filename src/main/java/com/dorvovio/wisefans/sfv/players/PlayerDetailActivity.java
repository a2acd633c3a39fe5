/*
 * Shows one player's social posts in a pull-to-refresh list. onCreate reads the player id and an
 * optional post id and type from the intent, then starts LoadCurrentPlayerTask, which loads the
 * player from the database or takes the one the application holds, creates the PostProxy and
 * PlayerProxy, and asks for locally stored posts. PostProxy calls back onPostListLoaded, which
 * builds the adapter, pulls from the server the first time and scrolls to a requested post;
 * onChangePostListNotify ends each server load. The Facebook share helper is passed most lifecycle
 * callbacks.
 */
package com.dorvovio.wisefans.sfv.players;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.app.SignUpActivity;
import com.dorvovio.wisefans.sfv.app.WISeFansApp;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.PostProxy;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.model.vo.PostVO;
import com.dorvovio.wisefans.sfv.players.view.PostListAdapter;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.AnimMessage;
import com.dorvovio.wisefans.sfv.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class PlayerDetailActivity extends ActivityBase implements PostProxy.PostProxyListener {
    public static final String PLAYER_OBJECT = "PLAYER_OBJECT";
    public static final String PLAYER_ID = "PLAYER_ID";
    public static final String POST_ID = "POST_ID";
    public static final String POST_TYPE = "POST_TYPE";
    public static final String DETAIL_MESSAGE_COUNT = "social_detail_count";
    public static final int REQUEST_FB_COMMENT = 11;
    public PostProxy postProxy = null;
    /**
     * Limit on how many launches play the intro message animation, counted across launches in the
     * DETAIL_MESSAGE_COUNT preference.
     */
    private final int MAX_COUNT_ANIMATION = 3;
    private String TAG = PlayerDetailActivity.class.getName();
    private FacebookShare fbShare;
    private PostListAdapter post_list_adapter;
    private String playerId;
    private PlayerVO currentPlayer = null;
    private String postId;
    private String postType;
    private PullToRefreshListView posts_listview;
    protected PlayerProxy playerProxy = null;
    private TextView title;
    private TextView txt_no_fb_tw;
    /**
     * First visible row saved by setCurrentPosition; onPostListLoaded scrolls back to it when
     * nonzero.
     */
    private int currentPosition = 0;
    /**
     * True while an update or load-more request runs; cleared in onChangePostListNotify, and
     * blocks a second refresh or load-more meanwhile.
     */
    public boolean isLoadingFromServer = false;
    protected ImageLoader playerImageLoader;
    /**
     * Loading row added during loadMorePost; its presence also marks a load-more in progress.
     */
    private View footerView;
    /**
     * Lets onPostListLoaded start the automatic server refresh only once per activity instance.
     */
    private boolean isFirstTime = true;
    /**
     * Set from each onChangePostListNotify callback with the value PostProxy passes.
     */
    public boolean canLoadMorePostFB = true;
    private AnimMessage animMessage;
    private WKSessionStores stores;

    private LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // postProxy stays null until LoadCurrentPlayerTask creates this screen's own one.
        postProxy = null;
        setContentView(R.layout.player_detail_layout);
        addHeaderDetail();
        setupHeader();
        stores = WKSessionStores.getIntance();
        // PLAYER_ID selects the player; POST_ID and POST_TYPE, when given, name a post to scroll
        // to or fetch.
        Bundle b = getIntent().getExtras();
        playerId = b.getString(PLAYER_ID);
        postId = b.getString(POST_ID);
        postType = b.getString(POST_TYPE);
        fbShare = new FacebookShare(this);
        // The Facebook helper receives onCreate with the saved state here and the other lifecycle
        // calls in the overrides below.
        fbShare.getUiHelper().onCreate(savedInstanceState);
        fbShare.obtainAccessToken();
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", Constants.SCREEN_PLAYER_DETAIL);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        animMessage = (AnimMessage) findViewById(R.id.anim_msg);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.view_post_loading_footer, null);
        // The player lookup runs off the main thread; everything that needs currentPlayer,
        // postProxy included, is set up in the task's onPostExecute.
        new LoadCurrentPlayerTask().execute(playerId);
    }

    public void setupHeader() {
        title = (TextView) findViewById(R.id.txt_title);
        RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPostListLoaded() {
        closeProgressDialog();
        // Called back by PostProxy after a load and re-entered from onPostLoadError; the same
        // Vector is handed to the adapter and appended to further down.
        Vector<PostVO> postList = postProxy.getPostList();
        posts_listview = (PullToRefreshListView) findViewById(R.id.player_message_list);
        boolean hasFBTW = false;
        txt_no_fb_tw = (TextView) findViewById(R.id.no_fb_tw_msg);
        if (postList != null && posts_listview != null) {
            // post list
            if (TextUtils.isEmpty(currentPlayer.facebook) && TextUtils.isEmpty(currentPlayer.twitter)) {
                // - Social post : reset to default
                for (PlayerVO playerVO : PlayerProxy.getFavoriteList()) {
                    // Only the favorite entry with this player's id is cleared and written back;
                    // the loop stops after it.
                    if (!currentPlayer.id.equals(playerVO.id)) {
                        continue;
                    }

                    // Clears the stored latest-post summary (text, unread count, time, comment
                    // count, type set to -1) so no old social post stays attached to a player
                    // without accounts.
                    playerVO.latest_post = "";
                    playerVO.uread_count = 0;
                    playerVO.latest_post = "";
                    playerVO.latest_post_time = 0;
                    playerVO.number_comment_lastest = 0;
                    playerVO.latest_post_type = -1;
                    DBHelper.getInstance().getPlayerTable().updatePlayer(playerVO);
                    break;
                }
                // hasFBTW stays false here, which later stops a missing post from being fetched by
                // id.
                txt_no_fb_tw.setVisibility(View.VISIBLE);
            } else {
                hasFBTW = true;
                txt_no_fb_tw.setVisibility(View.GONE);
            }

            post_list_adapter = new PostListAdapter(this, postList, currentPlayer);
            posts_listview.setAdapter(post_list_adapter);
            // Set a listener to be invoked when the list should be refreshed.
            posts_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A server load is already running: the pull is closed at once with a toast
                    // instead of starting a second request.
                    if (isLoadingFromServer) {
                        Toast.makeText(PlayerDetailActivity.this, getString(R.string.msg_loading),
                                Toast.LENGTH_SHORT).show();
                        posts_listview.onRefreshComplete();
                    } else if (currentPlayer.facebook.length() > 0 || currentPlayer.twitter.length() > 0) {
                        refreshDataFromServer();
                    } else {
                        // No Facebook or Twitter account means nothing to fetch, so only the pull
                        // indicator is closed.
                        posts_listview.onRefreshComplete();
                    }
                }
            });
            // The first load with no target post also pulls fresh posts from the server once; when
            // a post id was passed, no automatic refresh starts.
            if (TextUtils.isEmpty(postId) && isFirstTime
                    && (currentPlayer.facebook.length() > 0 || currentPlayer.twitter.length() > 0)) {
                isFirstTime = false;
                refreshDataFromServer();
            }
        }
        if (postId != null && postId.length() > 0) {
            // if the requested post is stored locally, scroll to it
            // otherwise load it from the server
            PostVO post = DBHelper.getInstance().getPostTable().getPostById(currentPlayer.id, postId);
            if (post != null) {
                int tmpPosition = -1;
                for (int i = 0; i < postList.size(); i++) {
                    PostVO vo = postList.get(i);
                    if (postId.equals(vo.id)) {
                        tmpPosition = i;
                        break;
                    }
                }
                WFLog.getInstance().logD(TAG, "onPostListLoaded tmpPosition=" + tmpPosition);
                // -1 means the stored post isn't in the loaded list; it is appended so there is a
                // row to scroll to.
                if (tmpPosition == -1) {
                    // add
                    postList.add(post);
                    post_list_adapter.notifyDataSetChanged();
                    tmpPosition = post_list_adapter.getCount() - 1;
                }
                // One is added to the list index before setSelection; a post at index 4 is
                // selected as row 5.
                final int position = tmpPosition + 1;
                WFLog.getInstance().logD(TAG, "onPostListLoaded position=" + position);
                posts_listview.clearFocus();
                // Selection is posted to run on a later pass of the UI thread, after focus was
                // cleared and the data change handled.
                posts_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        posts_listview.requestFocusFromTouch();
                        posts_listview.setSelection(position);
                        posts_listview.requestFocus();
                    }
                });
                // postId is cleared so later calls, such as the one from onPostLoadError, don't
                // jump again; returning skips the saved-position restore below.
                postId = null;
                return;
            } else {
                // A missing post is fetched by id when online and the player has a Facebook or a
                // Twitter account. Otherwise only the toast is shown.
                if (Utils.checkNetworkAvailable(this) && hasFBTW) {
                    showProgressDialog(getString(R.string.msg_loading));
                    // The result arrives through the PostProxy listener methods of this activity.
                    postProxy.startGetPostById(currentPlayer.id, postId, postType);
                } else {
                    Toast.makeText(this, R.string.msg_no_network, Toast.LENGTH_LONG).show();
                }
            }
            postId = null;
        }
        // Restores the row saved by setCurrentPosition; 0 means nothing saved or the top, which
        // needs no scroll.
        if (currentPosition != 0) {
            correctSelectedListItem(currentPosition);
        }
    }

    @Override
    public void onPostLoadError(String msg) {
        if (msg != null) {
            showToastMassage(getString(R.string.post_not_found) + "\n" + msg);
        } else {
            showToastMassage(R.string.post_not_found);
        }
        closeProgressDialog();
        // Re-runs the list setup so the list is still shown after the requested post failed.
        onPostListLoaded();
    }

    private void refreshDataFromServer() {
        // Offline: no request is started, so the pull indicator has to be closed here.
        if (!Utils.checkNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
            posts_listview.onRefreshComplete();
        } else {
            // isLoadingFromServer and showLoading are undone in onChangePostListNotify when
            // PostProxy reports back.
            isLoadingFromServer = true;
            showLoading(this);
            postProxy.startUpdatePosts(currentPlayer);
        }
    }

    public void loadMorePost() {
        // Starts only when online, idle, with no footer shown and with a Facebook account, so
        // Twitter-only players never page further.
        if (Utils.checkNetworkAvailable(this) && !isLoadingFromServer
                && posts_listview != null && posts_listview.getFooterViewsCount() == 0
                && !TextUtils.isEmpty(currentPlayer.facebook)) {
            isLoadingFromServer = true;
            // The footer doubles as the in-progress marker checked above and is removed in
            // onChangePostListNotify.
            posts_listview.addFooterView(footerView);
            postProxy.loadMorePost(currentPlayer);
        }
    }

    @Override
    public void onChangePostListNotify(boolean isPullUp, boolean canLoadMorePostFB) {
        // Call onRefreshComplete when the list has been refreshed.
        if (posts_listview != null && posts_listview.getFooterViewsCount() > 0) {
            // Removing the footer ends a load-more started by loadMorePost.
            posts_listview.removeFooterView(footerView);
        }
        this.canLoadMorePostFB = canLoadMorePostFB;
        hideLoading(this);
        isLoadingFromServer = false;
        // runOnUiThread runs the notification at once on the main thread, or queues it there when
        // called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (post_list_adapter != null) {
                    post_list_adapter.notifyDataSetChanged();
                }
            }
        });

        // Only a pull refresh closes the pull indicator and progress dialog; a load-more only
        // needed its footer removed.
        if (posts_listview != null && isPullUp) {
            posts_listview.onRefreshComplete();
            closeProgressDialog();
        }
    }

    public void onPlayerDetailChanged() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        fbShare.getUiHelper().onResume();
    }

    private void correctSelectedListItem(final int position) {
        try {
            // Positions at or past the adapter's count are ignored; any exception is logged, not
            // thrown.
            if (posts_listview != null && post_list_adapter.getCount() > position) {
                posts_listview.clearFocus();
                posts_listview.post(new Runnable() {
                    @Override
                    public void run() {
                        posts_listview.requestFocusFromTouch();
                        posts_listview.setSelection(position);
                        posts_listview.requestFocus();
                    }
                });
            }
        } catch (Exception pEx) {
            WFLog.getInstance().logE(TAG, pEx.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        fbShare.getUiHelper().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
        // The list is redrawn after every activity result, whatever the request code.
        if (post_list_adapter != null) {
            post_list_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbShare.getUiHelper().onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fbShare.getUiHelper().onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public FacebookShare getFbShare() {
        return fbShare;
    }

    public PlayerVO getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Looks the player up by id on a worker thread, then sets up proxies, title and intro message
     * on the main thread.
     */
    class LoadCurrentPlayerTask extends AsyncTask<String, Void, PlayerVO> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingControl(PlayerDetailActivity.this);
        }

        @Override
        protected PlayerVO doInBackground(String... params) {
            // currentPlayer is written here off the main thread and used on it from onPostExecute
            // on.
            currentPlayer = DBHelper.getInstance().getPlayerTable().getPlayer(params[0]);
            // Not in the database: falls back to the player held by the application and clears it
            // there, so it is taken only once.
            if (currentPlayer == null) {
                WISeFansApp app = (WISeFansApp) getApplicationContext();
                currentPlayer = app.getCurrentPlayer();
                app.setCurrentPlayer(null);
            }
            return currentPlayer;
        }

        @Override
        protected void onPostExecute(PlayerVO result) {
            super.onPostExecute(result);
            Utils.hideLoadingControl(PlayerDetailActivity.this,
                    PlayerDetailActivity.class.getSimpleName());
            playerImageLoader = ImageLoader.getInstance();
            // Proxies exist only from here on, after the player is known; before this postProxy
            // and playerProxy are null.
            postProxy = new PostProxy(PlayerDetailActivity.this);
            playerProxy = new PlayerProxy(PlayerDetailActivity.this);
            if (currentPlayer != null) {
                // Stored posts of a network the player has no account for are cleared: 0 is passed
                // in the Facebook case, 1 in the Twitter case.
                if (TextUtils.isEmpty(currentPlayer.facebook)) {
                    DBHelper.getInstance().getPostTable().clearDatabase(currentPlayer.id, 0);
                }
                if (TextUtils.isEmpty(currentPlayer.twitter)) {
                    DBHelper.getInstance().getPostTable().clearDatabase(currentPlayer.id, 1);
                }
                title.setText(currentPlayer.popular_name.toUpperCase(Locale.getDefault()));
                DBHelper.getInstance().getPlayerTable().updatePlayer(currentPlayer);
                // Reports back through the listener: a view update calls onPlayerDetailChanged, a
                // failure closes the progress dialog.
                playerProxy.startPostPlayerView(currentPlayer,
                        new PlayerProxy.UpdatePlayerViewListener() {
                            @Override
                            public void onUpdateView() {
                                onPlayerDetailChanged();
                            }

                            @Override
                            public void onLoadFail() {
                                closeProgressDialog();
                            }
                        });
                // Local posts come back through onPostListLoaded.
                postProxy.startGetLocalPosts(currentPlayer.id);
            }
            Spanned html = null;
            // For a favorite, or a player found neither in the database nor handed over, html
            // stays null, but the message view is hidden.
            if (currentPlayer != null && currentPlayer.is_favorite == 0) {
                html = Html.fromHtml(getString(R.string.social_players_detail_main),
                        new ImageGetter(), null);
                animMessage.setVisibility(View.VISIBLE);
            } else {
                animMessage.setVisibility(View.GONE);
            }
            // The count is raised only while below 3, so the message plays on at most three
            // launches; a stored 2 plays once more and saves 3. Launches count even when the
            // message was hidden for a favorite.
            int animateCount = stores.getInt(DETAIL_MESSAGE_COUNT, 0);
            if (animateCount < MAX_COUNT_ANIMATION) {
                animMessage.setContentMessage(html);
                animMessage.start();
                ++animateCount;
                if (animateCount <= MAX_COUNT_ANIMATION) {
                    stores.saveInt(DETAIL_MESSAGE_COUNT, animateCount);
                }
            } else {
                animMessage.setVisibility(View.GONE);
            }
            // posts_listview is assigned only in onPostListLoaded, so this runs only if that
            // already happened.
            if (posts_listview != null) {
                showProgressDialog(getString(R.string.msg_loading));
                posts_listview.onRefresh();
            }
        }
    }

    /**
     * Maps the two image names used in the HTML message to drawables; any other source gives null
     * and no image.
     */
    class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int drawableId = 0;
            if (source.equals("social_favorites.png")) {
                drawableId = R.drawable.social_favorites;
            } else if (source.equals("social_all_players.png")) {
                drawableId = R.drawable.social_all_players;
            } else {
                return null;
            }
            Drawable d = getResources().getDrawable(drawableId);
            // Bounds are set to the natural size, since a drawable's default bounds are empty and
            // it would not show in the text.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }

    public void doLikePlayer(PlayerVO player) {
        // Without a logged-in account sign-up opens instead; the like isn't repeated afterwards.
        if (WFAccountProxy.getInstance().isLoggedIn()) {
            playerProxy.likePlayer(player);
        } else {
            Intent i = new Intent(this, SignUpActivity.class);
            startActivity(i);
        }
    }

    public void setCurrentPosition() {
        // Saves the first visible row so a later onPostListLoaded can restore it through
        // correctSelectedListItem.
        if (posts_listview != null) {
            currentPosition = posts_listview.getFirstVisiblePosition();
        }
    }
}
