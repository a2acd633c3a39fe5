/*
 * Shows the list of other apps and keeps it current. On first view creation a background task
 * reads the app list as JSON from a cache file or, lacking one, from a bundled raw resource, shows
 * it, and then, if the device is online, starts a second task that fetches the list over the
 * network and replaces the contents. Both tasks refill the same mListItemApp vector in place and
 * call loadData, which creates the adapter once and later only asks it to redraw. Tapping a row
 * sends message 1 to two static handlers and opens the app's Android URL; tapping the no-data
 * panel retries the network load.
 */
package com.dorvovio.wisefans.sfv.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.MoreAppVO;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.FileCache;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.util.WFLog;
import com.dorvovio.wisefans.sfv.view.slidemenu.ActivityBaseClone;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class MoreAppsFragment extends BaseFragment {
  private ListView listView;
  private Vector<MoreAppVO> mListItemApp;
  private MoreAppAdapter adapter;
  /**
   * Kept across onCreateView calls so the list and its data outlive the fragment's view being torn
   * down and recreated.
   */
  private View view;
  private LinearLayout llNodata;

  @Override
  public void onStart() {
    super.onStart();
    ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_MORE_APP, getString(R.string.menu_more_app), -1);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only the first call inflates, wires listeners and starts loading; later calls reuse the view
    // but must first detach it from its old parent, because Android rejects adding a view that
    // already has a parent.
    if (view == null) {
      view = inflater.inflate(R.layout.moreapplayout, container, false);
      listView = (ListView) view.findViewById(R.id.listView);
      llNodata = (LinearLayout) view.findViewById(R.id.no_data);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
          Message msgObj = ActivityBaseClone.handler.obtainMessage();
          msgObj.what = 1;
          ActivityBaseClone.handler.sendMessage(msgObj);
          msgObj = BaseFragment.handler.obtainMessage();
          msgObj.what = 1;
          BaseFragment.handler.sendMessage(msgObj);
          // pos indexes mListItemApp, the same vector that backs the adapter, so the tapped row
          // and the opened app match.
          MoreAppVO moreApp = mListItemApp.get(pos);
          Intent browserIntent = new Intent(Intent.ACTION_VIEW); 
          browserIntent.setData(Uri.parse(moreApp.getAndroid_url())); 
          mActivity.startActivity(browserIntent);
        }
      });
      llNodata.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
          // Retry from the empty state goes straight to the network, skipping the local copy.
          new LoadDataFromInternet().execute();
        }
      });
      new LoadDataFromLocal().execute();
    } else {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    // Logged on every onCreateView, including when the cached view is reused.
    Map<String, String> articleParams = new HashMap<String, String>();
    articleParams.put("type", Constants.SCREEN_MORE_APPS);
    logEventFlurryAgent(Constants.SCREEN_NAME, articleParams);
    return view;
  }

  /**
   * Switches from the no-data panel to the list. The adapter is created on the first call only;
   * later calls pass the same vector, already cleared and refilled in place, so refill just
   * triggers a redraw.
   */
  private void loadData() {
    listView.setVisibility(View.VISIBLE);
    llNodata.setVisibility(View.GONE);
    if (adapter == null) {
      adapter = new MoreAppAdapter(mActivity, mListItemApp);
      listView.setAdapter(adapter);
    } else {
      adapter.refill(mListItemApp);
    }
  }

  /**
   * Network load: shows the loading indicator, fetches through Transporter off the UI thread, and
   * hides the indicator when done.
   */
  class LoadDataFromInternet extends AsyncTask<Void, Void, Vector<MoreAppVO>> {
    @Override
    protected void onPreExecute() {
      Utils.showLoadingControl(mActivity);
      super.onPreExecute();
    }

    @Override
    protected Vector<MoreAppVO> doInBackground(Void... params) {
      // mActivity may not be set yet when the task runs, so it falls back to the hosting activity.
      if (mActivity == null) {
        mActivity = (HomeActivity) getActivity();
      }
      return Transporter.getInstance().getMoreAppCDNData();
    }

    @Override
    protected void onPostExecute(Vector<MoreAppVO> result) {
      // A null or empty result shows the no-data panel even if local data was already on screen;
      // for example, a 0-item response hides a list of 5 cached apps.
      if (result != null && result.size() > 0) {
        if (mListItemApp == null) {
          mListItemApp = new Vector<MoreAppVO>();
        } else {
          // Cleared and refilled in place rather than replaced, so the adapter's reference to this
          // vector stays valid.
          mListItemApp.clear();
        }
        mListItemApp.addAll(result);
        loadData();
      } else {
        listView.setVisibility(View.GONE);
        llNodata.setVisibility(View.VISIBLE);
      }
      Utils.hideLoadingControl(mActivity, MoreAppsFragment.class.getSimpleName());
      super.onPostExecute(result);
    }
  }

  /**
   * Local load: prefers the cache file, falls back to the bundled raw resource, and parses either
   * with Transporter.
   */
  class LoadDataFromLocal extends AsyncTask<Void, Void, Vector<MoreAppVO>> {
    @Override
    protected void onPreExecute() {
      Utils.showLoadingControl(mActivity);
      super.onPreExecute();
    }

    @Override
    protected Vector<MoreAppVO> doInBackground(Void... params) {
      String json = "";
      Vector<MoreAppVO> result = null;
      try {
        if (FileCache.checkFile("moreapp_cache")) {
          json = FileCache.readFileAsString("moreapp_cache");
        } else {
          try {
            BufferedInputStream buff_is = new BufferedInputStream(getResources().openRawResource(R.raw.cdn_more_app));
            BufferedReader buff_read = new BufferedReader(new InputStreamReader(buff_is));
            String line;
            // Lines are joined with no separator; JSON tolerates losing line breaks between
            // tokens.
            while ((line = buff_read.readLine()) != null) {
              json += line;
            }
            buff_read.close();
            buff_is.close();

          } catch (Exception e) {
            // A failed raw read is only logged; json stays empty, so the task returns null.
            WFLog.getInstance().logD(e.getMessage() + "");
          }
        }

        // Empty input skips parsing and yields null, which leaves the screen unchanged.
        if (json != null && json.length() > 0) {
          result = Transporter.getInstance().parseMoreappJson(json);
        }
      } catch (Exception e) {
        WFLog.getInstance().logE(e.toString());
      }

      return result;
    }

    @Override
    protected void onPostExecute(Vector<MoreAppVO> result) {
      // A null or empty local result changes nothing on screen, unlike the network task, which
      // shows the no-data panel.
      if (result != null && result.size() > 0) {
        if (mListItemApp == null) {
          mListItemApp = new Vector<MoreAppVO>();
        } else {
          mListItemApp.clear();
        }
        mListItemApp.addAll(result);
        loadData();
      }

      // The network refresh is chained after the local data is shown, so cached content appears
      // first and is then replaced; offline, the local copy is all that loads.
      if (NetworkUtil.isConnected(mActivity)) {
        new LoadDataFromInternet().execute();
      }
      super.onPostExecute(result);
    }
  }
}
