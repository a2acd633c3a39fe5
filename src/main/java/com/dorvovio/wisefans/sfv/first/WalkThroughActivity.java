/*
 * Shows the walk-through pages from StaticDataWT in a swipeable pager with a dot indicator, and
 * closes through the close button. When it was opened from the splash, closing records that the
 * walk-through was seen so the splash does not start it again.
 */
package com.dorvovio.wisefans.sfv.first;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.common.WKSessionStores;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.CirclePageIndicator;

import java.util.ArrayList;

public class WalkThroughActivity extends FragmentActivity {
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<WalkThrough> values;
	private FragmentPagerAdapter adapter;
	private RelativeLayout rlClose;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walk_through_layout);
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		rlClose = (RelativeLayout) findViewById(R.id.rl_close);

		// The list must be set before the adapter is attached, because getItem and getCount read
		// it.
		values = StaticDataWT.getList();

		adapter = new WalkThroughAdapter(getSupportFragmentManager());
		mPager.setAdapter(adapter);

		mIndicator.setViewPager(mPager);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
		}
		rlClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Calling equals on the constant keeps a missing extra, where from is null, from
				// throwing; only the splash path clears the flag, so opening from anywhere else
				// leaves it shown on the next start.
				if ("splash".equals(from)) {
					WKSessionStores.getIntance().saveBoolean(
							"start_walk_through", false);
				}
			}
		});
	}

	class WalkThroughAdapter extends FragmentPagerAdapter {

		public WalkThroughAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are built on demand from the shared list; positions run from 0 to getCount
			// minus 1.
			return WalkThroughFragment.newInstance(values.get(position));
		}

		@Override
		public int getCount() {
			return values.size();
		}

	}
}
