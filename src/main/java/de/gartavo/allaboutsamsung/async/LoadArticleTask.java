/*
 * Loads one article's HTML by numeric guid or by URL, either from the network or from
 * CacheManager, and then shows it, caches it or does both. doInBackground only fetches the text
 * and builds the query URL. onPostExecute parses the result, puts it in the ArticleViewer at tab
 * position 2, builds the comments URL and, for prefetches, writes the article to the cache. Static
 * fields such as article, lastArticleURL, lastGuid, lastLastModified and noErrorWhileCaching are
 * shared by every instance and read elsewhere. Foreground loads hold Prefetcher.sFetchLock while
 * they run, and prefetch runs set Prefetcher.mayContinue when they finish.
 */
package de.gartavo.allaboutsamsung.async;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.ContentEncodingHttpClient;

import de.cbruegg.tabtech.R;
import de.gartavo.allaboutsamsung.MainActivity;
import de.gartavo.allaboutsamsung.ProgressManager;
import de.gartavo.allaboutsamsung.TabManager;
import de.gartavo.allaboutsamsung.cache.CacheManager;
import de.gartavo.allaboutsamsung.cache.Prefetcher;
import de.gartavo.allaboutsamsung.fragments.ArticleViewer;
import de.gartavo.allaboutsamsung.fragments.CommentsView;
import de.gartavo.allaboutsamsung.fragments.NewsList;
import de.gartavo.allaboutsamsung.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoadArticleTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "LoadArticleTask";
	public static StringBuilder uriBuilder;
	public String guid;
	public static String article = null;
	public static boolean noErrorWhileCaching = true;
	boolean chTab = true;
	boolean loadGUID = true;
	boolean loadURL = false;
	boolean mPrefetch = false;
	FragmentActivity act = null;
	String url = null;
	public String lastTitle;

	public static String lastArticleURL = "";
	public static String lastGuid = "";
	public static String lastLastModified = "";

	public static boolean lastLoadFromWebArchive = false;

	final String urlType = "post";

	/**
	 * A non-empty URL switches the task from guid mode to URL mode. lastGuid is recorded only for
	 * foreground guid loads, and URL loads clear it so that onPostExecute can fill it from the
	 * page's #id element.
	 */
	public LoadArticleTask(FragmentActivity activity, boolean changeTab,
			String guid, String URL, boolean prefetch) {
		this.chTab = changeTab;

		if (URL != null && !URL.equals("")) {
			this.loadURL = true;
			this.loadGUID = false;

			Log.d("URL", "Loading in asynctask: " + URL);
		} else
			lastArticleURL = "";

		this.guid = guid;
		if (loadGUID && !prefetch) {
			lastGuid = guid;
			Log.d("URL", "Loading guid " + lastGuid);
		} else if (!loadGUID)
			lastGuid = "";

		act = activity;
		url = URL;

		mPrefetch = prefetch;

	}

	@Override
	protected void onPreExecute() {
		// Prefetches leave the progress count and the lock alone; onPostExecute undoes this pair
		// with removeLoad(10) and by releasing the lock.
		if (!mPrefetch)
		{
			ProgressManager.addLoad(10);
			Prefetcher.sFetchLock = true;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The network is used for URL loads, prefetches and uncached guids, and also whenever an
		// earlier cache write failed, which disables cache reads for all later tasks.
		// Integer.valueOf is reached only for foreground guid loads, so those need a numeric guid.
		if ((loadURL || mPrefetch || !CacheManager.isExisting(Integer
				.valueOf(guid)))
				|| !noErrorWhileCaching) {

			lastLoadFromWebArchive = false;

			if (Utils.isOnline(act)) {
				SharedPreferences pfMan = PreferenceManager
						.getDefaultSharedPreferences(act);
				boolean isDarkColor = pfMan.getBoolean("useDarkColors", false);
				int statuscode = 0;
				HttpClient client = new ContentEncodingHttpClient();
				// Query example: dark colors on, ads hidden and guid 42 give
				// post.php?usd=1&noads=1&guid=42.
				uriBuilder = new StringBuilder(
						"http://blog.example/");

				uriBuilder.append("wp-content/plugins/app-api/xml/" + urlType
						+ ".php");

				String useDark = (isDarkColor) ? "1" : "0";

				uriBuilder.append("?usd=" + useDark);

				if (!MainActivity.shouldShowAds)
					uriBuilder.append("&noads=1");

				if (loadGUID) {
					uriBuilder.append("&guid=" + guid);
					loadGUID = false;
				} else {
					if (loadURL)
						uriBuilder.append("&url=" + url);
				}

				// Prefetches leave lastArticleURL alone, so the article on screen keeps its
				// sharing URL.
				if (!mPrefetch) {
					Log.v("BA", "Setting last article URL: "
							+ uriBuilder.toString());
					lastArticleURL = uriBuilder.toString();
				}
				Log.d("DYN", "Full query is " + uriBuilder.toString());
				HttpGet get = new HttpGet(uriBuilder.toString());
				HttpResponse resp = null;
				InputStream inputStream = null;

				try {
					resp = client.execute(get);
				} catch (ClientProtocolException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				// If execute threw, resp is still null; that case is mapped to 408 so it takes the
				// error branch below.
				try {
					statuscode = resp.getStatusLine().getStatusCode();
				} catch (NullPointerException e) {

					statuscode = 408;

				}

				// On a non-200 status the error body is logged and the task fails, and the static
				// article keeps its earlier value.
				if (statuscode != 200) {
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();

					try {
						resp.getEntity().writeTo(ostream);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (NullPointerException e2) {
					}

					Log.e("HTTP CLIENT", ostream.toString());
					// No article came, only an error.
					return false;
				}
				try {
					inputStream = resp.getEntity().getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Success means the whole body was read into the static article.
				try {
					article = Utils.inputStreamToString(inputStream);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			} else {
				lastLoadFromWebArchive = false;
				return false;
			}
		} else {
			// Cache path: the article comes from CacheManager, and the URL is rebuilt only for
			// sharing, always with usd=0 and guid first, e.g. post.php?guid=42&noads=1&usd=0.
			lastLoadFromWebArchive = false;
			article = CacheManager.getArticle(Integer
					.valueOf(guid));

			Log.v("PF", "Getting article from cache");
			if (act != null)
				uriBuilder = new StringBuilder("http://blog.example/");
			else
				cancel(true);

			uriBuilder.append("wp-content/plugins/app-api/xml/" + urlType
					+ ".php");

			if (loadGUID) {
				uriBuilder.append("?guid=" + guid);
				loadGUID = false;
			}

			if (!MainActivity.shouldShowAds)
				uriBuilder.append("&noads=1");

			uriBuilder.append("&usd=" + 0);

			lastArticleURL = uriBuilder.toString();

			Log.v("BA", "Setting last article URL for sharing: "
					+ lastArticleURL);
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// The load ends here whether or not an article came; a prefetch that got none lets the next
		// one start.
		if (!mPrefetch) {
			ProgressManager.removeLoad(10);
			Prefetcher.sFetchLock = false;
		} else if (!success || article == null)
			Prefetcher.mayContinue = true;

		// Only foreground loads parse the page: they take the title, re-serialize the HTML and
		// read #lastModified, and URL loads also take the guid from the #id element because none
		// was passed in.
		if (success) {
			if (!mPrefetch) {

				Log.d(TAG, "Got article!");
				if (article == null)
					return;

				Document doc = Jsoup.parse(article);

				lastTitle = doc.title();

				article = doc.toString();

				if (loadURL)
					guid = doc.select("#id").first().html();

				lastLastModified = doc.select("#lastModified").first().html();

			}

			// A ClassCastException, meaning the tab holds some other fragment type, cancels the
			// task.
			ArticleViewer viewer = null;

			try {
				viewer = (ArticleViewer) TabManager.findFragmentByPosition(act,
						2);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				// Fragment at this position is not an ArticleViewer
				cancel(true);
			}

			if (viewer != null) {
				viewer.viewer.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

				if (article == null)
					Toast.makeText(
							act,
							act.getString(R.string.errorWhileLoading),
							Toast.LENGTH_LONG).show();

				if (article != null) {
					if (!mPrefetch) {
						viewer.viewer.loadDataWithBaseURL(
								"http://pagead2.googlesyndication.com",
								article, "text/html", "utf-8", "");

						if (guid != null) {
							lastGuid = guid;

							SharedPreferences pfMan = PreferenceManager
									.getDefaultSharedPreferences(act);

							// The comments URL follows the current dark-color preference, e.g.
							// comment.php?usd=1&guid=42, and is handed to CommentsView.
							final StringBuilder commentsBuilder = new StringBuilder(
									"http://blog.example/");

							commentsBuilder.append("wp-content/plugins/app-api/xml/comment.php");

							String useDark = (pfMan.getBoolean("useDarkColors",
									false)) ? "1" : "0";

							commentsBuilder.append("?usd=" + useDark);

							commentsBuilder.append("&guid=" + guid);
							CommentsView.loadCommentsUrl(commentsBuilder
									.toString());

							if (loadGUID) {
								String currentGuid = guid;

								boolean isFirst = false;

								String firstGuid = NewsList.adapter
										.getGuids(1)[0];

								if (currentGuid.equals(firstGuid))
									isFirst = true;

								if (isFirst && !loadURL) {
									NewsList.firstArticle = article;
								}
							}
						}
					} else {
						// A non-numeric guid leaves guidint at 0, so nothing is cached, and ids
						// already in the cache are skipped. A failed write clears
						// noErrorWhileCaching, which sends every later load to the network.
						int guidint = 0;
						try {
							guidint = Integer.valueOf(guid);
						} catch (NumberFormatException e) {

						}
						try {
							if (guidint != 0
									&& !CacheManager.isExisting(guidint)) {
								Log.d("PF",
										"adding article with id "
												+ String.valueOf(guidint));
								CacheManager.addArticle(guidint, article);
							}
						} catch (IOException e) {
							noErrorWhileCaching = false;
						}

						// Lets the Prefetcher start its next fetch.
						Prefetcher.mayContinue = true;
					}

					LoadNewsListTask.FetchedFirstArticle = true;
				}
			}

			// The pager moves to the article tab once, and only for foreground loads.
			if (chTab && !mPrefetch) {
				try {
					MainActivity.pager.setCurrentItem(TabManager.getID(act, 2));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				chTab = false;
			}

			if (!mPrefetch)
				setupSharingAsync();

		}
	}

	/**
	 * The URL is read from the static lastGuid when the thread runs, so it reflects the guid that
	 * was set last. The result reaches the UI through setupSharing's handler message.
	 */
	private void setupSharingAsync() {
		// Runs setupSharing on a background thread
		Runnable netTask = new Runnable() {
			@Override
			public void run() {
				String inputUrl = "http://blog.example/?p=" + lastGuid;
				
				Log.d("BA", "Sharing URL " + inputUrl);

				setupSharing(lastTitle, inputUrl);
			}
		};

		try {
			Thread netThread = new Thread(netTask);
			netThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title and shortened URL travel in a Bundle, and the message is sent only when the
	 * activity and its mShareHandler are both non-null.
	 */
	private void setupSharing(String title, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("url", Utils.shortenUrl(url));

		Message message = new Message();
		message.setData(bundle);

		MainActivity mainActivity = (MainActivity) act;

		if (mainActivity != null && mainActivity.mShareHandler != null) {
			mainActivity.mShareHandler.sendMessage(message);
		}
	}

}
