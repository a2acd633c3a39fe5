/*
 * SearchTask runs two kinds of search. Suggestions are fetched while the user types two or more
 * characters. Full searches are fetched when a query is committed by button, keyboard action or a
 * tap on a suggestion. Full results are grouped by type into mResults, and one type is shown at a
 * time. mChecked decides which types are requested, and mQuery holds the last committed query so
 * that stale or repeated suggestions are dropped.
 */
package com.dorvovio.wisefans.sfv.search;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.task.MenuScreensClient;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.search.view.SearchMultipleOptionDialog;
import com.dorvovio.wisefans.sfv.search.view.SearchOptionDialog;
import com.dorvovio.wisefans.sfv.search.view.SearchSuggestAdapter;
import com.dorvovio.wisefans.sfv.util.ImageUtils;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.swipeytabs.SearchListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search over photos, videos, news and the web (the server's /search). The header's strip picks
 * the types searched (SearchMultipleOptionDialog); the line above the results picks the type
 * shown (SearchOptionDialog); typing shows the first titles found as suggestions.
 */
public class SearchFragment extends BaseFragment implements SearchMultipleOptionDialog.SearchOptionInterface,
		SearchOptionDialog.SearchOptionInterface {
	/** A result, as the server's /search answers it. */
	public static class SearchItem {
		public String type;
		public String title;
		public String description;
		public String url;
		public String thumbnail;
	}

	/**
	 * TYPES, LABELS and mChecked are parallel arrays: index i gives the server type, its label and
	 * whether it is searched. They must keep the same order and length.
	 */
	private static final String[] TYPES = { "Image", "Video", "News", "Web" };
	private static final int[] LABELS = { R.string.search_images, R.string.search_videos, R.string.menu_news,
			R.string.search_web };
	private final boolean[] mChecked = { true, true, true, true };
	/**
	 * Cleared on each full search. The keys are the type strings exactly as the server returns
	 * them.
	 */
	private final HashMap<String, ArrayList<SearchItem>> mResults = new HashMap<String, ArrayList<SearchItem>>();
	private String mShownType = TYPES[0];
	private String mQuery;
	private EditText mEdtSearch;
	private ListView mLvSuggest;
	private TextView mTxtType, mTxtOptions;
	private FrameLayout mLayoutResults;
	private SearchMultipleOptionDialog mOptionsDialog;
	private SearchOptionDialog mTypeDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search, container, false);
		mEdtSearch = (EditText) root.findViewById(R.id.edt_search);
		mLvSuggest = (ListView) root.findViewById(R.id.lv_search_suggest);
		mTxtType = (TextView) root.findViewById(R.id.txt_search_type);
		mLayoutResults = (FrameLayout) root.findViewById(R.id.layout_search_results);
		mOptionsDialog = new SearchMultipleOptionDialog(mActivity, this);
		mTypeDialog = new SearchOptionDialog(mActivity, this);
		// The options label is built in code because onStart places it into the activity's header,
		// not into this layout.
		mTxtOptions = new TextView(mActivity);
		mTxtOptions.setTextColor(Color.WHITE);
		mTxtOptions.setPadding(8, 0, 8, 0);
		mTxtOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionsDialog.show(mChecked);
			}
		});
		// With null values, this call only writes the checked labels into the header; no search
		// runs.
		update(null, null);
		root.findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search(mEdtSearch.getText().toString());
			}
		});
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
		mEdtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String q = s.toString().trim();
				// A suggestion fetch needs two characters or more, so "ab" fetches and "a" does
				// not. Text equal to the committed query fetches nothing, which also covers the
				// setText done when a suggestion is tapped.
				if (q.length() > 1 && !q.equals(mQuery)) {
					new SearchTask(true).execute(q);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		mLvSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String q = (String) parent.getItemAtPosition(position);
				// mQuery is set before setText, so the text watcher sees the committed query and
				// asks for no suggestions for it.
				mQuery = q;
				mEdtSearch.setText(q);
				search(q);
			}
		});
		mTxtType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTypeDialog.show();
			}
		});
		// When the view is rebuilt but the fragment has kept its results, the last shown type is
		// drawn again.
		if (!mResults.isEmpty()) {
			update(mShownType);
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		HomeActivity home = (HomeActivity) getActivity();
		home.updateHeaderBar(HomeActivity.TYPE_SEARCH, getString(R.string.menu_search), -1);
		ViewGroup options = (ViewGroup) home.findViewById(R.id.search_option_layout);
		// Emptying the holder first stops the same TextView from being added twice when the
		// fragment starts again, because a view can have only one parent.
		options.removeAllViews();
		options.addView(mTxtOptions);
	}

	/** The types searched changed (mChecked holds them): the header shows them, the search runs again. */
	@Override
	public void update(ArrayList<String> values, ArrayList<String> labels) {
		// The header lists the checked labels joined by commas. The search runs again only when
		// the dialog passed values and a query was already committed.
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < TYPES.length; i++) {
			if (mChecked[i]) {
				shown.add(getString(LABELS[i]));
			}
		}
		mTxtOptions.setText(TextUtils.join(", ", shown));
		if (values != null && mQuery != null) {
			search(mQuery);
		}
	}

	@Override
	public void update(String type) {
		mShownType = type;
		// A type with no results, including one the server never returned, shows the nothing-found
		// message and a count of 0.
		ArrayList<SearchItem> items = mResults.containsKey(type) ? mResults.get(type) : new ArrayList<SearchItem>();
		mTxtType.setText(getString(R.string.search_results_of, type, items.size()));
		SearchListView page = new SearchListView(mActivity);
		if (items.isEmpty()) {
			TextView empty = new TextView(mActivity);
			empty.setText(R.string.search_nothing_found);
			page.addView(empty);
		} else {
			ListView list = new ListView(mActivity);
			list.setAdapter(new ResultAdapter(items));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SearchItem item = (SearchItem) parent.getItemAtPosition(position);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
				}
			});
			page.addView(list);
		}
		mLayoutResults.removeAllViews();
		mLayoutResults.addView(page);
	}

	/**
	 * Blank queries are ignored. mQuery is set and the suggestions hidden before the task starts,
	 * so a suggestion answer for the same text that arrives later is discarded.
	 */
	private void search(String q) {
		q = q.trim();
		if (q.length() > 0) {
			mQuery = q;
			mLvSuggest.setVisibility(View.GONE);
			new SearchTask(false).execute(q);
		}
	}

	private class ResultAdapter extends ArrayAdapter<SearchItem> {
		ResultAdapter(ArrayList<SearchItem> items) {
			// Passing txt_title lets ArrayAdapter inflate and recycle the row; the default text it
			// writes is then replaced with the item's title.
			super(mActivity, R.layout.search_result_item, R.id.txt_title, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			SearchItem item = getItem(position);
			ImageView img = (ImageView) v.findViewById(R.id.img_thumbnail);
			img.setVisibility(TextUtils.isEmpty(item.thumbnail) ? View.GONE : View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.thumbnail, img,
					ImageUtils.getDisplayImageOptions(R.drawable.news_home_loading, R.drawable.news_home_loading));
			((TextView) v.findViewById(R.id.txt_title)).setText(item.title);
			((TextView) v.findViewById(R.id.txt_description)).setText(item.description);
			((TextView) v.findViewById(R.id.txt_time)).setText(item.url);
			return v;
		}
	}

	/** Searches the checked types; for suggestions only the first five, whose titles it lists. */
	private class SearchTask extends AsyncTask<String, Void, ArrayList<SearchItem>> {
		private final boolean suggest;
		/**
		 * q is kept so onPostExecute can compare it with the current box text and with mQuery.
		 */
		private String q;

		SearchTask(boolean suggest) {
			this.suggest = suggest;
		}

		@Override
		protected ArrayList<SearchItem> doInBackground(String... params) {
			q = params[0];
			// mChecked is read when the task runs, not when it is created.
			ArrayList<String> types = new ArrayList<String>();
			for (int i = 0; i < TYPES.length; i++) {
				if (mChecked[i]) {
					types.add(TYPES[i]);
				}
			}
			try {
				// The query is encoded and the types are joined by commas, so checking Image and
				// News gives types=Image,News. Suggestions ask for 5 results and full searches for
				// 50.
				return MenuScreensClient.getList("/search?q=" + MenuScreensClient.enc(q) + "&types=" + TextUtils.join(",", types)
						+ "&lang=" + Utils.getLanguageforRequest() + "&limit=" + (suggest ? 5 : 50), null, "results",
						SearchItem.class);
			} catch (Exception e) {
				// Any failure becomes null, and onPostExecute reports null with a toast in both
				// modes.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SearchItem> result) {
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				showToastMassage(R.string.cannot_getdata);
			} else if (suggest) {
				// Suggestions are shown only if the box still holds the same text and that text is
				// not the committed query. An empty list hides them.
				if (q.equals(mEdtSearch.getText().toString().trim()) && !q.equals(mQuery)) {
					ArrayList<String> titles = new ArrayList<String>();
					for (SearchItem item : result) {
						titles.add(item.title);
					}
					mLvSuggest.setAdapter(new SearchSuggestAdapter(mActivity, titles));
					mLvSuggest.setVisibility(titles.isEmpty() ? View.GONE : View.VISIBLE);
				}
			} else {
				mResults.clear();
				String first = null;
				// Items are grouped in server order, and the first item's type is shown. For
				// example, News a, Image b, News c gives News with two items and Image with one,
				// and News is shown.
				for (SearchItem item : result) {
					if (!mResults.containsKey(item.type)) {
						mResults.put(item.type, new ArrayList<SearchItem>());
					}
					mResults.get(item.type).add(item);
					first = first == null ? item.type : first;
				}
				// An empty answer keeps the shown type, which then displays the nothing-found
				// message.
				update(first == null ? mShownType : first);
			}
		}
	}
}
