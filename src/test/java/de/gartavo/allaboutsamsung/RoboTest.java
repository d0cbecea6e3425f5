/*
 * Base class for the Robolectric tests. Before each test it sends uncaught exceptions from any
 * thread into crash, starts StandInServer and resets static state of the app and the billing stub.
 * After each test, noThreadCrashed fails if any thread died. The static helpers launch
 * MainActivity, poll a condition while running the main looper, build news rows, click list items
 * and select menu items, so subclasses can drive the app the way a user would.
 */
package de.gartavo.allaboutsamsung;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.Purchases;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.async.LoadAd;
import de.gartavo.allaboutsamsung.fragments.NewsList;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import standin.StandInServer;

/** Starts the stand-in server and the app as its start does, and waits for what the app loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class RoboTest {

	/** What ended a thread of the app: on a device, the app would be ended with it. */
	static volatile Throwable crash;

	@Before
	public void startServer() throws Exception {
		crash = null;
		// Without this handler, an exception on a background thread would not fail the test;
		// keeping it lets noThreadCrashed report it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		StandInServer.start();
		// Clearing the property points the server back at stubs/blog.txt after a test that named
		// its own file.
		System.clearProperty("stubs.data");
		// These statics keep their values from one test to the next within the JVM, so they are
		// reset here.
		NewsList.adapter = null;
		NewsList.category = "";
		LoadAd.hasCachedResult = false;
		Purchases.setOwned("noads", false);
	}

	@After
	public void noThreadCrashed() {
		assertNull(crash);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds. Each pass runs the main-looper tasks due in the next 10 ms
		// and then sleeps 10 ms so background threads can post their results; on timeout,
		// assertTrue fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Launches MainActivity and waits until the news list shows and no load runs. */
	static MainActivity launch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> newsList(main).getChildCount() > 0 && main.findViewById(R.id.progress).getVisibility() == View.GONE);
		return main;
	}

	static ListView newsList(MainActivity main) {
		return (ListView) main.findViewById(R.id.newsList);
	}

	/** The news row at a position, as the list builds it. */
	static View row(MainActivity main, int position) {
		// A null convertView makes the adapter build a new row, so the result reflects the current
		// settings rather than a recycled view.
		return NewsList.adapter.getView(position, null, newsList(main));
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.news_entry_title)).getText().toString();
	}

	static void click(ListView list, int position) {
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	static void menu(MainActivity main, int id) {
		RoboMenu menu = new RoboMenu(main);
		// The options menu is created into a RoboMenu first so that findItem can find the id, and
		// selection then goes through the same call that a tap would use.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}
}
