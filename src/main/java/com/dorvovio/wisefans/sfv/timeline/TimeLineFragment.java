/*
 * Shows the timeline in a ListView backed by an ArrayAdapter of TLFeed. onCreateView reads the
 * cached feeds from the database, adds each one's HTML and media from two other tables, shows them
 * at once and then starts TimeLineTask. The task fetches up to 50 feeds in the request language,
 * saves them to the three tables, and on the UI thread replaces the rows. If the fetch fails, the
 * cached rows stay and the empty view's text becomes an error message.
 */
package com.dorvovio.wisefans.sfv.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.MenuScreensClient;
import com.dorvovio.wisefans.sfv.model.vo.TLFeed;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The club's timeline: the cached entries first, then the server's, which replace the cache. */
public class TimeLineFragment extends BaseFragment {
	private ArrayAdapter<TLFeed> mAdapter;
	private TextView mTxtEmpty;

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_TIME_LINE, getString(R.string.menu_time_Line), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_time_line, container, false);
		// ArrayAdapter inflates search_result_item and sets txt_title from the item's toString.
		// getView then overwrites that title with the content and fills the other fields.
		mAdapter = new ArrayAdapter<TLFeed>(mActivity, R.layout.search_result_item, R.id.txt_title) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TLFeed f = getItem(position);
				ImageView img = (ImageView) v.findViewById(R.id.img_thumbnail);
				// Hidden when there is no media URL. The loader is still called, and for an empty
				// URI the options show the loading drawable.
				img.setVisibility(f.mediaUrl == null ? View.GONE : View.VISIBLE);
				ImageLoader.getInstance().displayImage(f.mediaUrl, img,
						ImageUtils.getDisplayImageOptions(R.drawable.news_home_loading, R.drawable.news_home_loading));
				((TextView) v.findViewById(R.id.txt_title)).setText(f.content);
				((TextView) v.findViewById(R.id.txt_description)).setText(f.html == null ? "" : Html.fromHtml(f.html));
				((TextView) v.findViewById(R.id.txt_time)).setText(f.createdTime);
				return v;
			}
		};
		ListView list = (ListView) root.findViewById(R.id.lv_time_line);
		mTxtEmpty = (TextView) root.findViewById(R.id.txt_time_line_empty);
		// The empty view appears whenever the adapter has no rows: before any cached or fetched
		// feed, and when the server returns none.
		list.setEmptyView(mTxtEmpty);
		list.setAdapter(mAdapter);
		DBHelper db = DBHelper.getInstance();
		List<TLFeed> cached = db.getTLFeedTable().getFeeds();
		for (TLFeed f : cached) {
			// The HTML and media parts live in separate tables and are added to each cached feed
			// before it is shown.
			db.getTLHtmlTable().fill(f);
			db.getTLMediaTable().fill(f);
		}
		show(cached);
		// Started after the cached rows are shown, so the list already has content while the
		// request runs.
		new TimeLineTask().execute();
		return root;
	}

	private void show(List<TLFeed> feeds) {
		// Clearing first means each call replaces the rows and never merges them; the adapter
		// notifies the ListView on each change.
		mAdapter.clear();
		for (TLFeed f : feeds) {
			mAdapter.add(f);
		}
	}

	private class TimeLineTask extends AsyncTask<Void, Void, List<TLFeed>> {
		@Override
		protected List<TLFeed> doInBackground(Void... params) {
			try {
				List<TLFeed> feeds = MenuScreensClient.getList("/timeline?limit=50&lang=" + Utils.getLanguageforRequest(),
						null, "feeds", TLFeed.class);
				DBHelper db = DBHelper.getInstance();
				// All three tables are written on the background thread before the result returns,
				// so the next opening starts from this reply.
				db.getTLFeedTable().saveFeeds(feeds);
				db.getTLHtmlTable().saveFeeds(feeds);
				db.getTLMediaTable().saveFeeds(feeds);
				return feeds;
			} catch (Exception e) {
				// Any failure, whether network, parsing or saving, becomes null, which
				// onPostExecute turns into the error text.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<TLFeed> feeds) {
			if (feeds == null) {
				// Only the empty view's text changes, so cached rows already on screen remain and
				// the message shows only when there are none.
				mTxtEmpty.setText(R.string.cannot_getdata);
			} else {
				show(feeds);
			}
		}
	}
}
