/*
 * Shows one news category as a pull-to-refresh list that is read from a local cache table and
 * refreshed from the network. Opening the view reads the first cached page. A non-empty cache is
 * shown at once and a background network fetch then rewrites the cache, while an empty cache
 * starts a foreground fetch behind the spinner. Pulling up appends the next cached page, and
 * pulling down refetches and replaces the list. Every load runs as an async task sharing the
 * isBusy flag, and results reach the screen through updateData, which owns listData and the
 * adapter.
 */
package com.dorvovio.wisefans.sfv.view.news;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.task.WKAsyncTask;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsFragment extends BaseFragment {

    /**
     * Page size used for every cache read and every network request made by this fragment.
     */
    private static final int DATA_LIMIT = 50;

    private boolean isLoading;
    private PullToRefreshListView mPullToRefreshListView;
    private NewsAdapter mNewsAdapter;
    /**
     * Rows shown by the list. It is created on the first non-empty result, and afterwards
     * updateData clears or appends to it in place without replacing the object.
     */
    private List<News> listData;
    /**
     * Category read from the "id" argument, or -1 when there are no arguments. A value of 0 stores
     * fresh loads in loadWCFreshDataTask, and any other value stores them in
     * loadNewsFreshDataTask.
     */
    private Integer categoryId;
    private ViewGroup mRootView;
    private ProgressBar progressBar;
    private RelativeLayout errorView;
    /**
     * Set by whichever task is reading or fetching, and cleared in every completion and cancel
     * path. A fresh task that starts while it is set skips its fetch and returns an empty list.
     */
    private boolean isBusy = false;
    /**
     * Spinner in the host activity's header. It is hidden when the view is created and again one
     * second after each updateData.
     */
    private ProgressBar proRefresh;

    /**
     * Stores the category id under "id" in the arguments so that onCreate can read it back,
     * including when the system recreates the fragment.
     */
    public static NewsFragment newInstance(int mID) {
        Log.e("NewsFragment", "newInstance :" + mID);
        final NewsFragment f = new NewsFragment();
        final Bundle args = new Bundle();
        args.putInt("id", mID);
        f.setArguments(args);
        return f;
    }

    protected Button mBtnRefresh;
    protected Button mBtnSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments() != null ? getArguments().getInt("id") : -1;
        mActivity = getActivity();

    }

    /**
     * Requires the host to be HomeActivity. Each start switches the shared header to the news
     * title.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_NEWS, getString(R.string.menu_news), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a screen event through the base class helper each time the view is created.
        final Map<String, String> articleParams = new HashMap<>();
        articleParams.put("type", Constants.SCREEN_NEWS);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);

        // These controls belong to the activity layout, so they are looked up on the activity. The
        // settings button, header spinner and refresh button are all hidden while this list is
        // shown.
        mBtnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
        mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
        mBtnSetting.setVisibility(View.GONE);


        proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);
        proRefresh.setVisibility(View.GONE);


        mBtnRefresh.setVisibility(View.GONE);


        // Starts in the loading state, with the spinner visible and the error layout hidden until
        // the first load reports back.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.news_loading);
        progressBar.setVisibility(View.VISIBLE);
        errorView = (RelativeLayout) mRootView.findViewById(R.id.layout_error_featured);
        errorView.setVisibility(View.GONE);
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview_news);
        mPullToRefreshListView.setOnItemClickListener(onNewsListViewClickListener);
        // BOTH allows pulls at either end: pull-down refetches the first page from the network,
        // and pull-up pages further into the cache.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // inBackground true keeps the list visible during the fetch, and needRefesh true
                // makes the fetched page replace the list.
                loadFreshData(true,true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                int shown = mNewsAdapter == null ? 0 : mNewsAdapter.getCount();
                Log.i("mNewsAdapter count", "mNewsAdapter.getCount() :" + shown);
                // The adapter count is the offset, so the next page starts right after the rows
                // already shown, e.g. 50 after one full page. An empty list, which has no adapter
                // yet, loads its first page.
                loadLocalData(shown);
            }
        });
        // First cache read at offset 0; its result decides which network fetch follows.
        refresh();
        return mRootView;
    }

    /**
     * Reloads from the first cached page and hides the list behind the spinner. NewsMainFragment
     * calls this for the visible page.
     */
    public void refresh() {
        loadLocalData(0);
    }

    /**
     * Builds the adapter on the first non-empty result and afterwards only notifies it. It does
     * nothing while mActivity is null, so rows added then stay in listData until a later call.
     */
    private void setAdapter() {
        if (mActivity != null) {
            if (mNewsAdapter == null) {
                mNewsAdapter = new NewsAdapter(mActivity, 1, listData);
                mPullToRefreshListView.setAdapter(mNewsAdapter);
            } else {
                mNewsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Latest cache-read task, kept so onDetach can cancel it. Each loadLocalData call overwrites
     * it without cancelling the previous task.
     */
    WKAsyncTask<Void, Void, List<News>> loadLocalDataTask;

    /**
     * offset 0 is a full reload that hides the list behind the spinner. Any larger offset is a
     * pull-up that leaves the list in place.
     */
    private void loadLocalData(final int offset) {
        if (offset == 0) {
            progressBar.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
        }
        loadLocalDataTask = new WKAsyncTask<Void, Void, List<News>>() {


            @Override
            protected List<News> doInBackground(Void... params) {
                isBusy = true;
                DBHelper dbHelper = DBHelper.getInstance();
                // The cache is keyed by language. An English device reads rows stored under "de",
                // which is the same key the fresh tasks write with.
                String lg = Utils.getLanguage();
                if (lg.equalsIgnoreCase("en")) {
                    lg = "de";
                }
                return dbHelper.getmCacheDataTable().getNewsByCategory(categoryId, DATA_LIMIT, offset, lg);
            }

            // Cancellation still resets isBusy and ends the pull gesture, so the view does not
            // stay in its loading state.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                isBusy = false;
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                }

            }


            @Override
            protected void onPostExecute(List<News> result) {
                isBusy = false;
                if (isAdded()) {
                    if (result != null && result.size() > 0) {
                        if (offset > 0) {
                            updateData(result, true);
                        } else {
                            updateData(result, false);
                            loadFreshData(true,false);
                        }
                    } else {
                        if (offset > 0) {
                            updateData(result, true);
                        } else {
                            loadFreshData(false,true);
                        }
                    }
                }

            }
        };
        loadLocalDataTask.executeOnExecutor(WKAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static, so each holds the most recent fresh task started by any NewsFragment instance, split
     * by whether categoryId was 0. canceledTasks works on these fields.
     */
    private static WKAsyncTask<Void, Void, List<News>> loadNewsFreshDataTask;
    private static WKAsyncTask<Void, Void, List<News>> loadWCFreshDataTask;
    // This fragment's own fresh task, which onDetach cancels; the static fields are shared.
    private WKAsyncTask<Void, Void, List<News>> freshDataTask;

    /**
     * Cancels only tasks that are still RUNNING, then clears their fields. Pending or finished
     * tasks are left as they are, and tasks already overwritten by a newer one are not reached.
     */
    public static void canceledTasks() {
        if (loadNewsFreshDataTask != null && loadNewsFreshDataTask.getStatus() == WKAsyncTask.Status.RUNNING) {
            loadNewsFreshDataTask.cancel(true);
            loadNewsFreshDataTask = null;
        }
        if (loadWCFreshDataTask != null && loadWCFreshDataTask.getStatus() == WKAsyncTask.Status.RUNNING) {
            loadWCFreshDataTask.cancel(true);
            loadWCFreshDataTask = null;
        }
    }

    /**
     * inBackground false hides the list behind the spinner during the fetch. needRefesh decides
     * whether a successful background result replaces the list. Callers pass (true,true) for
     * pull-down, (true,false) after a cached page is shown and (false,true) when the cache was
     * empty.
     */
    private void loadFreshData(final boolean inBackground, final boolean needRefesh) {
        if (!inBackground) {
            progressBar.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
        }
        // Both branches build the same task and differ only in which static field keeps it.
        if (categoryId == 0){
            loadWCFreshDataTask = freshDataTask = new WKAsyncTask<Void, Void, List<News>>() {
                private boolean loadingData;

                @Override
                protected List<News> doInBackground(Void... params) {
                    List<News> result = new ArrayList<News>();
                    // If the task is cancelled, its own loadingData flag is set or the
                    // fragment-wide isBusy is set, the empty list created above is returned, and
                    // onPostExecute treats it as no data.
                    if (!this.isCancelled()) {

                        if (!loadingData && !isBusy) {
                            isBusy = true;
                            loadingData = true;
                            DBHelper dbHelper = DBHelper.getInstance();
                            String lg = Utils.getLanguage();
                            if (lg.equalsIgnoreCase("en")) {
                                lg = "de";
                            }
                            // Only a non-empty response replaces the cached rows for this category
                            // and language, so a failed or empty fetch leaves the old cache in
                            // place.
                            result = Transporter.getInstance().getNewsData(mActivity, categoryId, DATA_LIMIT, 0);
                            if (result != null && result.size() > 0) {
                                DBHelper.getInstance().getmCacheDataTable().deleteNewsByCategory(categoryId, lg);
                                dbHelper.getmCacheDataTable().addNewsList(result, lg, "", categoryId);
                            }
                            if (result != null) {
                                result.clear();
                            }
                            // The returned list comes from this cache re-read rather than the
                            // network response, so it matches what later pull-up offsets page
                            // through.
                            result = dbHelper.getmCacheDataTable().getNewsByCategory(categoryId, DATA_LIMIT, 0, lg);

                        }
                    }
                    return result;
                }

                // Resets isBusy and the pull state, so a cancelled fetch does not leave the
                // spinner or the refresh header showing.
                @Override
                protected void onCancelled(List<News> result) {
                    super.onCancelled(result);
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onPostExecute(List<News> result) {
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        if (result != null && result.size() > 0) {
                            if (!inBackground || needRefesh) {
                                updateData(result, false);
                            }
                        } else {
                            if (!inBackground) {
                                progressBar.setVisibility(View.GONE);
                                mPullToRefreshListView.onRefreshComplete();
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                TextView emptyText = new TextView(getActivity());
                                emptyText.setTextColor(Color.BLACK);
                                emptyText.setGravity(Gravity.CENTER);
                                emptyText.setText(getActivity().getString(R.string.cannot_getdata));
                                mPullToRefreshListView.setEmptyView(emptyText);
                            }
                        }
                    }
                }
            };

            loadWCFreshDataTask.executeOnExecutor(WKAsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // Same task as the categoryId 0 branch, kept in loadNewsFreshDataTask instead.
            loadNewsFreshDataTask = freshDataTask = new WKAsyncTask<Void, Void, List<News>>() {
                private boolean loadingData;

                @Override
                protected List<News> doInBackground(Void... params) {
                    List<News> result = new ArrayList<News>();
                    if (!this.isCancelled()) {

                        if (!loadingData && !isBusy) {
                            isBusy = true;
                            loadingData = true;
                            DBHelper dbHelper = DBHelper.getInstance();
                            String lg = Utils.getLanguage();
                            if (lg.equalsIgnoreCase("en")) {
                                lg = "de";
                            }
                            result = Transporter.getInstance().getNewsData(mActivity, categoryId, DATA_LIMIT, 0);
                            if (result != null && result.size() > 0) {
                                DBHelper.getInstance().getmCacheDataTable().deleteNewsByCategory(categoryId, lg);
                                dbHelper.getmCacheDataTable().addNewsList(result, lg, "", categoryId);
                            }
                            if (result != null) {
                                result.clear();
                            }
                            result = dbHelper.getmCacheDataTable().getNewsByCategory(categoryId, DATA_LIMIT, 0, lg);

                        }
                    }
                    return result;
                }

                @Override
                protected void onCancelled(List<News> result) {
                    super.onCancelled(result);
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                }

                // Same outcomes as the onPostExecute of the branch above.
                @Override
                protected void onPostExecute(List<News> result) {
                    isBusy = false;
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        mPullToRefreshListView.onRefreshComplete();
                        if (result != null && result.size() > 0) {
                            if (!inBackground || needRefesh) {
                                updateData(result, false);
                            }
                        } else {
                            if (!inBackground) {
                                progressBar.setVisibility(View.GONE);
                                mPullToRefreshListView.onRefreshComplete();
                                errorView.setVisibility(View.GONE);
                                mPullToRefreshListView.setVisibility(View.VISIBLE);
                                TextView emptyText = new TextView(getActivity());
                                emptyText.setTextColor(Color.BLACK);
                                emptyText.setGravity(Gravity.CENTER);
                                emptyText.setText(getActivity().getString(R.string.cannot_getdata));
                                mPullToRefreshListView.setEmptyView(emptyText);
                            }
                        }
                    }
                }
            };
            loadNewsFreshDataTask.executeOnExecutor(WKAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancels only this instance's own tasks. The static fields may still point at the fresh task,
     * and canceledTasks can reach it through them; completion callbacks also check isAdded before
     * touching views.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (freshDataTask != null) {
            freshDataTask.cancel(true);
            freshDataTask = null;
        }
        if (loadLocalDataTask != null) {
            loadLocalDataTask.cancel(true);
            loadLocalDataTask = null;
        }
    }

    /**
     * The single place where results reach the list. isLoadMore true appends, and false clears
     * first: a pull-down returning 50 rows over 70 shown leaves 50. An empty result never clears
     * rows; it shows the empty view only when nothing is listed.
     */
    private void updateData(List<News> result, boolean isLoadMore) {
        progressBar.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        if (mPullToRefreshListView != null) {
            progressBar.setVisibility(View.GONE);
            mPullToRefreshListView.onRefreshComplete();
            if (result != null && result.size() > 0) {
                errorView.setVisibility(View.GONE);
                if (listData == null) {
                    listData = new ArrayList<News>();
                } else if (!isLoadMore) {
                    listData.clear();
                }
                listData.addAll(result);
                setAdapter();

            } else {
                if (listData == null || listData.size() == 0) {
                    errorView.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    TextView emptyText = new TextView(getActivity());
                    emptyText.setTextColor(Color.BLACK);
                    emptyText.setGravity(Gravity.CENTER);
                    emptyText.setText(getActivity().getString(R.string.cannot_getdata));
                    mPullToRefreshListView.setEmptyView(emptyText);
                }
            }
        }
        // Even after a successful load, a toast warns when no network is available. The Handler
        // binds to the calling thread, which is the main thread here because updateData runs from
        // onPostExecute, and hides the header spinner one second later.
        if (getActivity() != null) {
            if (!Utils.checkNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
            }
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideRefreshLoading();
                }
            }, 1000);
        }
        // Cleared here as well, because updateData is also where cache reads end.
        isBusy = false;
    }

    /**
     * Shows the header spinner found in onCreateView, and does nothing before that lookup.
     */
    public void showRefreshLoading() {
        if (proRefresh != null) {
            proRefresh.setVisibility(View.VISIBLE);
        }
    }

    public void hideRefreshLoading() {
        if (proRefresh != null) {
            proRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the detail screen for the tapped row and passes the whole News object as a
     * serializable extra.
     */
    AdapterView.OnItemClickListener onNewsListViewClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            News news = (News) adapter.getItemAtPosition(position);
            Bundle b = new Bundle();
            b.putSerializable(Constants.BUNDLE_NEWS_OBJ_KEY, news);
            Intent i = new Intent(mActivity, NewsDetailActivity.class);
            i.putExtras(b);
            mActivity.startActivity(i);
        }
    };
}
