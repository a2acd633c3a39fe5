/*
 * Shows one news item as styled HTML in a WebView. The item comes from the launching intent's
 * extras. For a push notification it is first looked up by id in the local cache table, and if
 * that fails, searched for in its category's RSS feed on a background task. initViewProperties
 * then copies the item's body, URL and title into fields, builds the HTML and loads it. A
 * WebViewClient drives the loading indicator, the title and the previous/next button states, and
 * on error swaps in a tap-to-retry layout that loads the item's detail URL. The back key walks
 * WebView history before leaving the screen.
 */
package com.dorvovio.wisefans.sfv.view.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.RSSPaser;
import com.dorvovio.wisefans.sfv.model.task.WKAsyncTask;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NewsDetailActivity extends ActivityBase implements OnClickListener {
    public static final String PUSH_EXTRA = "push_extra";
    /**
     * Set true by the first page finish or load error and never reset in this class, so afterwards
     * onLoadResource stops re-showing the loading indicator.
     */
    private boolean isPageLoadingFinished = false;
    protected Activity mContext;
    /**
     * Starts as the raw body from the News item and is rewritten in place into the final HTML
     * string that gets loaded.
     */
    private String content;

    private RelativeLayout rlPrevious;
    private RelativeLayout rlNext;

    private RelativeLayout rlCancel;
    private RelativeLayout rlRefresh;

    private boolean ispushExtra;

    private ImageView ivPrevious;
    private ImageView ivNext;

    private LinearLayout webControl;
    /**
     * Only the retry tap uses this; it loads this URL directly instead of re-rendering the built
     * HTML.
     */
    private String mNewsDetailUrl = "";
    private String title;
    private TextView txtTitle;

    /**
     * Set by initNewsCachePath to <external storage>/Android/data/<package name>.
     */
    protected File extStorageAppBasePath;

    /**
     * Left null when the cache directory is missing and cannot be created.
     */
    protected File extStorageAppCachePath;

    /**
     * news cache path
     */
    private void initNewsCachePath() {
        // When external storage is not mounted, both path fields keep their previous values, which
        // are null on the first call.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            if (externalStorageDir != null) {
                extStorageAppBasePath = new File(externalStorageDir.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + getPackageName());
            }
            if (extStorageAppBasePath != null) {
                extStorageAppCachePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator + "cache");
                boolean isCachePathAvailable = true;
                // mkdirs runs only when the directory is missing; if it returns false the cache
                // path is cleared so a null field means no usable directory.
                if (!extStorageAppCachePath.exists()) {
                    isCachePathAvailable = extStorageAppCachePath.mkdirs();
                }
                if (!isCachePathAvailable) {
                    extStorageAppCachePath = null;
                }
            }
        }
    }

    protected WebView webView;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView; requesting a window feature after content is added
        // throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_news_detail);
        mContext = this;

        addHeaderDetail();
        final RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The intent must carry extras, because the bundle is read without a null check.
        Bundle bundle = getIntent().getExtras();

        ispushExtra = bundle.getBoolean(PUSH_EXTRA);
        final News newsObj = (News)bundle.getSerializable(Constants.BUNDLE_NEWS_OBJ_KEY);

        // Push launches may hold only an id and a category, so they take the lookup path; other
        // launches render the passed item directly.
        if (ispushExtra) {
            handlePushNotify(newsObj);
        } else {
            initViewProperties(newsObj);
        }

    }

    /**
     * 响应推送通知
     * 
     * @param newsObj news from the push notification (id and category)
     */
    private void handlePushNotify(final News newsObj) {
        // A push without an item shows the cannot-get-data toast and leaves the screen empty.
        if (newsObj == null) {
            showToastMassage(getString(R.string.cannot_getdata));
            return;
        }
        Log.i("handlePushNotify", "handlePushNotify :" + newsObj.newsId + " category :" + newsObj.category);

        // Shown before the task starts and hidden in onPostExecute whatever the result, null
        // included.
        showLoading(NewsDetailActivity.this);
        WKAsyncTask<Void, Void, News> task = new WKAsyncTask<Void, Void, News>() {

            @Override
            protected News doInBackground(Void... params) {
                // The cached copy wins; the network feed is fetched only when the cache has no row
                // for this id.
                News result = DBHelper.getInstance().getmCacheDataTable().getNewsById(newsObj.newsId);

                if (result == null) {
                    RSSPaser paser = new RSSPaser(newsObj.category, "");
                    try {
                        List<News> datas = paser.loadXmlFromNetwork();
                        if (datas != null && datas.size() > 0) {
                            for (News entry : datas) {
                                // The first entry whose newsId matches by == is taken and the loop
                                // stops there.
                                if (entry.newsId == newsObj.newsId) {
                                    result = entry;
                                    break;
                                }
                            }
                        }

                    } catch (XmlPullParserException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                }
                return result;
            }

            @Override
            protected void onPostExecute(News result) {
                if (NewsDetailActivity.this != null) {
                    hideLoading(NewsDetailActivity.this);
                    initViewProperties(result);
                }
            }
        };

        // Runs on the task class's thread pool executor.
        task.executeOnExecutor(WKAsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs a non-null item; a null item only produces a toast, leaving webView and the navigation
     * views unbound.
     */
    private void initViewProperties(News newsObj) {
        if (newsObj == null) {
            showToastMassage(getString(R.string.cannot_getdata));
            return;
        }
        content = newsObj.content;
        mNewsDetailUrl = newsObj.newsDetailUrl;

        title = newsObj.title;

        initNewsCachePath();
        txtTitle = (TextView)findViewById(R.id.txt_title);
        txtTitle.setText(title);
        webView = (WebView)findViewById(R.id.webview_news_detail);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired and goes to the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MB application cache limit.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showLoading(NewsDetailActivity.this);
                updateStateButton();
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Until the first page finishes, every resource fetch re-shows the indicator.
                if (!isPageLoadingFinished) {
                    showLoading(NewsDetailActivity.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading(NewsDetailActivity.this);
                isPageLoadingFinished = true;
                // A missing title, or one equal to the store_ticketing string, is replaced by the
                // loaded page's own title.
                if (title == null || (title.equalsIgnoreCase(getString(R.string.store_ticketing)))) {
                    title = view.getTitle();
                    txtTitle.setText(title);
                }
                webControl.setVisibility(View.GONE);
                updateStateButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hideLoading(NewsDetailActivity.this);
                isPageLoadingFinished = true;
                if (!NetworkUtil.isConnected(mContext)) {
                    showNoNetworkConnectionLayout(getString(R.string.no_network_tap_to_refresh));
                } else {
                    showNoNetworkConnectionLayout(getString(R.string.no_data_tap_to_refresh));
                }
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        // Strip size attributes and make relative image links absolute
        String[] words = content.split(" ");
        // Each space-separated token containing height= or width= is removed everywhere it occurs
        // in content, so a fragment such as height="120" vanishes and the image's size falls to
        // the CSS limits set below.
        for (String value : words) {
            if (value.contains("height=")) {
                content = content.replace(value, "");
            }
            if (value.contains("width=")) {
                content = content.replace(value, "");
            }
            if (value.contains("ResourceImage.aspx")) {
                // References to ResourceImage.aspx that do not already contain the portal host get
                // the host prefixed onto them; tokens that already contain it are left unchanged.
                if (!value.contains("http://www.news-portal.example")) {
                    String temp = value.replace("ResourceImage.aspx", "http://www.news-portal.example/ResourceImage.aspx");
                    content = content.replace(value, temp);
                }
            }

        }

        // Header block: created date in gray, title in red, then the summary in gray, followed by
        // line breaks.
        String data = "<div align=\"justify\"> <font color=Gray>" + newsObj.createdDate + "</font><br />";
        data += "<div align=\"justify\"> <font color=Red>" + newsObj.title + "</font><br />";
        data += "<div align=\"justify\"> <font color=Gray>" + newsObj.summary + "</font><br /><br><br>";

        if (newsObj.detailImg != null && newsObj.detailImg.trim().length() > 0) {
            ScreenUtil mScreenUtil = new ScreenUtil(this);
            // The cast truncates: on a 1080 x 1920 screen, 1080 * 0.72 = 777.6 gives 777 px and
            // 1920 * 0.72 = 1382.4 gives 1382 px as the image limits.
            int width = (int)(mScreenUtil.getWidth() * 0.72);
            int height = (int)(mScreenUtil.getHeight() * 0.72);
            String imgTag = "<img src=\"" + newsObj.detailImg + "\"  style=\"max-height: " + height + "px; max-width: " + width + "px;\"/>";
            // A caption is added only for a non-blank alt text that is not the literal string
            // "null"; otherwise imgAlt on the item is set to a single space.
            if (newsObj.imgAlt != null && newsObj.imgAlt.trim().length() > 0 && !newsObj.imgAlt.trim().equalsIgnoreCase("null")) {
                imgTag += "<div align=\"justify\"> <font color=Gray><i>" + newsObj.imgAlt + "</i></font><br />";
            } else {
                newsObj.imgAlt = " ";
            }
            // The body is wrapped in a justified div only when an image is present; without one it
            // is appended to the header as is.
            content = imgTag + "<div align=\"justify\"> " + content + "<br /><br><br>";
        }
        content = data + content;

        // Loaded with an empty base and history URL.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

        // The navigation views are looked up and bound only after loading has started.
        webControl = (LinearLayout)findViewById(R.id.navigator);
        webControl.setVisibility(View.GONE);
        rlPrevious = (RelativeLayout)findViewById(R.id.rl_web_previous);
        rlNext = (RelativeLayout)findViewById(R.id.rl_web_next);

        rlCancel = (RelativeLayout)findViewById(R.id.rl_web_cancel);
        rlRefresh = (RelativeLayout)findViewById(R.id.rl_web_refresh);

        ivNext = (ImageView)findViewById(R.id.iv_web_next);
        ivPrevious = (ImageView)findViewById(R.id.iv_web_previous);

        rlPrevious.setOnClickListener(this);
        rlNext.setOnClickListener(this);

        rlCancel.setOnClickListener(this);
        rlRefresh.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; if webView was never bound, for example after
        // a null item, the default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    private void showNoNetworkConnectionLayout(String message) {

        // The layout is shown only if it exists in the content view, but the WebView is hidden
        // either way.
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_no_network);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            final TextView txtNoNetwork = (TextView)findViewById(R.id.txt_no_network);
            txtNoNetwork.setText(message);
            txtNoNetwork.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A retry hides the layout, sets the loading text and loads the detail URL in
                    // the WebView.
                    if (mNewsDetailUrl != null) {
                        hideNoNetworkConnectionLayout();
                        txtNoNetwork.setText(getString(R.string.msg_loading));
                        webView.loadUrl(mNewsDetailUrl);
                    }
                }
            });
        }
        webView.setVisibility(View.GONE);
    }

    private void hideNoNetworkConnectionLayout() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_no_network);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public File getCacheDir() {
        // Delegates to the application context's cache directory.
        return getApplicationContext().getCacheDir();
    }

    @Override
    public void onClick(View v) {
        // Previous and next act only when WebView history allows them; refresh reloads and cancel
        // stops the current load.
        switch (v.getId()) {
            case R.id.rl_web_previous:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.rl_web_refresh:
                webView.reload();
                break;
            case R.id.rl_web_cancel:

                webView.stopLoading();
                break;
            case R.id.rl_web_next:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the previous and next icons enabled exactly when the WebView can go back or forward.
     */
    private void updateStateButton() {
        if (!webView.canGoBack()) {
            ivPrevious.setEnabled(false);
        } else {
            ivPrevious.setEnabled(true);
        }
        if (!webView.canGoForward()) {
            ivNext.setEnabled(false);
        } else {
            ivNext.setEnabled(true);
        }
    }

}
