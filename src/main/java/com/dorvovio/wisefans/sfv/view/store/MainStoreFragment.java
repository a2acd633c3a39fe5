/*
 * Builds the store screen: a ViewPager with tab titles from a string array, whose first tab is a
 * web store page and whose second holds ticket pages. Before the pager is set up, getShopList
 * parses the shop list from a downloaded file if one exists, or else from a bundled raw resource.
 * A background thread then downloads a fresh copy to that file for a later load. The root view is
 * built once and reused on later onCreateView calls, and the activity's refresh button forwards to
 * whichever tab is showing.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.content.res.Resources;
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
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.media.util.ImageUntils;
import com.dorvovio.wisefans.sfv.media.util.ImportFile;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.store.StoreItem;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.TabPageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainStoreFragment extends BaseFragment {
    private ViewGroup mRootLayout;
    /**
     * Static, so titles loaded by the latest onCreateView are shared by every instance; SFAAdapter
     * reads them for titles and page count.
     */
    private static String[] tabNames;
    private ViewPager mViewPager;
    /**
     * File name inside the media folder, used both by the background download and by getShopList.
     */
    private final String SHOP_FILE_NAME = "shop_data.txt";
    /**
     * Parsed entries whose status is activated; null until parsed or after a failed parse. Tab 0
     * takes its URL from the first entry.
     */
    private ArrayList<StoreItem> list;

    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_STORE, getString(R.string.menu_store), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (HomeActivity) getActivity();
        // The header buttons belong to the activity, so they are looked up there; the settings one
        // is hidden on this screen, and the refresh one is rebound on each view creation.
        Button mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
        if(mBtnSetting != null){
            mBtnSetting.setVisibility(View.GONE);
        }
        Button btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
        if (btnRefresh != null){
            btnRefresh.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
                }
            });
        }
        // The root is built once per fragment instance; on a later call it is detached from its
        // old parent so it can be returned again.
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.store_main_layout, container, false);
            // Parsed synchronously before the pager exists, since tab 0 reads list.get(0).
            getShopList();
            // Download the latest shop list in the background
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The timestamp parameter makes each request URL unique. The file lands where
                    // getShopList looks, so a download affects only a later getShopList call.
                    ImportFile.fetchImage(WebServiceConfig.SERVER_URL + "/shop?v="+System.currentTimeMillis(), SHOP_FILE_NAME);

                }
            });
            th.start();

            tabNames = mActivity.getResources().getStringArray(R.array.store_tab);
            FragmentStatePagerAdapter adapter = new SFAAdapter(
                    mActivity.getSupportFragmentManager());
            mViewPager = (ViewPager) mRootLayout
                    .findViewById(R.id.store_pager);
            mViewPager.setAdapter(adapter);
            TabPageIndicator indicator = (TabPageIndicator) mRootLayout
                    .findViewById(R.id.store_indicator);
            indicator.setViewPager(mViewPager);

        } else {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", Constants.SCREEN_STORE);
        // Logged on every onCreateView, including when the cached root is reused.
        logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);

        return mRootLayout;
    }

    private void getShopList(){
        // The downloaded copy is preferred; without it the bundled raw resource is read.
        String filePath =  ImageUntils.getMediaLocationFolder() + SHOP_FILE_NAME;
        InputStream is;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                is = new FileInputStream(f);
            } else {
                is = getResources().openRawResource(
                        R.raw.shop_list);
            }
            String s = convertStreamToString(is);
            is.close();
            try {
                final JSONArray resultArray = new JSONArray(s);
                list = new ArrayList<StoreItem>();
                for (int i = 0; i < resultArray.length(); i++) {
                    StoreItem item = new StoreItem();
                    JSONObject shopItemObject = resultArray.getJSONObject(i);
                    item.status = shopItemObject.getString("status");
                    // Only activated entries are kept; each per-language URL is set only when its
                    // key is present.
                    if (item.status.equalsIgnoreCase("activated")) {
                        item.shopName = shopItemObject.getString("shop_name");
                        item.url = shopItemObject.getString("default_url");
                        if(shopItemObject.has("eng_url")){
                            item.urlEn = shopItemObject.getString("eng_url");
                        }
                        if(shopItemObject.has("fre_url")){
                            item.urlFr = shopItemObject.getString("fre_url");
                        }
                        if(shopItemObject.has("ger_url")){
                            item.urlDe = shopItemObject.getString("ger_url");
                        }
                        if(shopItemObject.has("ita_url")){
                            item.urlIt = shopItemObject.getString("ita_url");
                        }
                        list.add(item);
                    }
                }
            } catch (JSONException e) {
                // A malformed file leaves list null, which triggers the delete-and-retry below.
                e.printStackTrace();
                list = null;
            }


        } catch (Resources.NotFoundException e) {

        } catch (Exception e) {
        }
        // A downloaded copy that can't be read or parsed is dropped, and the bundled list is read.
        if (list == null && new File(filePath).delete()) {
            // The retried call finds no file, so delete returns false and there is at most one
            // retry.
            getShopList();
        }
    }
    private void refresh() {
        // instantiateItem returns the fragment already held for the current page, or creates one,
        // so refresh reaches the visible tab.
        if (mViewPager != null) {
            Fragment fragment = (Fragment) mViewPager.getAdapter()
                    .instantiateItem(mViewPager, mViewPager.getCurrentItem());
            if (fragment instanceof StoreViewFragment) {
                ((StoreViewFragment) fragment).refresh();
            } else if (fragment instanceof TicketFragmentHolder) {
                ((TicketFragmentHolder) fragment).refresh();
            }
        }
    }
    private String convertStreamToString(InputStream is) {

        String s = "";

        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream; an empty stream throws NoSuchElementException and s keeps its initial value.
            Scanner scan = new Scanner(is).useDelimiter("\\A");
            s = scan.next();
        } catch (NoSuchElementException ex) {
        }
        return s;
    }

    class SFAAdapter extends FragmentStatePagerAdapter {

        public SFAAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    // Language code 1 selects urlDe, 2 urlFr, 3 urlIt, and any other value the
                    // default url; urlEn is not read here.
                    int lang = Utils.getLanguageDefault();
                    String url;
                    switch (lang) {
                        case 1:
                            url = list.get(0).urlDe;
                            break;
                        case 2:
                            url = list.get(0).urlFr;
                            break;
                        case 3:
                            url = list.get(0).urlIt;
                            break;
                        default:
                            url = list.get(0).url;
                            break;
                    }
                    fragment = StoreViewFragment
                            .newInstance(url);
                    break;
                case 1:
                    // Only positions 0 and 1 produce a fragment.
                    fragment = new TicketFragmentHolder();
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
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

    }

}
