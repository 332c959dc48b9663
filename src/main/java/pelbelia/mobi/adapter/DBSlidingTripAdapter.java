/*
 * Pager adapter over a fixed list of fragments that also supplies tab titles from a parallel list
 * of strings.
 */
package pelbelia.mobi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import pelbelia.mobi.abtractclass.fragment.DBFragmentAdapter;

public class DBSlidingTripAdapter extends DBFragmentAdapter {
	private ArrayList<String> titles;

	public DBSlidingTripAdapter(FragmentManager fm, ArrayList<Fragment> listFragments,
			ArrayList<String> mListTitles) {
		super(fm, listFragments);
		titles = mListTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null, empty or too short title list, or a position outside it, falls back to the
		// parent's title.
		if (titles != null && titles.size() > 0 && position < titles.size() && position >= 0)
			return titles.get(position);
		else
			return super.getPageTitle(position);
	}

}
