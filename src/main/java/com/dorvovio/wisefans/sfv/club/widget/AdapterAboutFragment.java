/*
 * Fragment adapter for About items: it hands the fragment manager and Handler to
 * AbstractFragmentAdapter and supplies the page type through newInstance. Each call to newInstance
 * returns a new AboutFragment.
 */
package com.dorvovio.wisefans.sfv.club.widget;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.dorvovio.wisefans.sfv.club.AboutFragment;
import com.dorvovio.wisefans.sfv.club.model.About;
import com.dorvovio.wisefans.sfv.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.sfv.widget.circlepageindicator.AbstractFragmentAdapter;

public class AdapterAboutFragment extends AbstractFragmentAdapter<About, AdapterViewFragment<About>> {

	public AdapterAboutFragment(FragmentManager fm, Handler handler) {
		super(fm, handler);
	}

	@Override
	public AdapterViewFragment<About> newInstance() {
		return new AboutFragment();
	}

}
