/*
 * Shows the fans cheering screen. onCreateView sends a logged-out user home. Otherwise it wires
 * the tab buttons, the send box and the header's refresh button, fills the list from the local
 * cache and starts a CheeringTask. CheeringTask sends a cheer if it has one, then fetches up to 50
 * cheers, filtered to the current user for Just me. It saves them to the cache under that same
 * user key and replaces the list on the UI thread. Subclasses only set mType, mJustMe and mHasBox
 * in their constructors, which run before onCreateView reads them.
 */
package com.dorvovio.wisefans.sfv.view.fanscheering;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.MenuScreensClient;
import com.dorvovio.wisefans.sfv.model.vo.FansCheering;
import com.dorvovio.wisefans.sfv.players.BaseFragment;

import java.util.List;

/**
 * Fans cheering (logged in): the tabs Just me and All, which HomeActivity's listeners switch to,
 * the box to send a cheer, and everybody's cheers, the cached ones first, then the server's.
 * JustMeFragment and AllFragment are the same screen with their own type, cheers and box.
 */
public class FansCheeringFragmentHolder extends BaseFragment {
	/**
	 * Drives the header bar and decides which tab button is disabled.
	 */
	protected int mType = HomeActivity.TYPE_FANSCHEERING;
	protected boolean mJustMe;
	protected boolean mHasBox = true;
	private ArrayAdapter<FansCheering> mAdapter;
	private EditText mEdtCheer;

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(mType, getString(R.string.menu_fanscheering), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final HomeActivity home = (HomeActivity) getActivity();
		if (!WFAccountProxy.getInstance().isLoggedIn()) {
			// Logged out while away (Settings, My accounts): home, as the side menu's log-out does.
			container.post(new Runnable() {
				@Override
				public void run() {
					home.onItemMenuClickListener(HomeActivity.TYPE_HOME, false);
				}
			});
			// With no view, mAdapter and mEdtCheer stay null and no task is started.
			return null;
		}
		// These buttons belong to the activity, not to this fragment's view. Each cheering
		// fragment that creates its view replaces the refresh listener with its own.
		home.findViewById(R.id.btn_lively_setting).setVisibility(View.GONE);
		home.findViewById(R.id.btn_lively_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null message means a reload only.
				new CheeringTask(null).execute();
			}
		});
		View root = inflater.inflate(R.layout.fragment_fans_cheering, container, false);
		// The base type TYPE_FANSCHEERING matches neither button, so on the base screen both tabs
		// stay enabled.
		tab(root.findViewById(R.id.btn_just_me), HomeActivity.TYPE_FANSCHEERING_JUSTME, home.onBtnFansCheeringJustMeClickListener);
		tab(root.findViewById(R.id.btn_all), HomeActivity.TYPE_FANSCHEERING_ALL, home.onBtnFansCheeringAllClickListener);
		root.findViewById(R.id.layout_cheer_box).setVisibility(mHasBox ? View.VISIBLE : View.GONE);
		mEdtCheer = (EditText) root.findViewById(R.id.edt_cheer);
		root.findViewById(R.id.btn_cheer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a blank entry does nothing. The box is cleared only
				// after the send succeeds.
				String message = mEdtCheer.getText().toString().trim();
				if (message.length() > 0) {
					new CheeringTask(message).execute();
				}
			}
		});
		// simple_list_item_2 has two text views. getView fills both itself instead of relying on
		// the default, which would put only the item's toString into text1.
		mAdapter = new ArrayAdapter<FansCheering>(mActivity, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				FansCheering c = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(c.message);
				((TextView) v.findViewById(android.R.id.text2)).setText(c.username + " · " + c.createdTime);
				return v;
			}
		};
		((ListView) root.findViewById(R.id.lv_cheering)).setAdapter(mAdapter);
		// Cached cheers for the same user key appear at once, and the server result replaces them
		// when it arrives.
		show(DBHelper.getInstance().getFansCheeringTable().getCheerings(username()));
		new CheeringTask(null).execute();
		return root;
	}

	private void tab(View button, int type, OnClickListener switcher) {
		// The tab for the current type is disabled, so it cannot be picked again.
		button.setEnabled(type != mType);
		button.setOnClickListener(switcher);
	}

	/** Whose cheers are shown: null for everybody's. */
	private String username() {
		return mJustMe ? WFAccountProxy.getInstance().getCurrentUser().username : null;
	}

	private void show(List<FansCheering> cheers) {
		mAdapter.clear();
		for (FansCheering c : cheers) {
			mAdapter.add(c);
		}
	}

	/** Sends message when not null, then loads the cheers shown and caches them. */
	private class CheeringTask extends AsyncTask<Void, Void, List<FansCheering>> {
		private final String message;
		/**
		 * Captured when the task is created on the UI thread, so the request filter and the cache
		 * key always agree.
		 */
		private final String user = username();

		CheeringTask(String message) {
			this.message = message;
		}

		@Override
		protected List<FansCheering> doInBackground(Void... params) {
			try {
				WFAccountProxy account = WFAccountProxy.getInstance();
				// form stays null when there is nothing to send. When sending, it carries the
				// token, username and message, each passed through enc.
				String form = message == null ? null : "token=" + MenuScreensClient.enc(account.getWFAccessToken())
						+ "&username=" + MenuScreensClient.enc(account.getCurrentUser().username)
						+ "&message=" + MenuScreensClient.enc(message);
				// The path is "/cheers?limit=50", with "&user=" and the encoded user added only
				// for Just me.
				List<FansCheering> cheers = MenuScreensClient.getList("/cheers?limit=50"
						+ (user == null ? "" : "&user=" + MenuScreensClient.enc(user)), form, "cheers", FansCheering.class);
				// Saved under the same key that onCreateView reads with getCheerings(username()),
				// so the next opening shows this result first.
				DBHelper.getInstance().getFansCheeringTable().saveCheerings(cheers, user);
				return cheers;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<FansCheering> cheers) {
			if (cheers != null) {
				show(cheers);
				if (message != null) {
					mEdtCheer.setText("");
				}
			} else if (getActivity() != null) {
				showToastMassage(R.string.cannot_getdata);
			}
		}
	}
}
