/*
 * Fragment pager adapter over tournaments. The base class creates pages through newInstance, which
 * here always returns a MatchFragment, and the id lookup lets a caller turn a tournament id into a
 * page.
 */
package com.dorvovio.wisefans.sfv.match.widget;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.match.MatchFragment;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.AbstractFragmentAdapter;

/** Pager adapter with a MatchFragment for each tournament. */
public class AdapterMatchFragment extends AbstractFragmentAdapter<Tournament, AdapterViewFragment<Tournament>> {
	public AdapterMatchFragment(FragmentManager fm, Handler handler) {
		super(fm, handler);
	}

	@Override
	public AdapterViewFragment<Tournament> newInstance() {
		return new MatchFragment();
	}

	/** The page of the tournament with this id; the first page when none has it. */
	public int getItemPositionByTournamentId(String tournamentId) {
		// The null check is part of the loop condition, so with no data the loop never runs and
		// page 0 is returned. When two tournaments share an id, the first one wins.
		for (int i = 0; mData != null && i < mData.size(); i++) {
			if (mData.get(i).getId().equals(tournamentId)) {
				return i;
			}
		}
		return 0;
	}
}
