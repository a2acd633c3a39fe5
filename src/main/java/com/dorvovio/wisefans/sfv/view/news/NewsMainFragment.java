/*
 * Hosts the news section as a tabbed pager with one NewsFragment page per news category. On every
 * resume, the categories are read from a bundled JSON asset for the request language, parsed by
 * Transporter and sorted, then pushed to the pager and tab indicator through loadTab. The pager
 * position is also the category id given to each page. The activity's refresh button reloads only
 * the page currently shown.
 */
package com.dorvovio.wisefans.sfv.view.news;

import android.os.AsyncTask;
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
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.NewsCategory;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.TabPageIndicator;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NewsMainFragment extends BaseFragment {
    // vector news categories
    private Vector<NewsCategory> categories;

    // News Adapter
    private NewsAdapter adapter;

    // View pager
    private ViewPager pager;
    private View view;
    // Indicator
    private TabPageIndicator indicator;
    public static final String NEWS_CATEGORY = "news_category";
    private static final String EVENT_NAME = "News";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_NEWS, getString(R.string.menu_news), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Map<String, String> articleParams = new HashMap<>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
        view = (ViewGroup) inflater.inflate(R.layout.fragment_news_main, container, false);
        mActivity = (HomeActivity) getActivity();
        Button mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
        if (mBtnSetting != null) {
            mBtnSetting.setVisibility(View.GONE);
        }
        // The refresh button lives in the activity layout. A click reloads the visible page's
        // cache from offset 0.
        Button mBtnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
        if (mBtnRefresh != null) {
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }

        setupViews();
        return view;
    }

    public void refresh() {
        if (pager != null) {
            // instantiateItem returns the page fragment the adapter already holds for this
            // position, creating it if needed, so the call reaches the page on screen.
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            if (fragment instanceof NewsFragment) {
                ((NewsFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories are reread on each resume, and the tabs are rebuilt even if they were loaded
        // before.
        new GetCategoryFromLocal().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter nulled, a later loadTab from a finishing category task does nothing.
        adapter = null;
    }

    public void setupViews() {
        // Starts with an empty vector, so getCount returns 0 before categories arrive instead of
        // failing on null.
        categories = new Vector<>();
        adapter = new NewsAdapter(mActivity.getSupportFragmentManager());
        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    public void loadTab() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (indicator != null) {
                indicator.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pager adapter with one page per news category
     */
    class NewsAdapter extends FragmentStatePagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the category id, so the first tab after sorting is the page
            // NewsFragment handles as id 0.
            return NewsFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

    }

    class GetCategoryFromLocal extends AsyncTask<Void, Void, List<NewsCategory>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingControl(mActivity);
        }


        @Override
        protected List<NewsCategory> doInBackground(Void... params) {
            String lang = Utils.getLanguageforRequest();
            String jsonCategory = "";
            // Asset path inside the app, chosen by the request language.
            String url = "news/" + lang + "/news_category.json";
            // The whole asset is read in one call, sized by available(). On any exception only the
            // message is logged, and the parse below still runs.
            try {
                InputStream is = mActivity.getAssets().open(url);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                jsonCategory = new String(buffer);
            } catch (Exception ex) {
                WFLog.getInstance().logD("" + ex.getMessage());
            }
            return Transporter.getInstance().getNewsCategoryCachedData(mActivity, jsonCategory);
        }

        @Override
        protected void onPostExecute(List<NewsCategory> result) {
            // A null or empty result keeps the current tabs. The loading indicator shown in
            // onPreExecute is hidden in either case.
            if (result != null && result.size() > 0) {

                if (categories == null) {
                    categories = new Vector<>();
                } else {
                    categories.clear();
                }
                categories.addAll(result);
                // Sorting uses NewsCategory's natural order. Because page ids are positions, this
                // order fixes which title is paired with which category id.
                Collections.sort(categories);
                loadTab();
            }
            Utils.hideLoadingControl(mActivity, NewsMainFragment.class.getSimpleName());
            super.onPostExecute(result);
        }
    }
}
