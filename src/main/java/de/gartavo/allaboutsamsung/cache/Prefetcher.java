/*
 * Decides from the current connection how many news articles to prefetch, then starts one
 * LoadArticleTask per article GUID taken from NewsList.adapter. The starts are serialized through
 * shared static flags. Before each start the loop sleeps in 200 ms steps until mayContinue is true
 * and sFetchLock is false, and each start clears mayContinue again. startFetching therefore blocks
 * its calling thread for as long as it waits. firstPrefetch selects between two loops: one reads
 * GUIDs from index 1 and the other from index 0 while also waiting for the previous task to leave
 * RUNNING.
 */
package de.gartavo.allaboutsamsung.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.gartavo.allaboutsamsung.async.LoadArticleTask;
import de.gartavo.allaboutsamsung.fragments.NewsList;

import java.io.IOException;

public class Prefetcher {

	/*
	 * 0 Nichts, 19 ALLE im Wlan!
	 */
	public static int lastAmount;
	
	/**
	 * The most recently started task. The index-0 loop waits while its status is RUNNING.
	 */
	public static LoadArticleTask sLoadArticleTask;
	
	/**
	 * Cleared after each task start. A new start waits until it is true again.
	 */
	public static boolean mayContinue = true;
	
	/**
	 * While true, no new task is started.
	 */
	public static boolean sFetchLock = false;

	private static boolean firstPrefetch = true;

	/**
	 * Mobile data is checked before Wi-Fi, so a connected cellular link decides the count even
	 * when Wi-Fi is also up. EDGE gives 2, UMTS 3, HSPA variants 4, LTE 5, GPRS and other types 0,
	 * and Wi-Fi alone 19. The result is also kept in lastAmount.
	 */
	private static int getCount(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		int listItems = 20;

		if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_EDGE:
				lastAmount = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				lastAmount = 0;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				lastAmount = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				lastAmount = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				lastAmount = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				lastAmount = 4;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				if (5 == listItems) {
					lastAmount = 4;
				} else {
					lastAmount = 5;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				lastAmount = 3;
				break;
			default:
				lastAmount = 0;
				break;
			}
		} else if (wifi.isConnected()) {
			lastAmount = 19;
		} else {
			lastAmount = 0;
		}
		return lastAmount;
	}
	

	public static void startFetching(FragmentActivity activity) {
		// Clear Cache, always.
		CacheManager.clearCache();

		// How much should I load?
		int itemsToFetch = getCount(activity);

		// getGuids is called twice: once to test for null and once to keep the array.
		if (NewsList.adapter != null && NewsList.adapter.getGuids(itemsToFetch) != null) {
			String[] guids = NewsList.adapter.getGuids(itemsToFetch);
			// A short list has fewer to fetch: the second loop reads guids 0..n-1.
			itemsToFetch = Math.min(itemsToFetch, guids.length);
			boolean usePrefetch = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("usePrefetch",
					true);

			// Add the async loaded article, so no
			// previous entries are lost
			// only if article offset is 0, so there
			// are no older entries than the cache
			if (NewsList.articleOffset == 0 && NewsList.firstArticle != null) {
				try {
					CacheManager.addArticle(0, NewsList.firstArticle);
				} catch (IOException e) {
					// Just don't cache the first entry.
					LoadArticleTask.noErrorWhileCaching = false;
				}
			}

			// Prefetching needs a non-zero count, the list at offset 0 and the "usePrefetch"
			// preference, which defaults to true.
			if (itemsToFetch != 0 && NewsList.articleOffset == 0 && usePrefetch && !firstPrefetch) {
				// Load other articles to fetch for
				// later
				for (int i = 1; i <= itemsToFetch; i++) {
					boolean loop = true;

					while (loop) {
						Log.d("BA", "Looping in Prefetcher #1");
						if (mayContinue && !sFetchLock) {
							// The start happens inside the polling loop, so the next GUID waits
							// until the flags allow it again.
							sLoadArticleTask = new LoadArticleTask(activity, false, guids[i], null, true);
							sLoadArticleTask.execute();
							loop = false;
							mayContinue = false;
						} else {
							try {
								// Sleeps and polls again rather than waiting on a signal.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				firstPrefetch = false;
			}

			if (itemsToFetch != 0 && NewsList.articleOffset == 0 && usePrefetch && firstPrefetch) {
				// Load other articles to fetch for
				// later
				for (int i = 0; i < itemsToFetch; i++) {
					boolean loop = true;

					while (loop) {
						boolean isRunning = false;
						if (sLoadArticleTask != null) {
							if (sLoadArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
								isRunning = true;
							}
						}
						if (mayContinue && !sFetchLock && !isRunning) {
							Log.d("BA", "Looping in Prefetcher #2");
							sLoadArticleTask = new LoadArticleTask(activity, false, guids[i], null, true);
							// An IllegalStateException from execute is ignored, and the loop still
							// moves on to the next GUID.
							try {
								sLoadArticleTask.execute();

							} catch (IllegalStateException e) {

							}
							loop = false;
							mayContinue = false;
						} else {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

}
