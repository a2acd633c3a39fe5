/*
 * Opens the ad passed in the intent. The title shows its company, the web view loads its
 * websiteURL, and the close button finishes the activity.
 */
package com.dorvovio.wisefans.sfv.sponsor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.Constants;

/** Shows the ad of extra Constants.KEY_ADS_PLAYER_ITEM: its company and its website. */
public class AdsPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_player);
		ScrollingAdsItem ads = (ScrollingAdsItem) getIntent().getSerializableExtra(Constants.KEY_ADS_PLAYER_ITEM);
		((TextView) findViewById(R.id.txt_title)).setText(ads.companyName);
		WebView web = (WebView) findViewById(R.id.web_ads);
		// With a plain WebViewClient set, links the page opens load inside this web view and are
		// not handed to a browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(ads.websiteURL);
		findViewById(R.id.close_ads).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
