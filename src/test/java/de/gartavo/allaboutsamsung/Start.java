/*
 * Launches the app, which waits until the news list has loaded. It then walks the pager adapter's
 * pages and the news adapter's positions, building each row through getView, so rows below the
 * visible area are printed too.
 */
package de.gartavo.allaboutsamsung;

import android.view.View;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.fragments.NewsList;

import org.junit.Test;

/**
 * The app's start here (README): the stand-in server, then MainActivity under Robolectric. Prints
 * the pages and what the news list shows. Not part of the tests.
 */
public class Start extends RoboTest {

	@Test
	public void start() throws Exception {
		MainActivity main = launch();
		for (int i = 0; i < MainActivity.pager.getAdapter().getCount(); i++)
			System.out.println("Page " + i + ": " + MainActivity.pager.getAdapter().getPageTitle(i)
					+ (i == MainActivity.pager.getCurrentItem() ? " (shown)" : ""));
		for (int i = 0; i < NewsList.adapter.getCount(); i++) {
			View row = row(main, i);
			// A row counts as an ad when it contains a bannerAd view.
			System.out.println(row.findViewById(R.id.bannerAd) != null ? "  [Anzeige]" : "  " + title(row));
		}
	}
}
