/*
 * Pages through tournaments with a ViewPager, each page coming from an AdapterMatchFragment. A
 * header above shows the current tournament's name and left and right arrows. buildLayout inflates
 * and wires the views, updateData takes the list from mLoadingService and fills the header, and
 * notifyDataSetChanged hands the list to the pager adapter or shows the error layout. currentPage
 * is shared by the pager listener, the arrow clicks and updateData, and keeps the index of the
 * page the header describes. When a load caused by a push notification finishes, the pager jumps
 * to the tournament named in the push data.
 */
package com.dorvovio.wisefans.sfv.match;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.sfv.match.widget.AdapterMatchFragment;

import java.util.HashMap;
import java.util.Map;

public class MatchFragmentHolder extends AbstractFragmentHolder<Tournament> implements
		View.OnClickListener {
	private TextView mTvTournamentName;
	private ImageView imgLeft;
	private ImageView imgRight;
	private AdapterMatchFragment mAdapterFragment;
	
	/**
	 * Sets the matches header on the host, which must be a HomeActivity, before the base class's
	 * onStart runs.
	 */
	@Override
	public void onStart() {
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_MATCHES,
				getString(R.string.menu_matches), -1);
		super.onStart();
	}

	@Override
	public void setType() {
		// Gives mType the simple name of this class.
		this.mType = MatchFragmentHolder.class.getSimpleName();
	}

	/**
	 * Index into mData. Pager selection and the arrows change it, and updateData clamps it to the
	 * list.
	 */
	private int currentPage = 0;
	private RelativeLayout title, rlError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Map<String, String> articleParams = new HashMap<String, String>();
		//Screen Opened
		articleParams.put("type", Constants.SCREEN_MATCH);
		logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
		// When the view already exists from an earlier pass and a push is pending, a server reload
		// is queued through mHandler.
		if (mRootLayout != null && mLoadingService != null
				&& mLoadingService.isPushNotification()) {
			mHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
		}
		mActivity = (HomeActivity) getActivity();
		// The activity's settings button is hidden on this screen, and its refresh button gets a
		// new listener each time the view is created.
		Button mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
		if (mBtnSetting != null) {
			mBtnSetting.setVisibility(View.GONE);
		}
		Button btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Clears the push flag before loading, so notifyDataSetChanged does not jump to a pushed
	 * tournament after a manual refresh.
	 */
	public void refresh() {
		showRefreshLoading();
		mLoadingService.setPushNotification(false);
		mLoadingService.loadFromServer();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		// Copies this holder's last update time into a static field on WebServiceConfig.
		WebServiceConfig.sMatchesLastUpdatedTime = mLastUpdatedTime;
		mRootLayout = (ViewGroup) inflater.inflate(
				R.layout.matches_indicator_circles, container, false);
		rlError  = (RelativeLayout) mRootLayout.findViewById(R.id.layout_error_featured);
		rlError.setVisibility(View.GONE);
		mLayoutContent = ((ViewGroup) mRootLayout
				.findViewById(R.id.layout_content));
		mTvTournamentName = (TextView) mRootLayout.findViewById(R.id.tv_league_name);
		this.title = (RelativeLayout) mRootLayout.findViewById(R.id.ticket_title);
		// The header stays hidden until updateData has a non-empty list.
		this.title.setVisibility(View.GONE);
		this.imgLeft = (ImageView) mRootLayout.findViewById(R.id.ticket_arrow_left);
		this.imgRight = (ImageView) mRootLayout.findViewById(R.id.ticket_arrow_right);
		this.imgLeft.setOnClickListener(this);
		this.imgRight.setOnClickListener(this);
		// Pages are managed through the activity's support fragment manager, and mHandler is
		// passed to the adapter.
		mAdapterFragment = new AdapterMatchFragment(getActivity()
				.getSupportFragmentManager(), mHandler);
		mPager = (ViewPager) mRootLayout.findViewById(R.id.match_pager);
		mPager.setAdapter(mAdapterFragment);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				// Before any data arrives, page changes leave currentPage and the header as they
				// are.
				if (mData != null) {
					currentPage = page;
					Tournament tournament = mData.get(page);
					updateHeader(tournament, page);
				}
			}
		});
	}

    @Override
    public void updateData() {
	    mData = mLoadingService.getData();
	    // A null or empty list leaves the header and its visibility unchanged.
	    if (mData != null && mData.size() > 0) {
		    // currentPage is kept across reloads; a shorter list brings it to its last page, as the
		    // pager does.
		    currentPage = Math.min(currentPage, mData.size() - 1);
		    updateHeader(mData.get(currentPage), currentPage);
		    title.setVisibility(View.VISIBLE);
	    }
    }

	@Override
	public void notifyDataSetChanged() {
		if (mAdapterFragment != null && mData != null && mData.size() > 0) {
			rlError.setVisibility(View.GONE);
			mAdapterFragment.setData(mData);
			mAdapterFragment.notifyDataSetChanged();
			// The jump happens only after a server load for a push. The pushed tournament id is
			// turned into a pager position, and the push info is cleared so later reloads stay on
			// the current page.
			if (mLoadingService.isPushNotification() && mLoadingService.isLoadedServer()) {
				int pushPosition = mAdapterFragment
						.getItemPositionByTournamentId(mLoadingService.getPushInfo().get(Constants.PUSH_TOURNAMENT_ID));
				mPager.setCurrentItem(pushPosition);
				mLoadingService.setPushInfo(null);
			}
		} else {
			rlError.setVisibility(View.VISIBLE);
		}
	}

	public void updateHeader(Tournament tournament, int page) {
		mTvTournamentName.setText(tournament.getName());
		// Four arrow states: a single page, first page, last page or a middle page. For example,
		// with 3 tournaments page 0 takes the second branch, and page 2 takes the third.
		if (page == 0 && page == mData.size() - 1) {
			this.imgLeft.setImageResource(R.drawable.match_arrow_left);
			this.imgRight.setImageResource(R.drawable.match_arrow_right);
		} else if (page == 0) {
			this.imgLeft.setImageResource(R.drawable.match_arrow_left);
			this.imgRight.setImageResource(R.drawable.arrow_store_right_red);
		} else if (page == mData.size() - 1) {
			this.imgLeft.setImageResource(R.drawable.arrow_store_read);
			this.imgRight.setImageResource(R.drawable.match_arrow_right);
		} else {
			this.imgLeft.setImageResource(R.drawable.arrow_store_read);
			this.imgRight.setImageResource(R.drawable.arrow_store_right_red);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_arrow_left:
			// Both arrows keep currentPage within 0 to size minus 1. setCurrentItem then fires
			// onPageSelected when the page changes, and that updates the header.
			if (!this.isFirstPage()) {
				this.currentPage--;
				if (this.currentPage < 0) {
					this.currentPage = 0;
				}
				this.mPager.setCurrentItem(currentPage);
			}
			break;
		case R.id.ticket_arrow_right:
			if (!this.isLastPage()) {
				this.currentPage++;
				if (this.currentPage >= this.mData.size()) {
					this.currentPage = this.mData.size() - 1;
				}
				this.mPager.setCurrentItem(this.currentPage);
			}
			break;
		default:
			break;
		}
	}
}
