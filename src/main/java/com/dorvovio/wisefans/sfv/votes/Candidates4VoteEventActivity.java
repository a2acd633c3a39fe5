/*
 * Lists the candidates of one vote event and returns the one tapped to the calling activity.
 * onCreate reads the event id from the intent extras and sets up the list, search box and spinner.
 * It then starts CandidateLoadTask, which fetches pages of 20 in the background and appends them
 * to mCandidateList on the UI thread. Scrolling to the end while idle loads the next page, and the
 * search watcher filters the loaded list by name after each edit and after each load. The mLoading
 * and mWannaReload flags, shared by the task and the listeners, decide whether a load may start
 * and whether it fetches the first page.
 */
package com.dorvovio.wisefans.sfv.votes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Candidates4VoteEventActivity extends Activity {
	/**
	 * The caller passes the event id under KEY_VOTE_ID, and the result intent carries the chosen
	 * Candidate under KEY_SELECTED_CANDIDATE.
	 */
	public static final String KEY_VOTE_ID = "vote_id";
	public static final String KEY_SELECTED_CANDIDATE = "selected_candidate";
	/**
	 * Empties the loaded candidates on destroy; mCandidateList is still null if no load ever
	 * finished.
	 */
	public void onDestroy() {
		super.onDestroy();
		  if (mCandidateList!=null){
			  mCandidateList.clear();
		  }
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_candidates_for_vote_event);
	
	    Bundle bd = this.getIntent().getExtras();
	    // Without extras the activity shows a toast and finishes with no result; with extras but
	    // no vote id key, getInt yields 0.
	    if (bd == null) {
	        Toast.makeText(this, "Vote id is null", Toast.LENGTH_SHORT).show();
	        finish();
	    } else {
	    	this.eventId = bd.getInt(KEY_VOTE_ID);
	    	initComponentView();
	    	// Marks the first load, so the task requests offset 0 and onPostExecute builds a fresh
	    	// adapter.
	    	mWannaReload = true;
	    	new CandidateLoadTask().execute();
	    }
	}
	
	private void initComponentView(){
		mListViewCandidate = (ListView)findViewById(R.id.listview_candidates);
		mListViewCandidate.setOnScrollListener(onCandidateScrollListener);
		mListViewCandidate.setOnItemClickListener(onCandidateClickListener);
		
		mEdtSearch = (EditText)findViewById(R.id.edt_search);
		mEdtSearch.addTextChangedListener(searchWatcher);
		
		mProLoading = (ProgressBar)findViewById(R.id.pro_loading); 
	}
	
	private void showSmallLoading(){
		if (mProLoading!=null){
			mProLoading.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideSmallLoading(){
		if (mProLoading!=null){
			mProLoading.setVisibility(View.GONE);
		}
	}
		
	/**
	 * With type 0, or before any adapter exists, builds a new adapter on objs; otherwise it hands
	 * objs and type to the existing adapter, which the next-page load does with type 1.
	 */
	private void setAdapter(List<Candidate> objs, int type){
		try {
			if (mAdapter!=null && type!=0){
				mAdapter.notifyListObjectChanged(objs,type);
			} else{
				mAdapter = new CandidateAdapter(this, objs);
				mListViewCandidate.setAdapter(mAdapter);
			}
		} catch (Exception e){}
	}
	
	private ListView mListViewCandidate;
	private EditText mEdtSearch;
	private ProgressBar mProLoading;
	/**
	 * All candidates loaded so far, unfiltered, and null until the first load finishes; its size
	 * is the offset of the next page.
	 */
	private List<Candidate> mCandidateList = null;
	private int eventId;
	private CandidateAdapter mAdapter;
	private boolean mWannaReload;
	/**
	 * True from onPreExecute to onPostExecute of a load, so scrolling cannot start a second load
	 * meanwhile.
	 */
	private boolean mLoading;
	
	OnItemClickListener onCandidateClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Returns the tapped candidate with RESULT_OK and closes; a null item is ignored.
			Candidate selectedCandidate = (Candidate) adapter.getItemAtPosition(position);
			if (selectedCandidate!=null){
				Intent i = new Intent();
				Bundle bd = new Bundle();
				bd.putSerializable(KEY_SELECTED_CANDIDATE, selectedCandidate);
				i.putExtras(bd);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}		
	};
	
	AbsListView.OnScrollListener onCandidateScrollListener = new OnScrollListener() {
		boolean endListReacher;
		{
			endListReacher = false;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	    	// Fetches the next page only when scrolling stops with the last row visible, and no
	    	// page is loading.
	    	if (scrollState == OnScrollListener.SCROLL_STATE_IDLE){
	    		if (endListReacher && !mLoading){
	    			mWannaReload = false; // user wanna load next page
	    			new CandidateLoadTask().execute();
	    		}
	    	}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row is visible: first 15, visible 5, total 20 gives 15 + 5 == 20.
			// An empty list gives 0 + 0 == 0, so it also counts as the end.
			endListReacher = (firstVisibleItem + visibleItemCount == totalItemCount);
		}		
	};
	
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Does nothing before the first load finishes.
			if (mCandidateList!=null){
				String keyword = mEdtSearch.getText().toString().trim().toLowerCase(Locale.ENGLISH);
				// An empty or blank query restores the full loaded list.
				if (keyword.equals("")){
					mAdapter.notifyListObjectChanged(mCandidateList, 0);
				} else{
					List<Candidate> matchedCandidates = new ArrayList<Candidate>();
					List<Candidate> originalCandidates = new ArrayList<Candidate>();
					for (Candidate obj:mCandidateList){
						// Case-insensitive substring match on the trimmed name, so the query "an"
						// matches "Anna".
						if (obj.candidateName.trim().toLowerCase(Locale.ENGLISH).contains(keyword)){
							matchedCandidates.add(obj);
						}
						originalCandidates.add(obj);
					}
					// Replaces mCandidateList with a same-order copy, so the full list stays
					// intact while only the matches are shown.
					mCandidateList = originalCandidates;				
					mAdapter.notifyListObjectChanged(matchedCandidates, 0);
				}
			}
		}
		
	};
	
	class CandidateLoadTask extends AsyncTask<Integer,Integer,List<Candidate>>{
		public CandidateLoadTask(){}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading = true;
			showSmallLoading();
		}
		
		@Override
		protected List<Candidate> doInBackground(Integer... params) {
			List<Candidate> objs = new ArrayList<Candidate>();
			// When offline, returns an empty list.
			if (!NetworkUtil.isConnected(Candidates4VoteEventActivity.this)){
				return objs;
			}
			try {
				if (mWannaReload){
					objs = Transporter.getInstance().getCandidate4VoteEvent(Candidates4VoteEventActivity.this,eventId, 20, 0);
				} else{
					// Pages hold 20; the next page starts at the count of candidates loaded, which a
					// search filter does not narrow.
					objs = Transporter.getInstance().getCandidate4VoteEvent(Candidates4VoteEventActivity.this,eventId,20,mCandidateList == null ? 0 : mCandidateList.size());
				}
			} catch (Exception e){
				
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Candidate> result) {
			super.onPostExecute(result);			
			hideSmallLoading();
			mLoading = false;
			if (mCandidateList==null){
				mCandidateList = new ArrayList<Candidate>();
			}
			// Every fetched page is appended here on the UI thread, so mCandidateList holds all
			// loaded candidates for the search filter.
			mCandidateList.addAll(result);
			// A next-page load hands only the new page to the adapter with type 1; the first load
			// builds a new adapter.
			if (mAdapter!=null && !mWannaReload){ 
				setAdapter(result,1);
			} else{
				setAdapter(result,0);
			}
			// A search typed meanwhile applies to the new rows too.
			searchWatcher.afterTextChanged(mEdtSearch.getText());
		}
		
	}
}
