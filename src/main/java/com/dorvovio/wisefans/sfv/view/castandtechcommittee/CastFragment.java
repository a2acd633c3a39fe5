/*
 * Shows one category of cast members in a cover-flow carousel. Data is loaded first from the local
 * database, or from a bundled JSON asset when the table has no rows for that category, and then
 * refreshed from the server if the network is available. The category comes from the arguments set
 * by newInstance. The database task's onPostExecute starts the server task, which replaces that
 * category's rows and refills mData, reusing the adapter if the first load created one. The
 * selected item's name is shown under the carousel, and clicking the centered item opens a detail
 * screen; when neither load yields items, an error view offers a tap-to-retry server load.
 */
package com.dorvovio.wisefans.sfv.view.castandtechcommittee;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.CastDetailActivity;
import com.dorvovio.wisefans.sfv.common.Constants;
import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.Cast;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.view.carousel.CoverFlow;
import com.dorvovio.wisefans.sfv.view.carousel.CoverFlowAdapterEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastFragment extends BaseFragment {

	private CoverFlow mCoverFlow;
	public final static int MODE_LOCAL = 0;
	public final static int MODE_SERVER = 1;
	/**
	 * Codes passed to showErrorView to choose between the no-network and no-data messages.
	 */
	private final int ERROR_NO_NETWORK = 0;
	private final int ERROR_NO_DATA = 1;
	
	private CoverFlowAdapterEx mAdapter;
	/**
	 * Backs the carousel adapter; both load tasks clear and refill this same list rather than
	 * replacing it.
	 */
	private List<Cast> mData = new ArrayList<Cast>();
	private TextView mTxtSelectedItemFull;
	private Activity mActivity;
	private String category;
	
	/**
	 * Creates a new instance of CastFragment class for the given category.
	 */
	public static CastFragment newInstance(String category){
		CastFragment fragment = new CastFragment();
		Bundle args = new Bundle();
		args.putString("category", category);
		fragment.setArguments(args);
		return fragment;
	}
	
	public CastFragment newInstance(){
		return new CastFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the category is set before the load tasks read it;
		// it stays null when no arguments were given.
		category = getArguments() != null ? getArguments().getString("category") : null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the background tasks and the error view, which all work through the activity.
		mActivity = activity;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cast, container,false);
		
		//Hide lively button if it is showing
		Button btnLively = (Button)mActivity.findViewById(R.id.btn_lively_setting);
		// The button belongs to the activity's layout, not this fragment's view.
		btnLively.setVisibility(View.GONE);
		
		mTxtSelectedItemFull = (TextView) view.findViewById(R.id.txt_selected_item_full);

		mCoverFlow = (CoverFlow) view.findViewById(R.id.myCoverFlow);
		
		mCoverFlow.setSelection(0);
		// Disable reflection
		mCoverFlow.setReflectionEnabled(false);

		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// Clears the name while the list is empty; otherwise the carousel position indexes
				// directly into mData.
				if(mData.size() == 0)
					mTxtSelectedItemFull.setText("");
				else
					mTxtSelectedItemFull.setText(mData.get(position).castName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int pos, long id) {
				// Only a click on the currently selected (centered) item opens details; clicks on
				// other items are ignored here.
				if(mData.size() == 0 || (pos != mCoverFlow.getSelectedItemPosition()) )
					return;
				
				Bundle bundle = new Bundle();
				bundle.putString(Constants.BUNDLE_DETAIL_URL_KEY, mData.get(pos).castDetailUrl);
				bundle.putString(Constants.BUNDLE_TITLE_KEY, mData.get(pos).castName);
				bundle.putInt(Constants.BUNDLE_DETAIL_ID_KEY, mData.get(pos).castId);
				Intent intent = new Intent(mActivity, CastDetailActivity.class);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}
		});
		
		// Starts the load chain: database or asset first, then the server.
		new CastLoadFromDatabaseTask().execute();
		
		return view;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mAdapter != null) {
			mAdapter.onConfigurationChanged(mActivity);
		}
	}
	
	/**
	 * pos must be a valid index into mData when the list is not empty.
	 */
	private void updateNameAndPosition(int pos){
		if (mData != null && mData.size() > 0) {
			mTxtSelectedItemFull.setText(mData.get(pos).castName);
		}
		else{
			mTxtSelectedItemFull.setText("");
		}
	}
	
	class CastLoadFromDatabaseTask extends AsyncTask<Integer, Integer, List<Cast>>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showRefreshLoading();
		}

		@Override
		protected List<Cast> doInBackground(Integer... params) {
			List<Cast> objs = new ArrayList<Cast>();
			try{
				DBHelper dbHelper = DBHelper.getInstance();
				// Reads the rows stored for this category; an empty or null result sends control
				// into the asset fallback below.
				objs = dbHelper.getCastTable().getAllCast(category);
				
				// Fall back to the bundled asset data when the database is empty
				if (objs == null || objs.size() == 0){
					String lang = Utils.getLanguageforRequest();
					// The asset path depends on the request language, in the form
					// bio/<lang>/bio_data.json.
					String url="bio/" + lang + "/bio_data.json";
					InputStream is = mActivity.getAssets().open(url);
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String jsonCategory = new String(buffer);
					
					// Sorted using Cast's natural ordering before being shown.
					objs = Transporter.getInstance().parseCastJson(mActivity, jsonCategory, 0, category);
					if (objs != null){
						Collections.sort(objs);
					}
				}
			}catch(Exception e){
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			// An empty result leaves any items already shown untouched.
			if (result != null && result.size() > 0) {
				if (mData == null) {
					mData = new ArrayList<Cast>();
				}else{
					mData.clear();
				}
				mData.addAll(result);
				
				// Starts the carousel in the middle; for example, with 7 items, 7/2 selects index
				// 3.
				mCoverFlow.setSelection(mData.size()/2);
				if (mActivity != null) {
					mAdapter = new CoverFlowAdapterEx(mActivity, mData);
					mCoverFlow.setAdapter(mAdapter);
				}
			}

			// The server refresh runs after every local load, whatever that load returned.
			if (Utils.checkNetworkAvailable(mActivity)) {
				new CastLoadFromServerTask().execute();
			}
		}
	}
	
	class CastLoadFromServerTask extends AsyncTask<Integer, Integer, List<Cast> > {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Cast>  doInBackground(Integer... params) {
			List<Cast> objs = new ArrayList<Cast>();
			// With no connection, an empty list is returned, which leads onPostExecute to the
			// error branch.
			if (!NetworkUtil.isConnected(mActivity)) {
				WebServiceConfig.setCastDataReturn(mActivity, false);
				return objs;
			}else{
				try{
					WebServiceConfig.setCastDataReturn(mActivity, false);
					objs = Transporter.getInstance().getCastData(mActivity, category);

					// The category's stored rows are replaced only when the server returned items,
					// and they are written before sorting, so the database keeps the server's
					// order.
					if (objs.size() > 0) {
						DBHelper dbHelper = DBHelper.getInstance();
						dbHelper.getCastTable().deleteByCategory(category);
						dbHelper.getCastTable().addCastList(objs);
						Collections.sort(objs);
					}
				}catch(Exception e){
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			// The error view is hidden first and shown again below only if no items are available.
			hideErrorView();
			if (result != null && result.size() > 0) {
				if (mData == null) {
					mData = new ArrayList<Cast>();
				}else{
					mData.clear();
				}
				mData.addAll(result);
				
				if(mAdapter != null){
					// With an existing adapter, the refilled list is handed over as a replacement
					// and the name is shown for index 0.
					mAdapter.notifyListObjectChanged(mData, Constants.TYPE_LIST_REPLACED);
					updateNameAndPosition(0);
				} else {
					mCoverFlow.setSelection(mData.size()/2);
					mAdapter = new CoverFlowAdapterEx(mActivity, mData);
					mCoverFlow.setAdapter( mAdapter );
					updateNameAndPosition(0);
				}
				
			}else{
				//No data
				if(mData == null || mData.size() == 0){
					if(NetworkUtil.isConnected(mActivity)){
						// Show refresh error
						showErrorView(ERROR_NO_DATA);
					}else{
						showErrorView(ERROR_NO_NETWORK);
					}
				}
			}
		}
	
	}
	
	private void showErrorView(int type){
		try {
			LinearLayout mLayoutError = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if(mLayoutError != null){
				mLayoutError.setVisibility(View.VISIBLE);
				final TextView errorText = (TextView) mLayoutError.findViewById(R.id.txt_error);
				// Tapping the error text shows a loading message and runs the server load again,
				// which may hide or re-show this view.
				errorText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						errorText.setText(mActivity.getString(R.string.msg_loading));
						new CastLoadFromServerTask().execute();
					}
				});
				// ERROR_NO_NETWORK selects the no-network message; any other code selects the
				// no-data message.
				if (type == ERROR_NO_NETWORK)
					errorText.setText(mActivity.getString(R.string.no_network_tap_to_refresh));
				else
					errorText.setText(mActivity.getString(R.string.no_data_tap_to_refresh));
			}
		} catch (Exception e) {
		}
	}
	
	private void hideErrorView(){
		try{
			// The error layout is looked up in the activity; if it is absent nothing changes.
			LinearLayout mLayoutError = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if(mLayoutError != null)
				mLayoutError.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	
	private void showRefreshLoading(){
		Utils.showLoadingControl(mActivity);
	}
	
	private void hideRefreshLoading(){
		Utils.hideLoadingControl(mActivity, CastFragment.class.getSimpleName());
	}
}
