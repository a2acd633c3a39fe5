/*
 * Shows the top votes of the event passed in the launching intent under "currentevent". onCreate
 * reads that event, wires the views and starts one server load if the network is available. A
 * progress bar stays visible while the load runs. A non-empty result goes into an adapter that is
 * created the first time and reused after that. The back control finishes the activity.
 */
package com.dorvovio.wisefans.sfv.votes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.ActivityBase;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.votes.model.Event;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;
import com.dorvovio.wisefans.sfv.votes.widget.AdapterResultsVotesCandidate;

import java.util.ArrayList;

public class VotesResultsActivity extends ActivityBase implements View.OnClickListener{
    private RelativeLayout rlBack;
    private ListView mListViewVoteCandidate;
    /**
     * Read from the intent in onCreate; the background load uses its event id, so the activity
     * must be started with this extra.
     */
    private Event mCurrentEvent;
    private AdapterResultsVotesCandidate mAdapterListVotedCandidate;
    private boolean isLoading = false;
    private ProgressBar mProgressBar;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.votes_results_layout);
        mCurrentEvent = (Event) getIntent().getSerializableExtra(
                "currentevent");
        setupViews();
        loadTopVotesFromServer();
    }
    public void setupViews(){

        mListViewVoteCandidate = (ListView) findViewById(R.id.lv_votes_result);
        mProgressBar= (ProgressBar) findViewById(R.id.pro_loading);

        rlBack= (RelativeLayout) findViewById(R.id.btn_back);
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back control is handled; clicks from other views do nothing.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;

        }
    }

    /**
     * Runs once from onCreate; when offline, a toast appears and no load is retried.
     */
    public void loadTopVotesFromServer() {
        if (Utils.checkNetworkAvailable(VotesResultsActivity.this)) {
            new LoadTopVotesFormServer().execute();
        } else if (mListViewVoteCandidate != null) {
            Toast.makeText(VotesResultsActivity.this,
                    getString(R.string.msg_no_network), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The bar becomes visible only after setupViews has found the list view; hideLoadingControl
     * hides it without that check.
     */
    private void showLoadingControl() {
        isLoading = true;
        if (mListViewVoteCandidate != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingControl() {
        isLoading = false;
        mProgressBar.setVisibility(View.GONE);

    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }
    class LoadTopVotesFormServer extends
            AsyncTask<Void, Void, ArrayList<VotedCandidate>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected ArrayList<VotedCandidate> doInBackground(Void... arg0) {
            // Runs on the background thread and returns the server's list as is; onPostExecute
            // decides whether it is shown.
            return Transporter.getInstance()
                    .getTopVotes(mCurrentEvent.getEventId());

        }

        @Override
        protected void onPostExecute(ArrayList<VotedCandidate> results) {
            super.onPostExecute(results);
            hideLoadingControl();
            // A null or empty result leaves the list as it was, which on the first load means no
            // rows.
            if (results != null && results.size() > 0) {
                if (mAdapterListVotedCandidate == null) {
                    mAdapterListVotedCandidate = new AdapterResultsVotesCandidate(
                            VotesResultsActivity.this, results);
                    mListViewVoteCandidate
                            .setAdapter(mAdapterListVotedCandidate);
                } else {
                    mAdapterListVotedCandidate.setData(results);
                    // After new data is set, the list is told its old data is invalid so it
                    // redraws all rows.
                    mAdapterListVotedCandidate.notifyDataSetInvalidated();
                }

            }
        }
    }

}
