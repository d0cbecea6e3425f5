/*
 * Drives the category and settings screens the way a user would. A menu item on MainActivity
 * starts CategoryActivity or SettingsActivity for a result, and the test builds that activity from
 * the recorded intent. It then clicks rows or changes preferences and hands RESULT_OK back, which
 * makes the news list load anew. Row titles and counts come from the data file that StandInServer
 * reads, so the numbers asserted here follow that file. openCategories and returnTo each wait
 * until the asynchronous loads have settled before the test asserts anything.
 */
package de.gartavo.allaboutsamsung;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.adapters.NewsAdapter;
import de.gartavo.allaboutsamsung.async.LoadCategoriesTask;
import de.gartavo.allaboutsamsung.fragments.NewsList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/** The categories screen: choosing and hiding categories; the settings screen. */
public class CategoryTest extends RoboTest {

	static CategoryActivity openCategories(MainActivity main, int menuItem) throws Exception {
		menu(main, menuItem);
		// Robolectric records started activities without launching them, so the intent is taken
		// from the shadow and the activity is built by hand.
		CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.CatList);
		// Four rows, progress at 100 and a hidden spinner together mean the category load has
		// finished. The four rows are the all-articles row plus the three categories that have
		// titles.
		waitFor(() -> list.getChildCount() == 4 && CategoryActivity.proCat.getProgress() == 100
				&& CategoryActivity.proCat.getVisibility() == View.INVISIBLE);
		return screen;
	}

	/** Hands the result back to the news page, which loads anew. */
	static void returnTo(final MainActivity main, Activity screen) throws Exception {
		// The test relies on NewsList putting a new adapter into the static field when it loads,
		// so waiting for a different object waits for that load to complete.
		final NewsAdapter before = NewsList.adapter;
		// The shadow matches the result to the pending request by its intent, so the screen's own
		// intent has to be passed here.
		shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> NewsList.adapter != before);
	}

	static ImageView check(ListView list, int position) {
		// btnView is the row's check image; the hide screen shows it on category rows only.
		return (ImageView) list.getChildAt(position).findViewById(R.id.btnView);
	}

	@Test
	public void choosingACategoryShowsItsPosts() throws Exception {
		// A post added to the data counts at once.
		File data = File.createTempFile("blog", ".txt");
		// The copy keeps the appended post out of stubs/blog.txt, so other tests still read the
		// unchanged file.
		Files.copy(new File("stubs/blog.txt").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The fields follow the server's post format: id 127, date, title, slug tablets, no tags,
		// picture blue.png and no comments. Since posts are sorted by date string with the newest
		// first, this post comes first.
		Files.write(data.toPath(), "post|127|2026-11-27 09:00|Tablet-Neuheit|tablets||blue.png|\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		System.setProperty("stubs.data", data.getPath());
		MainActivity main = launch();
		CategoryActivity screen = openCategories(main, R.id.menu_categories);
		ListView list = (ListView) screen.findViewById(R.id.CatList);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.catName)).getText().toString());
		// The category without a title is left out.
		assertEquals("[Alle Artikel, Android (13 Artikel), Tablets (7 Artikel), Apps (7 Artikel)]", titles.toString());

		// Row 2 is Tablets, and choosing it must finish the screen at once.
		click(list, 2);
		assertTrue(screen.isFinishing());
		returnTo(main, screen);
		assertEquals(8, NewsList.adapter.getCount());
		// The appended post is the newest post in tablets, so it heads the filtered list.
		assertEquals("Tablet-Neuheit", NewsList.adapter.getTitle(0));

		screen = openCategories(main, R.id.menu_categories);
		// Row 0 is Alle Artikel, which goes back to all posts.
		click((ListView) screen.findViewById(R.id.CatList), 0);
		returnTo(main, screen);
		assertEquals(21, NewsList.adapter.getCount());

		// Without the server, the categories stored last time stay.
		StandInServer.stop();
		try {
			// Setting an empty string lets the wait below tell when the load has run, since the
			// test expects the failed load to leave null behind.
			LoadCategoriesTask.jsonResponse = "";
			list = (ListView) openCategories(main, R.id.menu_categories).findViewById(R.id.CatList);
			waitFor(() -> LoadCategoriesTask.jsonResponse == null);
			// Idling the main looper binds the fallback list before the rows are counted.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4, list.getAdapter().getCount());
		} finally {
			// Restarting in finally means a failed assertion still leaves the server running for
			// later tests; start() returns early if it is already serving.
			StandInServer.start();
		}
	}

	@Test
	public void hidingACategoryCollapsesItsPostsAcrossRestarts() throws Exception {
		MainActivity main = launch();
		CategoryActivity screen = openCategories(main, R.id.menu_hide);
		final ListView list = (ListView) screen.findViewById(R.id.CatList);
		// The all-articles row shows no check image, and the Tablets row starts unchecked.
		assertEquals(View.GONE, check(list, 0).getVisibility());
		assertEquals(View.VISIBLE, check(list, 2).getVisibility());
		assertEquals(R.drawable.btn_check_buttonless_off, shadowOf(check(list, 2).getDrawable()).getCreatedFromResId());
		click(list, 2);
		// The image is swapped asynchronously, so the test waits for the drawable's resource id
		// instead of asserting at once.
		waitFor(() -> shadowOf(check(list, 2).getDrawable()).getCreatedFromResId() == R.drawable.btn_check_buttonless_on);
		// hiddenslugs stores the hidden slugs as a comma-separated list.
		assertTrue(Arrays.asList(PreferenceManager.getDefaultSharedPreferences(main).getString("hiddenslugs", "")
				.split(",")).contains("tablets"));
		returnTo(main, screen);

		// Running the same checks on a second, freshly launched MainActivity shows that the hidden
		// state is read back from preferences.
		for (MainActivity app : new MainActivity[] { main, launch() }) {
			// Row 4 shows the fourth post, in tablets; row 3 the third, in android.
			View hidden = row(app, 4), shown = row(app, 3);
			assertEquals("Tablet-Zubehör", title(hidden));
			// A hidden post's row keeps its title but hides its date.
			assertEquals(View.GONE, hidden.findViewById(R.id.date).getVisibility());
			assertEquals(View.VISIBLE, shown.findViewById(R.id.date).getVisibility());
		}
	}

	@Test
	public void settingsSetBigPicturesAndImages() throws Exception {
		MainActivity main = launch();
		menu(main, R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// assertNotNull gets the key as its message, so a failure names the missing preference.
		for (String key : new String[] { "loadImages", "showBigPictures", "useDarkColors", "usePrefetch" })
			assertNotNull(key, settings.findPreference(key));

		((ListPreference) settings.findPreference("showBigPictures")).setValue("all");
		returnTo(main, settings);
		// With showBigPictures set to all, every sampled position, including the first and one far
		// down the list, must be built as a FrameLayout.
		for (int position : new int[] { 0, 1, 3, 19 })
			assertTrue(row(main, position) instanceof FrameLayout);

		((CheckBoxPreference) settings.findPreference("loadImages")).setChecked(false);
		returnTo(main, settings);
		// With images off, even row 0 is no longer a FrameLayout, and the thumbnail in row 1 gets
		// a width of 0.
		assertFalse(row(main, 0) instanceof FrameLayout);
		assertEquals(0, row(main, 1).findViewById(R.id.articleThumb).getLayoutParams().width);
	}
}
