/*
 * Pager adapter that serves fragments from a list given at construction and held by reference;
 * positions map straight to list indexes, and a null list makes the pager empty.
 */
package pelbelia.mobi.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DBFragmentAdapter extends FragmentPagerAdapter {

	private final ArrayList<Fragment> listFragments;

	public DBFragmentAdapter(FragmentManager fm, ArrayList<Fragment> mListFragments) {
		super(fm);
		this.listFragments = mListFragments;
	}

	@Override
	public Fragment getItem(int position) {
		return listFragments.get(position);
	}

	@Override
	public int getCount() {
		return listFragments != null ? listFragments.size() : 0;
	}
}
