/*
 * Shows the stored voting events in a spinner and, for the selected event, a list with one slot
 * per vote the user may cast, filled from locally stored votes. Users can add or remove votes and
 * open the results screen. Loading runs as a chain of AsyncTasks. Each view creation starts
 * LoadEventFromDB, which starts LoadEventFromServer. Each spinner selection sets mCurrentEvent and
 * starts LoadVotedListFromDB, which starts LoadVotedListFormServer. The create and remove tasks
 * call Transporter first, then the database, and rebuild the slots through updateVotedListFromDb.
 * The shared isLoading flag gates the results button and restores the loading control in onStart.
 */
package com.dorvovio.wisefans.sfv.votes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.app.HomeActivity;
import com.dorvovio.wisefans.sfv.model.db.DBHelper;
import com.dorvovio.wisefans.sfv.model.task.Transporter;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.votes.model.Event;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;
import com.dorvovio.wisefans.sfv.votes.widget.AdapterListVotedCandidate;
import com.dorvovio.wisefans.sfv.votes.widget.AdapterSpinner;
import com.dorvovio.wisefans.widget.ExpandableListView;

import java.util.ArrayList;

public class VotesFragment extends BaseFragment {
    /**
     * Request code matched in onActivityResult; only a result with this code and RESULT_OK is read
     * as a chosen candidate.
     */
    public static final int REQUEST_CANDIDATE = 12;
    private Spinner mSpinnerEvent;
    private ExpandableListView mListViewVoteCandidate;
    private ViewGroup mRootLayout;
    private AdapterListVotedCandidate mAdapterListVotedCandidate;
    private AdapterSpinner mAdapterSpinner;
    private ArrayList<Event> mListEvent;
    /**
     * Set by showLoadingControl and cleared by hideLoadingControl; while true the results button
     * only shows a toast, and onStart shows the loading control again.
     */
    private boolean isLoading = false;
    /**
     * Set only by a spinner selection; every voted-list task and updateVotedListFromDb read its
     * event id, so they need a selection to have happened first.
     */
    private Event mCurrentEvent;
    /**
     * True from onDestroy until the next onStart; while true, showLoadingControl updates the flag
     * but does not show the control.
     */
    private boolean isDestroy = false;
    private TextView mTvStartDate;
    private TextView mTvExpiredDate;
    private Button btnVotesResults;
    private TextView mTvMaximumVotes;
    private ProgressDialog mLoadingDialog;
    private TextView mTvDes;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field and outlives view recreation: it is inflated and wired
        // only once, and on later calls it is detached from its old parent, because a view can
        // have only one parent when it is returned again.
        if (mRootLayout == null) {
            mActivity = (HomeActivity) getActivity();
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.votes, container, false);
            mSpinnerEvent = (Spinner) mRootLayout.findViewById(R.id.spinner_events);
            mListViewVoteCandidate = (ExpandableListView) mRootLayout.findViewById(R.id.lv_votes_player);
            mTvStartDate = (TextView) mRootLayout.findViewById(R.id.tv_start_date_votes_content);
            mTvExpiredDate = (TextView) mRootLayout.findViewById(R.id.tv_expired_date_votes_content);
            btnVotesResults = (Button) mRootLayout.findViewById(R.id.btn_vote_result);
            mTvMaximumVotes = (TextView) mRootLayout.findViewById(R.id.tv_maximum_date_votes_content);
            mTvDes=(TextView)mRootLayout.findViewById(R.id.vote_des);

            // Empty view shown while the slot adapter has no rows; 12sp becomes pixels through the
            // display metrics, e.g. 24 px when the scaled density is 2.0.
            TextView tv = new TextView(mActivity);
            int pxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mActivity.getResources().getDisplayMetrics());
            tv.setPadding(0, pxPadding, 0, 0);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setText(mActivity.getString(R.string.no_item));
            tv.setTextColor(mActivity.getResources().getColor(R.color.black));
            mListViewVoteCandidate.setEmptyView(tv);

            btnVotesResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // No results screen opens while any load is running; otherwise the selected
                    // event goes under the key "currentevent", the same key VotesResultsActivity
                    // reads.
                    if (isLoading) {
                        Toast.makeText(mActivity,
                                getString(R.string.vote_is_loading),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(mActivity,
                                VotesResultsActivity.class);
                        i.putExtra("currentevent", mCurrentEvent);
                        startActivity(i);
                    }
                }
            });
            // Built on mListEvent; both event-loading tasks later replace its contents with
            // setData.
            mAdapterSpinner = new AdapterSpinner(getActivity()
                    .getApplicationContext(), R.layout.event_name_layout,
                    mListEvent);
            mSpinnerEvent.setAdapter(mAdapterSpinner);
            mSpinnerEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // A selection drives the whole event view: it stores the event, fills the
                    // date, maximum and description texts, and then starts the database load,
                    // which in turn starts the server load.
                    mCurrentEvent = mAdapterSpinner.getData().get(position);
                    mTvStartDate.setText(Utils.getDateTimeEvent(
                            mActivity.getApplicationContext(),
                            mCurrentEvent.getStartDate()));
                    mTvExpiredDate.setText(Utils.getDateTimeEvent(
                            mActivity.getApplicationContext(),
                            mCurrentEvent.getEndDate()));
                    // The maximum is passed to setText as returned; updateVotedListFromDb parses
                    // this same value with Integer.valueOf to size the slot list.
                    mTvMaximumVotes.setText(mCurrentEvent.getMaxVotePerUser());
                    mTvDes.setText(mCurrentEvent.getDescription());
                    new LoadVotedListFromDB().execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
            // Stays hidden until either event task gets at least one event.
            mRootLayout.setVisibility(View.GONE);
        } else if (mRootLayout.getParent() != null) {
            ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }
        // Runs on every call, including reuse of the kept root view, so the events are reloaded
        // each time the view is returned.
        new LoadEventFromDB().execute();
        return mRootLayout;
    }

    /**
     * Called only at the end of LoadVotedListFromDB; when offline, no server load starts and the
     * slots keep what the database gave.
     */
    public void loadVotedListFromServer() {
        if (Utils.checkNetworkAvailable(mActivity.getApplicationContext())) {
            new LoadVotedListFormServer().execute();
        } else if (mListViewVoteCandidate != null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.msg_no_network),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called at the end of LoadEventFromDB; when offline, the spinner keeps the cached events.
     */
    public void loadEventFromServer() {
        if (Utils.checkNetworkAvailable(mActivity.getApplicationContext())) {
            new LoadEventFromServer().execute();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.msg_no_network),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flag is set even when the control is not shown, so onStart can show it later.
     */
    private void showLoadingControl() {
        isLoading = true;

        if (mListViewVoteCandidate != null&& !isDestroy) {
            Utils.showLoadingControl(mActivity);
        }
    }

    /**
     * Always clears the flag; the class's simple name is passed to Utils.hideLoadingControl as a
     * tag.
     */
    private void hideLoadingControl() {
        isLoading = false;
        Utils.hideLoadingControl(mActivity,VotesFragment.class.getSimpleName());

    }

    /**
     * Works only once updateVotedListFromDb has created the adapter; before that there is nothing
     * to clear.
     */
    private void clearVotedList() {
        if (mAdapterListVotedCandidate != null && mListViewVoteCandidate != null) {
            mAdapterListVotedCandidate.setData(null);
            mAdapterListVotedCandidate.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is reset first so that showLoadingControl can show the control again for a load
        // that is still running.
        isDestroy = false;
        ((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_VOTES,getString(R.string.menu_votes), -1);
        if (isLoading) {
            showLoadingControl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // The control is hidden, but isLoading stays true until the running task calls
        // hideLoadingControl.
        if (isLoading) {
            Utils.hideLoadingControl(mActivity,VotesFragment.class.getSimpleName());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent extra is read only when both checks pass; the candidate then needs
        // confirmation in a dialog before any request is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CANDIDATE) {
            Candidate candidate = (Candidate) data .getSerializableExtra(Candidates4VoteEventActivity.KEY_SELECTED_CANDIDATE);
            showConfirmCreateVoteDialog(candidate);
        }
    }
    /**
     * Reads the adapter's data, so updateVotedListFromDb must have run first. A candidate already
     * in any slot is refused by comparing its id in string form; otherwise a create task starts if
     * the network is up.
     */
    private void requestVoteCandidate(final Candidate candidate) {
        for (VotedCandidate item : mAdapterListVotedCandidate.getData()) {
            if (String.valueOf(candidate.candidateId).equals(item.getCandidateId())) {
                Toast.makeText(mActivity, mActivity.getString(R.string.vote_existed), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (Utils.checkNetworkAvailable(mActivity)) {
            new CreateVoteTask().execute(candidate);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.msg_no_network),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds one empty slot per allowed vote, then puts each stored vote at index rank − 1. For
     * example, a maximum of "3" and stored ranks "1" and "3" give [vote1, empty, vote3]. Each rank
     * must lie from 1 to the maximum, or list.set throws IndexOutOfBoundsException. The first call
     * creates the adapter; later calls pass it the new event id and slots.
     */
    private void updateVotedListFromDb() {
        ArrayList<VotedCandidate> votedList = (ArrayList<VotedCandidate>) DBHelper.getInstance().getVotedCandidateTable().getItemsByEventId(mCurrentEvent.getEventId());
        ArrayList<VotedCandidate> list = new ArrayList<VotedCandidate>();
        // The maximum is parsed again on each pass; a non-numeric value throws
        // NumberFormatException.
        for (int i = 0; i < Integer.valueOf(mCurrentEvent.getMaxVotePerUser()); i++) {
            VotedCandidate item = new VotedCandidate();

            list.add(item);
        }
        if (votedList != null && votedList.size() > 0) {
            for (VotedCandidate votedCandidate : votedList) {
                int rank = Integer.valueOf(votedCandidate.getVoteRank());
                list.set(rank - 1, votedCandidate);
            }

        }
        if (mAdapterListVotedCandidate == null) {
            mAdapterListVotedCandidate = new AdapterListVotedCandidate(this,
                    list, mCurrentEvent.getEventId());
            mListViewVoteCandidate.setAdapter(mAdapterListVotedCandidate);
        } else {
            mAdapterListVotedCandidate.setEventId(mCurrentEvent.getEventId());
            mAdapterListVotedCandidate.setData(list);
        }
    }

    /**
     * The dialog cannot be cancelled with back or outside taps; only Yes goes on to
     * requestVoteCandidate, after which the dialog is dismissed.
     */
    private void showConfirmCreateVoteDialog(final Candidate candidate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirm_create_vote))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestVoteCandidate(candidate);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Works like the create dialog, but OK leads to requestRemoveVotedCandidate, which checks the
     * network before a remove task starts.
     */
    public void showConfirmRemoveVoteDialog(final VotedCandidate votedCandidate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirm_remove_vote))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestRemoveVotedCandidate(votedCandidate);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends a vote for the candidate at the clicked slot; the database is written only when the
     * server returns a vote.
     */
    class CreateVoteTask extends AsyncTask< Candidate, Void, VotedCandidate> {
        private Candidate candidate;
        private String candidateId;
        private String rank;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(getString(R.string.processing_data));
        }

        @Override
        protected VotedCandidate doInBackground( Candidate... params) {
            candidate = params[0];
            candidateId = String.valueOf(candidate.candidateId);
            // The slot index becomes a 1-based rank: position 0 gives "1", the inverse of the rank
            // − 1 index in updateVotedListFromDb.
            rank = String.valueOf(mAdapterListVotedCandidate .getCurrentClickPosition() + 1);
            VotedCandidate result = Transporter.getInstance().createVote(
                    mCurrentEvent.getEventId(), candidateId, rank);
            // The server result is given the candidate's event id, name, position and image before
            // it is stored, so the stored row has what a slot shows.
            if (result != null) {
                result.setEventId(candidate.eventId);
                result.setName(candidate.candidateName);
                result.setPosition(candidate.candidatePosition);
                result.setImageUrl(candidate.imageUrl);
                DBHelper.getInstance().getVotedCandidateTable()
                        .addOrUpdateCreateVote(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(VotedCandidate result) {
            super.onPostExecute(result);
            // The progress dialog is closed in both outcomes; on success the slots are rebuilt
            // from the database, which now holds the new vote.
            hideDialog();
            if (result != null) {
                updateVotedListFromDb();
            } else {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.vote_fail),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void requestRemoveVotedCandidate(VotedCandidate votedCandidate) {
        if (Utils.checkNetworkAvailable(mActivity.getApplicationContext())) {
            new RemoveVoteTask().execute(votedCandidate);
        } else {
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.msg_no_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the vote on the server, then, only if that succeeds, removes it from the local
     * table.
     */
    class RemoveVoteTask extends AsyncTask<VotedCandidate, Void, Boolean> {
        private VotedCandidate votedCandidate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(mActivity.getString(R.string.remove_vote));
        }

        @Override
        protected Boolean doInBackground(VotedCandidate... params) {
            votedCandidate = params[0];
            Boolean result = Transporter.getInstance().removeVote(
                    mCurrentEvent.getEventId(), votedCandidate.getCandidateId());
            // The Boolean is unboxed here, so removeVote must return a non-null value.
            if (result) {
                DBHelper.getInstance().getVotedCandidateTable()
                        .removeVote(votedCandidate);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideDialog();
            if (result) {
                updateVotedListFromDb();
            } else {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.vote_remove_fail),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Read and write the same flag that gates the results button; setLoading does not show or hide
     * the loading control.
     */
    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Fetches this event's votes and replaces this event's rows of the voted-candidate table with
     * them.
     */
    class LoadVotedListFormServer extends AsyncTask<Void, Void, ArrayList<VotedCandidate>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected ArrayList<VotedCandidate> doInBackground(Void... arg0) {
            // When the fetch gives null, the stored votes stay as they are; onPostExecute rebuilds
            // the slots from the database in either case.
            ArrayList<VotedCandidate> listVoted = Transporter.getInstance().getVotedListForEachEvent(mCurrentEvent.getEventId());
            if (listVoted != null) {
                // Only this event's stored votes give way; other events keep theirs.
                for (VotedCandidate old : DBHelper.getInstance().getVotedCandidateTable().getItemsByEventId(mCurrentEvent.getEventId())) {
                    DBHelper.getInstance().getVotedCandidateTable().removeVote(old);
                }
                DBHelper.getInstance().getVotedCandidateTable() .addOrUpdateList(listVoted);
            }
            return listVoted;
        }

        @Override
        protected void onPostExecute(ArrayList<VotedCandidate> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            updateVotedListFromDb();
        }
    }

    /**
     * Empties the slots, reads this event's stored votes and, whatever the result, then asks the
     * server for fresh ones.
     */
    public class LoadVotedListFromDB extends
            AsyncTask<Integer, Void, ArrayList<VotedCandidate>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
            clearVotedList();
        }

        @Override
        protected ArrayList<VotedCandidate> doInBackground(Integer... params) {
            return (ArrayList<VotedCandidate>) DBHelper.getInstance()
                    .getVotedCandidateTable()
                    .getItemsByEventId(mCurrentEvent.getEventId());
        }

        @Override
        protected void onPostExecute(ArrayList<VotedCandidate> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // With no stored votes, the slots stay cleared until the server task rebuilds them.
            if (result != null && result.size() > 0) {
                updateVotedListFromDb();
            }
            loadVotedListFromServer();
        }
    }

    /**
     * Shows the cached events first, then always goes on to a server refresh.
     */
    public class LoadEventFromDB extends
            AsyncTask<Integer, Void, ArrayList<Event>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected ArrayList<Event> doInBackground(Integer... params) {
            return (ArrayList<Event>) DBHelper.getInstance().getEventTable().getAllItems();
        }

        @Override
        protected void onPostExecute(ArrayList<Event> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            // When the table is empty, the root view stays hidden, unless an earlier load already
            // made it visible.
            if (result != null && result.size() > 0) {
                mAdapterSpinner.setData(result);
                mAdapterSpinner.notifyDataSetChanged();
                mRootLayout.setVisibility(View.VISIBLE);
            }
            loadEventFromServer();
        }
    }

    class LoadEventFromServer extends AsyncTask<Void, Void, ArrayList<Event>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected ArrayList<Event> doInBackground(Void... arg0) {
            ArrayList<Event> listEvent = Transporter.getInstance().getEvent();
            if (listEvent != null) {
                // Any non-null list replaces the whole event table, so an empty list empties it;
                // the spinner then keeps its previous events, because onPostExecute needs at least
                // one item.
                DBHelper.getInstance().getEventTable().clearDatabase();
                DBHelper.getInstance().getEventTable().addOrUpdateList(listEvent);
            }
            return listEvent;
        }

        @Override
        protected void onPostExecute(ArrayList<Event> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            if (result != null && result.size() > 0) {
                mAdapterSpinner.setData(result);
                mAdapterSpinner.notifyDataSetChanged();
                mRootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A new dialog is made only when none is showing, so overlapping tasks share one dialog and
     * the later message is not shown; the dialog is indeterminate and cannot be cancelled.
     */
    public void showDialog( String msg) {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = ProgressDialog.show(mActivity, "", msg, true,
                    false);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    // Hide dialog any time
    public void hideDialog() {
        if (mLoadingDialog!= null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

}
