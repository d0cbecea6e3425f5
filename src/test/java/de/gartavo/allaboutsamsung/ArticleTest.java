package de.gartavo.allaboutsamsung;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.async.LoadArticleTask;
import de.gartavo.allaboutsamsung.cache.CacheManager;
import de.gartavo.allaboutsamsung.cache.Prefetcher;
import de.gartavo.allaboutsamsung.fragments.ArticleViewer;
import de.gartavo.allaboutsamsung.fragments.NewsList;
import de.gartavo.allaboutsamsung.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** Opening an article from the news list, its comments, sharing it, and the prefetch. */
public class ArticleTest extends RoboTest {

	static String shownArticle(MainActivity main) {
		WebView viewer = ((ArticleViewer) TabManager.findFragmentByPosition(main, 2)).viewer;
		return shadowOf(viewer).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(viewer).getLastLoadDataWithBaseURL().data;
	}

	static String comments(MainActivity main) {
		// The support library wraps a fragment's own view.
		return shadowOf((WebView) ((ViewGroup) TabManager.findFragmentByPosition(main, 3).getView()).getChildAt(0))
				.getLastLoadedUrl();
	}

	static void open(final MainActivity main, int position, String guid) throws Exception {
		MainActivity.pager.setCurrentItem(1);
		click(newsList(main), position);
		final View progress = main.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> MainActivity.pager.getCurrentItem() == 2 && shownArticle(main).contains("<div id=\"id\">" + guid + "</div>")
				&& progress.getVisibility() == View.GONE);
	}

	@Test
	public void tappedRowsOpenTheirArticlesCommentsAndShare() throws Exception {
		final MainActivity main = launch();
		open(main, 0, "126");
		assertTrue(comments(main).endsWith("comment.php?usd=0&guid=126"));
		assertTrue(Utils.inputStreamToString(new URL(comments(main)).openStream()).contains("Bei mir noch nicht"));
		assertFalse(LoadArticleTask.lastArticleURL.contains("noads"));

		// Row 3 comes after the ad row and shows the third post.
		open(main, 3, "124");
		assertTrue(comments(main).endsWith("&guid=124"));

		final Intent[] chooser = new Intent[1];
		waitFor(() -> {
			menu(main, R.id.menu_share);
			chooser[0] = shadowOf(main).getNextStartedActivity();
			return chooser[0] != null && ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
							.startsWith("Neue Farben für das Flaggschiff http://is.gd/");
		});
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		String shortLink = text.substring(text.lastIndexOf(' ') + 1);
		HttpURLConnection link = (HttpURLConnection) new URL(shortLink).openConnection();
		link.setInstanceFollowRedirects(false);
		assertEquals(301, link.getResponseCode());
		assertEquals("http://blog.example/?p=124", link.getHeaderField("Location"));
	}

	@Test
	public void withTheServerDownOpeningChangesNothing() throws Exception {
		final MainActivity main = launch();
		open(main, 1, "125");
		StandInServer.stop();
		try {
			MainActivity.pager.setCurrentItem(1);
			click(newsList(main), 3);
			waitFor(() -> main.findViewById(R.id.progress).getVisibility() == View.GONE);
			assertTrue(shownArticle(main).contains("<div id=\"id\">125</div>"));
			assertEquals(1, MainActivity.pager.getCurrentItem());
			assertFalse(main.isFinishing());
		} finally {
			StandInServer.start();
		}
	}

	static void wifi() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static boolean prefetched(int position) {
		return CacheManager.isExisting(Integer.valueOf(NewsList.adapter.getGuid(position)));
	}

	@Test
	public void onWifiTheListedArticlesArePrefetched() throws Exception {
		wifi();
		final MainActivity main = launch();
		waitFor(() -> prefetched(0));
		// An article that doesn't come lets the prefetch go on.
		StandInServer.stop();
		final LoadArticleTask before = Prefetcher.sLoadArticleTask;
		waitFor(() -> Prefetcher.sLoadArticleTask != before && Prefetcher.sLoadArticleTask.getStatus() == AsyncTask.Status.FINISHED);
		StandInServer.start();
		waitFor(() -> prefetched(18));
		StandInServer.stop();
		try {
			open(main, 0, "126");
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void onMobileDataAFewArePrefetchedAndAShortListWhole() throws Exception {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		launch();
		waitFor(() -> prefetched(2));

		// On Wi-Fi, a category of 7 posts (as chosen) has fewer than the amount.
		shadowOf(phone).setDataState(TelephonyManager.DATA_DISCONNECTED);
		wifi();
		NewsList.category = "apps";
		launch();
		waitFor(() -> prefetched(6));
		// Time for the prefetch to end; a crash of it fails the test.
		Thread.sleep(1000);
	}
}
