package de.gartavo.allaboutsamsung;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import de.cbruegg.tabtech.R;

/**
 * Finds the main pager's pages.
 */
public class TabManager {

	/** The pager index of the page at the given position; the pages keep their order. */
	public static int getID(FragmentActivity activity, int position) {
		return position;
	}

	/** The fragment that the pager's adapter made for the given position, under its tag. */
	public static Fragment findFragmentByPosition(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager + ":" + getID(activity, position));
	}
}
