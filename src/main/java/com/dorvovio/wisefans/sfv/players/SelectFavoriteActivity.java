/*
 * Shows a grid of players to tick or untick as favorites, and on Done sends the changes, returning
 * RESULT_OK only when the proxy reports success. setupViews starts GetPlayerData, whose result
 * fills values, and display then builds or refills the FavoriteAdapter. Each tap in the grid flips
 * a player's is_favorite and calls onChange, which records that player in listChange. reset walks
 * listChange and sends each player to addFavorite or removeFavorite on the proxy, with the pairing
 * set by its boolean argument. Back, no network, no changes or a failed update all finish with
 * RESULT_CANCELED.
 */
package com.dorvovio.wisefans.sfv.players;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.model.PlayerProxy;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.players.view.FavoriteAdapter;
import com.dorvovio.wisefans.sfv.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * select, save favorite list player
 * 
 */
public class SelectFavoriteActivity extends ActivityBase implements View.OnClickListener, FavoriteListener  {
	/**
	 * Players toggled in this session, at most one entry per id; they are the same objects shown
	 * in the grid, so their is_favorite holds the latest state.
	 */
	private ArrayList<PlayerVO> listChange;
	private RelativeLayout rlDone;
	private RelativeLayout rlBack;
	private TextView title;
	private FavoriteAdapter adapter;
	private PlayerProxy proxy;
	private GridView mGridView;

	/**
	 * Backing list handed to the adapter; cleared and refilled in place when data arrives again.
	 */
	private ArrayList<PlayerVO> values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_favorite_list);
		this.proxy = new PlayerProxy(this);
		setupViews();
	}

	public void setupViews() {
		addHeaderDetail();
		mGridView = (GridView) findViewById(R.id.grid_player);
		rlBack = (RelativeLayout) findViewById(R.id.btn_back);
		rlDone = (RelativeLayout) findViewById(R.id.btn_done);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(getString(R.string.choose_players));
		rlDone.setVisibility(View.VISIBLE);

		rlBack.setOnClickListener(this);
		rlDone.setOnClickListener(this);

		// Loading runs off the UI thread; the grid stays empty until onPostExecute supplies
		// players.
		new GetPlayerData().execute();
	}

	class GetPlayerData extends AsyncTask<Void, Void, Vector<PlayerVO>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Vector<PlayerVO> doInBackground(Void... params) {
			// A non-empty list from the proxy is returned as is, skipping the status filter and
			// sorting below.
			Vector<PlayerVO> tmp = PlayerProxy.getPlayerList();
			if (tmp == null || tmp.size() == 0) {
				if (tmp == null) {
					tmp = new Vector<PlayerVO>();
				}
				// Fallback order is the proxy list, then the local player table, then the CDN data
				// when the table gives null or nothing.
				Vector<PlayerVO> tmpDb = DBHelper.getInstance().getPlayerTable().getAllPlayers();
				if (tmpDb == null || tmpDb.size() == 0) {
					tmpDb = Transporter.getInstance().getPlayerCDNData();
				}
				if (tmpDb != null) {
					for (PlayerVO vo : tmpDb) {
						// Only players whose status is "actived" are offered; all others from the
						// table or CDN are dropped.
						if (vo.status.equals("actived")) {
							tmp.add(vo);
						}
					}
					sortPlayer(tmp);
				}
			}

			return tmp;
		}

		@Override
		protected void onPostExecute(Vector<PlayerVO> result) {
			// A null or empty result leaves values and the grid untouched.
			if (result != null && result.size() > 0) {
				if (values == null) {
					values = new ArrayList<PlayerVO>();
				} else {
					values.clear();
				}

				values.addAll(result);

				display();
			}
			super.onPostExecute(result);
		}

	}

	public void display() {
		// The first call creates the adapter around values; later calls hand the same list to
		// refill.
		if (adapter == null) {
			adapter = new FavoriteAdapter(this, values, this);
			mGridView.setAdapter(adapter);
		} else {
			adapter.refill(values);
		}
	}

	private static void sortPlayer(Vector<PlayerVO> values) {
		if (values != null) {

			Comparator<PlayerVO> comparator = new Comparator<PlayerVO>() {
				public int compare(PlayerVO left, PlayerVO right) {
					// Three-way comparison instead of subtraction, so large sorder gaps cannot
					// overflow; for sorder 3 against 1 it returns 1, putting the player with 1
					// first.
					return left.sorder > right.sorder ? 1 : (left.sorder < right.sorder ? -1 : 0);
				}
			};
			Collections.sort(values, comparator);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// With true, changed players whose flag is now 0 go to addFavorite and those at 1 go
			// to removeFavorite, before leaving without a result.
			reset(true);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_done:
			if (Utils.checkNetworkAvailable(this)) {
				showProgressDialog(getString(R.string.please_wait));
				// With false the pairing is the opposite of reset(true), and it runs before the
				// server update starts.
				reset(false);
				if (listChange != null && listChange.size() > 0) {
					// Sent only when something was toggled; on failure reset(true) runs before the
					// dialog closes and the activity finishes.
					proxy.updateFavoriteChange(true, new UpdateListener() {
						@Override
						public void onComplete() {
							closeProgressDialog();
							Toast.makeText(SelectFavoriteActivity.this, getString(R.string.change_status_push_Settings_success), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onfail() {
							reset(true);
							closeProgressDialog();
							Toast.makeText(SelectFavoriteActivity.this, getString(R.string.change_status_push_Settings_failed), Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				} else {
					// With no toggles reset makes no calls, so this only closes the dialog and
					// cancels.
					reset(true);
					closeProgressDialog();
					setResult(RESULT_CANCELED);
					finish();
				}
			} else {
				reset(true);
				showToastMassage(getString(R.string.msg_no_network));
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	public interface UpdateListener  {
		public  void onComplete();
		public  void onfail();
	}

	/**
	 * Walks listChange once; a null or empty list means no proxy calls.
	 */
	public void reset(boolean type) {
		if (listChange != null && listChange.size() > 0) {
			for (PlayerVO item : listChange) {
				if (type) {
					if (item.is_favorite == 0) {
						proxy.addFavorite(item);
					} else {
						proxy.removeFavorite(item, false);
					}
				} else {
					if (item.is_favorite == 0) {
						proxy.removeFavorite(item, true);
					} else {
						proxy.addFavorite(item);
					}
				}
			}
		}
	}

	@Override
	public void onChange(PlayerVO player) {
		if (listChange != null) {
			PlayerVO vo;
			for (Iterator<PlayerVO> iterator = listChange.iterator(); iterator.hasNext();) {
				vo = iterator.next();
				// Matched by id, so a player toggled on and then off keeps a single entry whose
				// is_favorite is 0.
				if(vo.id.equals(player.id)){
					vo.is_favorite = player.is_favorite;
					return ;	
				}
			}
			listChange.add(player);
		} else {
			listChange = new ArrayList<PlayerVO>();
			listChange.add(player);
		}
	}
}
