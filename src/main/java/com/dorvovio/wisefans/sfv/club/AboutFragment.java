/*
 * Shows one About item in a WebView: the owner hands the item in through setData, and each
 * onResume calls updateUI, which picks a URL and loads it. With a network the item's content is
 * itself the URL; without one, the URL points to a bundled asset page built from the request
 * language and the item's title. The WebViewClient drives a progress bar and an error layout
 * through the shared loadWebStatus flag, which is set before each load, cleared on error and read
 * when the page finishes. Nothing loads until setData has given an item, since updateUI does
 * nothing while it is null.
 */
package com.dorvovio.wisefans.sfv.club;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;

public class AboutFragment extends BaseFragment implements AdapterViewFragment<About>{
    private ViewGroup mRootLayout;
    /**
     * True while the current load has had no error reported; set in updateUI just before loadUrl
     * and cleared in onReceivedError.
     */
    private boolean loadWebStatus = false;
    private ProgressBar progressLoading;
    private RelativeLayout rlError;
    private WebView mWebView;
    private About mAbout;
    private String mUrl;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is built once per activity and reused while the fragment stays attached.
        // On reuse it must be detached from its old parent first, or returning it to a new
        // container throws, since a view can have only one parent.
        if (mRootLayout == null) {
            mActivity = (HomeActivity)getActivity();
            mRootLayout = (ViewGroup)inflater.inflate(R.layout.club_about, container, false);
            progressLoading = (ProgressBar) mRootLayout.findViewById(R.id.club_loading);
            rlError = (RelativeLayout) mRootLayout.findViewById(R.id.layout_error_featured);
            
            mWebView = (WebView)mRootLayout.findViewById(R.id.webview_club_about);
            mWebView.getSettings().setSupportZoom(false);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);

            // Serves a cached copy when one exists, even a stale one, and goes to the network only
            // otherwise; with the app cache enabled below, pages seen once can still show offline.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAppCacheEnabled(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished also runs after a failed load, so the flag decides here: if
                    // onReceivedError came first, the error layout shows over the page; otherwise
                    // it is hidden.
                    hideLoading();
                    if (loadWebStatus)
                        rlError.setVisibility(View.GONE);
                    else 
                        rlError.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    hideLoading();
                    // Clearing the flag here is the only way the error layout gets shown, since
                    // onPageFinished reads it next.
                    loadWebStatus = false;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        } else {
            ((ViewGroup)mRootLayout.getParent()).removeView(mRootLayout);
        }
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the item across configuration changes; the views go in onDetach.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retained instance outlives its activity: the next activity's onCreateView builds the
        // views again, so none stays bound to the old one or keeps it.
        mRootLayout = null;
        mWebView = null;
        mActivity = null;
    }
    
    private void showLoading() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.GONE);
    }

    /**
     * The handler is ignored; this fragment sends nothing back to its parent.
     */
    @Override
    public void setParent(Handler mHandler) {
    }

    @Override
    public void updateUI() {
        if (mAbout != null) {
            if (mActivity!=null && Utils.checkNetworkAvailable(mActivity)){
                mUrl = mAbout.getContent();
            }else{
                String lang =  Utils.getLanguageforRequest();
                mUrl ="file:///android_asset/html/"+lang+"/"+mAbout.getTitle()+".htm";
            }
           
            // An empty URL or a missing WebView (before onCreateView or after onDetach) skips the
            // load, though mUrl has already been overwritten.
            if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
                showLoading();
                // The flag must be set before loadUrl so that an error reported during this load
                // can clear it before onPageFinished reads it.
                loadWebStatus = true;
                mWebView.loadUrl(mUrl);
            }
        }
    }

    @Override
    public void setData(About data) {
        // Only stores the item; the page loads on the next updateUI, such as the one in onResume.
        mAbout = data;
    }

    @Override
    public About getData() {
        return mAbout;
    }
}
