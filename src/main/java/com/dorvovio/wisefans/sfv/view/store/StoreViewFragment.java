/*
 * Shows one web page in a WebView whose URL comes from the "url" argument set by newInstance. A
 * loading view covers it until a page finishes. refresh loads that URL again, and does nothing
 * before onCreateView has created the WebView.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.players.BaseFragment;

/** The shop tab of the store: the shop's web page. */
public class StoreViewFragment extends BaseFragment {
    private WebView mWebView;

    /**
     * Fragments must be made through this factory, because refresh reads the URL from these
     * arguments.
     */
    public static StoreViewFragment newInstance(String url) {
        StoreViewFragment fragment = new StoreViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_view, container, false);
        final View loading = root.findViewById(R.id.store_loading);
        mWebView = (WebView) root.findViewById(R.id.webview_store);
        // JavaScript and DOM storage are turned on for the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading view is hidden on every page finish and is never shown again, so
                // later refreshes load without it.
                loading.setVisibility(View.GONE);
            }
        });
        refresh();
        return root;
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.loadUrl(getArguments().getString("url"));
        }
    }
}
