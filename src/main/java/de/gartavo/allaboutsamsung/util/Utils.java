package de.gartavo.allaboutsamsung.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class Utils {

	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads the stream as UTF-8 and closes it. A null stream (no response) gives null.
	 */
	public static String inputStreamToString(InputStream inputStream) throws IOException {
		if (inputStream == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = inputStream.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		} finally {
			inputStream.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Asks the URL-shortening service for a short link; gives the link unchanged when that fails.
	 */
	public static String shortenUrl(String url) {
		try {
			return inputStreamToString(new URL("http://is.gd/create.php?format=simple&url="
					+ URLEncoder.encode(url, "UTF-8")).openStream()).trim();
		} catch (IOException e) {
			e.printStackTrace();
			return url;
		}
	}
}
