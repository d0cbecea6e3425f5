package de.gartavo.allaboutsamsung.async;

import android.content.Context;

import com.android.vending.billing.Purchases;

import de.gartavo.allaboutsamsung.MainActivity;

/**
 * Decides once whether ads show: they do unless the ad-free purchase is owned.
 */
public class LoadAd {
	private static final String SKU_NO_ADS = "noads";

	public static boolean hasCachedResult = false;
	public static boolean cachedResultShouldShowAds = true;

	public static void shouldShowAds(Context context, Callbacks.StateListener listener) {
		if (!hasCachedResult) {
			cachedResultShouldShowAds = !Purchases.isOwned(context, SKU_NO_ADS);
			hasCachedResult = true;
		}
		MainActivity.shouldShowAds = cachedResultShouldShowAds;
		listener.onResult(cachedResultShouldShowAds);
	}
}
