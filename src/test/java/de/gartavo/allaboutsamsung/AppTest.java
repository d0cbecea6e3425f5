package de.gartavo.allaboutsamsung;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.Purchases;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.adapters.PagerAdapter;
import de.gartavo.allaboutsamsung.async.LoadArticleTask;
import de.gartavo.allaboutsamsung.fragments.NewsList;
import de.gartavo.allaboutsamsung.fragments.VideoList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The start, the news page (list, next page, banner, ad row, progress), the videos page, the titles. */
public class AppTest extends RoboTest {

	@Test
	public void startShowsFourPagesAndTheNewsList() throws Exception {
		MainActivity main = launch();

		PagerAdapter pages = (PagerAdapter) MainActivity.pager.getAdapter();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < pages.getCount(); i++)
			titles.add(pages.getPageTitle(i));
		assertEquals("[YouTube, News, Artikelansicht, Kommentare]", titles.toString());
		assertEquals(1, MainActivity.pager.getCurrentItem());

		// Newest first; the newest has the big picture; the ad at 2; then the posts go on from the third.
		View first = row(main, 0);
		assertTrue(first instanceof FrameLayout);
		assertEquals("Großes Update verteilt", title(first));
		assertEquals("2026-11-26 13:45", ((TextView) first.findViewById(R.id.date)).getText().toString());
		assertEquals("Reise-Apps für den Urlaub", title(row(main, 1)));
		assertFalse(row(main, 1) instanceof FrameLayout);
		assertEquals(View.VISIBLE, row(main, 2).findViewById(R.id.bannerAd).getVisibility());
		assertEquals("Neue Farben für das Flaggschiff", title(row(main, 3)));
		assertEquals(R.drawable.error, shadowOf(((ImageView) row(main, 19).findViewById(R.id.articleThumb))
				.getDrawable()).getCreatedFromResId());
		final ImageView thumb = (ImageView) newsList(main).getChildAt(1).findViewById(R.id.articleThumb);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPage() throws Exception {
		MainActivity main = launch();
		final ListView list = newsList(main);
		// 20 posts and the ad row; the last row shows the last post.
		assertEquals(21, list.getCount());
		assertEquals("Kamera-Vergleich", title(row(main, 20)));
		list.setSelection(20);
		waitFor(() -> list.getCount() == 27);
		assertEquals("Neues Smartphone vorgestellt", NewsList.adapter.getTitle(25));
		assertEquals(1, NewsList.articleOffset);
	}

	@Test
	public void bannerShowsTheEventOrCollapses() throws Exception {
		MainActivity main = launch();
		WebView banner = (WebView) main.findViewById(R.id.featuredWebView);
		assertTrue(shadowOf(banner).getLastLoadData().data.contains("Live-Ticker zur Vorstellung"));
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);

		File data = File.createTempFile("blog", ".txt");
		List<String> lines = Files.readAllLines(new File("stubs/blog.txt").toPath());
		lines.removeIf(line -> line.startsWith("event|"));
		Files.write(data.toPath(), lines);
		System.setProperty("stubs.data", data.getPath());
		main = launch();
		assertEquals(0, main.findViewById(R.id.featuredWebView).getLayoutParams().height);
	}

	@Test
	public void anOwnedAdFreePurchaseTakesTheAdAway() throws Exception {
		Purchases.setOwned("noads", true);
		MainActivity main = launch();
		assertEquals(View.GONE, row(main, 2).findViewById(R.id.bannerAd).getVisibility());
		click(newsList(main), 1);
		waitFor(() -> MainActivity.pager.getCurrentItem() == 2);
		assertTrue(LoadArticleTask.lastArticleURL.contains("&noads=1"));
	}

	@Test
	public void videosPageListsThePlaylistAndOpensAVideo() throws Exception {
		MainActivity main = launch();
		final ListView videos = ((VideoList) TabManager.findFragmentByPosition(main, 0)).getListView();
		waitFor(() -> videos.getChildCount() == 3);
		String[] titles = { "Smartphone im Hands-on", "Tablet-Test im Video", "Die besten Apps" };
		for (int i = 0; i < 3; i++) {
			final View row = videos.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		}
		click(videos, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid0002", view.getDataString());
	}

	@Test
	public void pageTitlesSwitchAndBack() throws Exception {
		PagerAdapter pages = (PagerAdapter) launch().pager.getAdapter();
		PagerAdapter.setPageTitles(new String[] { "Videos", "Nachrichten", "Artikel", "Diskussion" });
		assertEquals("Nachrichten", pages.getPageTitle(1));
		PagerAdapter.setDefaultTitles();
		assertEquals("News", pages.getPageTitle(1));
	}
}
