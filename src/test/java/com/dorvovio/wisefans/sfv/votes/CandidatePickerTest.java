/*
 * Exercises Candidates4VoteEventActivity, which lists the candidates of the vote passed as
 * "vote_id" and filters them by name in memory. One test checks the loaded list and the filter.
 * Another holds every AsyncTask in a list and runs the loads at chosen points, so reaching the end
 * of the list while a load is pending, or while a filter is active, must not add a candidate
 * twice. The last test starts the screen with no vote id.
 */
package com.dorvovio.wisefans.sfv.votes;

import static com.dorvovio.wisefans.sfv.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The votes' candidate picker: the event's candidates, filtered by name in memory. */
@RunWith(RobolectricTestRunner.class)
public class CandidatePickerTest {
	@Test
	public void listsTheEventsCandidatesAndFiltersThemByName() throws Exception {
		server();
		// The vote id goes in as an Integer extra.
		Intent in = new Intent().putExtra("vote_id", Integer.valueOf(1));
		Candidates4VoteEventActivity a = Robolectric.buildActivity(Candidates4VoteEventActivity.class, in).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_candidates);
		for (int i = 0; list.getAdapter() == null || list.getAdapter().getCount() < 12; i++) step(i);
		assertEquals("1", ((Candidate) list.getAdapter().getItem(0)).eventId);

		EditText search = (EditText) a.findViewById(R.id.edt_search);
		// Leading spaces, trailing spaces and case are ignored, so " KRAS " matches one candidate.
		search.setText(" KRAS ");
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("Arben Krasniqi", ((Candidate) rows.getItem(0)).candidateName);
		// Clearing the filter brings back all 12 candidates without a new load.
		search.setText("");
		assertEquals(12, list.getAdapter().getCount());
	}

	/** Pages held back until run: the list's end reached while one loads, or while filtered, adds no candidate twice. */
	@Test
	public void theEndOfTheListLoadsOnlyCandidatesNotYetLoaded() throws Exception {
		server();
		final List<Runnable> loads = new ArrayList<Runnable>();
		// Tasks are only collected in loads, so nothing loads until run is called.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable load) { loads.add(load); }
		});
		Intent in = new Intent().putExtra("vote_id", Integer.valueOf(1));
		Candidates4VoteEventActivity a = Robolectric.buildActivity(Candidates4VoteEventActivity.class, in).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_candidates);
		// Reports the end of the list, then goes idle twice, so a second request comes while the
		// first is still held.
		a.onCandidateScrollListener.onScroll(list, 0, 0, 0);
		a.onCandidateScrollListener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		a.onCandidateScrollListener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		run(loads);
		// After both held loads run, the list has 12 rows, with no page added twice.
		assertEquals(12, list.getAdapter().getCount());

		EditText search = (EditText) a.findViewById(R.id.edt_search);
		search.setText("kras");
		// Reaches the end again while filtered; after the loads run, the filtered view still shows
		// one row.
		a.onCandidateScrollListener.onScroll(list, 0, 1, 1);
		a.onCandidateScrollListener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		run(loads);
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		// With the filter cleared the list is back to 12, so the loads run while filtered added no
		// duplicates.
		assertEquals(12, list.getAdapter().getCount());
	}

	private static void run(List<Runnable> loads) {
		// Runs the held tasks in the order they were queued, clears the list, then idles so their
		// results reach the screen.
		for (Runnable load : loads) load.run();
		loads.clear();
		idle();
	}

	@Test
	public void withoutAnEventItClosesWithANotice() {
		// Built without a vote id, the screen shows a toast and finishes.
		Candidates4VoteEventActivity a = Robolectric.buildActivity(Candidates4VoteEventActivity.class).setup().get();
		assertEquals("Vote id is null", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
