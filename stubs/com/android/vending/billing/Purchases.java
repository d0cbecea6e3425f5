/*
 * Stand-in for the app store's in-app billing (not rebuilt here): nothing is owned, unless a
 * test's own call to setOwned says so.
 */
package com.android.vending.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Purchases {
	private static final Set<String> owned = new HashSet<String>();

	public static boolean isOwned(Context context, String sku) {
		return owned.contains(sku);
	}

	public static void setOwned(String sku, boolean isOwned) {
		if (isOwned)
			owned.add(sku);
		else
			owned.remove(sku);
	}
}
