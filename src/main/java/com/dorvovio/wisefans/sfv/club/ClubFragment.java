/*
 * Hosts the club screen: a tab strip over a ViewPager whose pages come from SFAAdapter, a history
 * holder at position 0 and an introduction holder at position 1, titled from the club_tab string
 * array. onCreateView hides the activity's settings button, wires the activity's refresh button,
 * builds the pager on the first call and reuses it afterwards, and logs a screen event every time.
 * refresh walks every pager page and asks each holder to reload from the server. onResume triggers
 * it only for a reused view and only when Utils.changLang reports a change for CLUB_LANG.
 */
package com.dorvovio.wisefans.sfv.club;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class ClubFragment extends BaseFragment {
    public final static String CLUB_LANG = "club_lang";
    /**
     * Static, so shared by all instances; filled in onCreateView and read by the adapter for both
     * titles and count, so the adapter must not be queried before then.
     */
    private static String[] tabNames;
    private ViewGroup mRootLayout;

    private FragmentStatePagerAdapter adapter;
    private ViewPager mViewPager;
    private TabPageIndicator indicator;
    /**
     * Becomes true only when onCreateView runs again on an instance that already has its view, so
     * the first resume after the view is built never refreshes.
     */
    private boolean canRefresh = false;

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CLUB,
            getString(R.string.menu_club), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (HomeActivity)getActivity();
        // Both buttons belong to the activity's layout and may be absent; the refresh listener is
        // set again on every onCreateView.
        Button mBtnSetting = (Button)getActivity().findViewById(R.id.btn_lively_setting);
        if (mBtnSetting != null){
            mBtnSetting.setVisibility(View.GONE);
        }
        Button btnRefresh = (Button)mActivity.findViewById(R.id.btn_lively_refresh);
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
        tabNames = mActivity.getResources().getStringArray(R.array.club_tab);
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup)inflater.inflate(R.layout.club_tab, container, false);
            // The adapter is given the activity's fragment manager, so the page fragments are
            // added to the activity rather than to this fragment.
            adapter = new SFAAdapter(mActivity.getSupportFragmentManager());
            mViewPager = (ViewPager)mRootLayout.findViewById(R.id.club_pager);
            mViewPager.setAdapter(adapter);

            indicator = (TabPageIndicator)mRootLayout.findViewById(R.id.club_indicator);
            indicator.setViewPager(mViewPager);
        } else {
            canRefresh = true;
            ((ViewGroup)mRootLayout.getParent()).removeView(mRootLayout);
        }
        Map<String, String>  articleParams = new HashMap<String, String> ();
        articleParams.put("type", Constants.SCREEN_SFA);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canRefresh) {
            boolean refresh = Utils.changLang(CLUB_LANG);
            if (refresh){
                refresh();
            }
        }     
    }
    
    private void refresh() {
        if (mViewPager != null && indicator != null) {
            indicator.notifyDataSetChanged();
            // instantiateItem returns the fragment the adapter already holds for a position, or
            // creates one through getItem, so every tab gets refreshed even if its page is not
            // currently built.
            int totalPage = mViewPager.getAdapter().getCount();
            for (int i = 0; i < totalPage; i++) {
                Fragment fragment = (Fragment)mViewPager.getAdapter().instantiateItem(mViewPager, i);
                if (fragment instanceof HistoryFragmentHolder) {
                    ((HistoryFragmentHolder)fragment).refresh();
                } else if (fragment instanceof IntroductionFragmentHolder) {
                    ((IntroductionFragmentHolder)fragment).refresh();
                }
            }
        }
    }
    
    class SFAAdapter extends FragmentStatePagerAdapter {

        public SFAAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AbstractFragmentHolder<About> fragment =  null;
            // Only positions 0 and 1 have a page; any other position returns null, so the tab
            // array is expected to hold exactly two names.
            switch (position) {
                case 0:
                    fragment = new HistoryFragmentHolder();
                    break;
                case 1:
                    fragment = new IntroductionFragmentHolder();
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
            // POSITION_NONE makes each notifyDataSetChanged on the adapter drop and rebuild every
            // page instead of keeping the existing fragments.
            return POSITION_NONE;
        }
    }
}
