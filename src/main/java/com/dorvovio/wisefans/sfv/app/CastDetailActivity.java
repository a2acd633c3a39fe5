/*
 * Opens a web view on a team member's page, under a header title taken from the extras. A loading
 * indicator shows until the page finishes.
 */
package com.dorvovio.wisefans.sfv.app;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.util.Utils;

/**
 * A person of the team (CastFragment): the page of detail_url_key under title_key. The bundled team
 * has no detail url: then the server's page of detail_id_key is shown.
 */
public class CastDetailActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cast_detail);
		// The extras must be present; both the title and URL keys are read from them.
		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.txt_title)).setText(b.getString(Constants.BUNDLE_TITLE_KEY));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		String url = b.getString(Constants.BUNDLE_DETAIL_URL_KEY);
		if (url == null || url.length() == 0) {
			// Example: no url and detail id 7 give SERVER_URL + "/page/cast/7?lang=" + the request
			// language. A missing id gives 0.
			url = WebServiceConfig.SERVER_URL + "/page/cast/" + b.getInt(Constants.BUNDLE_DETAIL_ID_KEY)
					+ "?lang=" + Utils.getLanguageforRequest();
		}
		WebView webView = (WebView) findViewById(R.id.webview_cast_detail);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading(CastDetailActivity.this);
			}
		});
		// Shown before loading and hidden in onPageFinished, which runs for every page the view
		// finishes.
		showLoading(this);
		webView.loadUrl(url);
	}
}
