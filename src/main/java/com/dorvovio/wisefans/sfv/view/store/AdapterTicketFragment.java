/*
 * Supplies ticket pages of Tournament data to AbstractFragmentAdapter, passing it the fragment
 * manager and handler, and creates a new TicketFragment each time newInstance is called.
 */
package com.dorvovio.wisefans.sfv.view.store;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.match.model.Tournament;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.AbstractFragmentAdapter;

public class AdapterTicketFragment extends AbstractFragmentAdapter<Tournament, AdapterViewFragment<Tournament>> {
    public AdapterTicketFragment(FragmentManager fm, Handler handler) {
        super(fm, handler);
    }

    @Override
    public AdapterViewFragment<Tournament> newInstance() {
        return new TicketFragment();
    }
}
