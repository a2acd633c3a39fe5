/*
 * Builds a tabbed pager whose tab titles and tab count come from a string-array resource and whose
 * pages are CastFragment instances for the categories players, coaches and otherstaff.
 * onCreateView inflates and wires the layout only on its first call and caches it in mRootLayout.
 * Later calls detach the cached view from its old parent and return it again. The static tabNames
 * array serves the adapter for both titles and page count, so it is loaded before the adapter is
 * attached. Each view creation logs a screen event with the type Team.
 */
package com.dorvovio.wisefans.sfv.view.castandtechcommittee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class CastAndTechCommitteeFragmentHolder extends BaseFragment {

	private ViewPager mViewPager;
	private ViewGroup mRootLayout;
	/**
	 * Static, so it is shared by every instance of this holder; it is filled in onCreateView
	 * before the adapter can ask for titles or the page count.
	 */
	private static String[] tabNames;
        private final String EVENT_NAME = "Team";
	@Override
	public void onStart() {
		// Runs each time the fragment starts, so the header bar shows the cast title again
		// whenever this screen returns to view.
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE,
				getString(R.string.menu_elenco), -1);
	}

	/**
	 * Creates a new instance of the class with empty arguments.
	 */
	public CastAndTechCommitteeFragmentHolder() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once per fragment instance, which keeps the pager and its pages;
		// on reuse it must be removed from its previous parent before it can be returned and
		// attached again.
		if (mRootLayout == null) {
			mActivity = (HomeActivity) getActivity();

			mRootLayout = (ViewGroup) inflater.inflate(
					R.layout.fragment_tabs_no_swipe_pager, container, false);

			tabNames = mActivity.getResources().getStringArray(
					R.array.biographies_tab);

			// The adapter is given the activity's support fragment manager, so the page fragments
			// are managed at activity level.
			FragmentStatePagerAdapter adapter = new SFAAdapter(
					mActivity.getSupportFragmentManager());

			mViewPager = (ViewPager) mRootLayout.findViewById(R.id.bio_pager);
			mViewPager.setAdapter(adapter);

			TabPageIndicator indicator = (TabPageIndicator) mRootLayout
					.findViewById(R.id.bio_indicator);
			// Bound after the adapter is set, so the indicator can read the titles through
			// getPageTitle.
			indicator.setViewPager(mViewPager);

		} else {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}
                //Flurry Analytics of page Elenco
                Map<String, String> articleParams = new HashMap<String, String>();
                    // Logged on every onCreateView, including when the cached view is reused.
                    articleParams.put("type", EVENT_NAME);
                logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
		return mRootLayout;
	}

	class SFAAdapter extends FragmentStatePagerAdapter {
		public SFAAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Maps tab position to the category passed to CastFragment; for example, position 1
			// gives a fragment for "coaches".
			switch (position) {
			case 0:
				fragment = CastFragment.newInstance("players");
				break;
			case 1:
				fragment = CastFragment.newInstance("coaches");
				break;
			case 2:
				fragment = CastFragment.newInstance("otherstaff");
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabNames[position];
		}

		@Override
		public int getCount() {
			return tabNames.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as removed when the
			// adapter's data set changes, so the pages are recreated.
			return POSITION_NONE;
		}
	}

}
