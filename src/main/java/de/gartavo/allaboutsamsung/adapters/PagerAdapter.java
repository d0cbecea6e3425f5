/*
 * Supplies a ViewPager with one page per fragment in the given list, with titles taken from static
 * arrays shared by all instances. setPageTitles switches every adapter to titles given by the
 * caller until setDefaultTitles switches back.
 */
package de.gartavo.allaboutsamsung.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	static final String[] defaultTitles = new String[] {"YouTube", "News", "Artikelansicht", "Kommentare"};
	static String[] alternateTitles = null;
	static boolean useDefaultTitles = true;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Both branches check the position against the default array's length, so positions from 4
		// upward get an empty title.
		if (useDefaultTitles)
			return (position+1 <= defaultTitles.length) ? defaultTitles[position] : "";
		else return (position+1 <= defaultTitles.length) ? alternateTitles[position] : "";
	}

	public static void setPageTitles(String[] titles) {
		useDefaultTitles = false;
		alternateTitles = titles;
	}

	public static void setDefaultTitles() {
		useDefaultTitles = true;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
