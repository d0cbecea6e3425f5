/*
 * Caches bitmaps as PNG files in a "bitmapcache" directory under the app's files dir, each paired
 * with a ".txt" file holding its expiry time in epoch milliseconds. A static map keyed by
 * "<name>.png" mirrors the directory and is built lazily by createCache on first use. Every public
 * entry point except generateFilename and the URL add first ensures the map exists, and the
 * getters and add also count toward the throttled expiry sweep in cleanUp. The URL variant of add
 * downloads asynchronously through Ion and feeds the result into the bitmap variant, which writes
 * both files and the map entry.
 */
package de.gartavo.allaboutsamsung.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import de.gartavo.allaboutsamsung.async.Callbacks;
import de.gartavo.allaboutsamsung.object.CacheFileContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Caches bitmaps as files and deletes them once they are expired or can't be
 * read anymore.
 */
public class BitmapFileCacheManager {

	private static final String TAG = "BitmapFileCacheManager";

	/**
	 * 3 × 86,400,000 ms.
	 */
	public static final long THREE_DAYS = 259200000;

	/**
	 * 24 × 60 × 60 × 1000 ms.
	 */
	public static final long ONE_DAY = 86400000;

	public static final long DEFAULT_EXPIRY = THREE_DAYS;

	/**
	 * Lazily built by createCache. It is null until the first call, so each entry point checks it
	 * first.
	 */
	private static Map<String, CacheFileContainer> cache;

	/**
	 * Cycles 0 → 1 … 5 → 0 through cleanUp, with a sweep only on 0.
	 */
	private static int cleanUpCounter = 0;

	private static final int CLEANUP_RATIO = 5;

	/**
	 * Runs once per install, guarded by the "hasOldCache" preference. It deletes PNG files left in
	 * the system cache dir, which this class no longer uses.
	 */
	private static void cleanOldCache(Context context) {
		SharedPreferences pfMan = PreferenceManager.getDefaultSharedPreferences(context);
		boolean clean = pfMan.getBoolean("hasOldCache", true);
		if (clean) {
			File[] files = context.getApplicationContext().getCacheDir().listFiles(new PngFilter());
			for (File file : files) {
				file.delete();
			}
			pfMan.edit().putBoolean("hasOldCache", false).commit();
		}
	}

	public static synchronized void add(Context context, String filename, Bitmap bitmap) {
		add(context, filename, bitmap, DEFAULT_EXPIRY);
	}

	public static synchronized void add(Context context, String filename, Bitmap bitmap, long maxAge) {
		cleanUp(context);
		if (cache == null)
			createCache(context);
		// For example, DEFAULT_EXPIRY at now = 1,000 gives 259,201,000.
		long expiresAt = maxAge + System.currentTimeMillis();

		File image = saveBitmap(context, filename + ".png", bitmap);

		saveExpiry(context, filename + ".txt", expiresAt);

		cache.put(filename + ".png", new CacheFileContainer(image, expiresAt));
	}

	/**
	 * Returns the cache name at once, before the download ends. Once processCallback.onComplete
	 * fires, that name is the key for has, get and getFile.
	 */
	public static synchronized String add(final Context context, final String url,
			final Callbacks.ProcessCallback processCallback) {
		final String filename = BitmapFileCacheManager.generateFilename(url);
		Log.d("IMG", "Adding " + filename);
		final ProgressCallback progressCallback = new ProgressCallback() {
			@Override
			public void onProgress(int downloaded, int total) {
				// The product is computed in a long so that 100 × downloaded cannot overflow an
				// int on large downloads. For example, 512 of 2048 gives 25. An unknown total (0)
				// reports 0.
				processCallback.onProgress(total > 0 ? (int) (100L * downloaded / total) : 0);
			}
		};
		Log.d("LoadArti", "Trying to download " + url);
		Ion.with(context, url).progressHandler(progressCallback)
				.asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception exception, Bitmap bitmap) {
						Log.d("LoadArti", "Called onCompleted in FutureCallback");
						if (bitmap != null) {
							Log.d("LoadArti", "Got image, adding to cache");
							// This re-enters the synchronized add, on the thread that delivers the
							// Ion callback.
							BitmapFileCacheManager.add(context, filename, bitmap);
							processCallback.onComplete();
						} else {
							Log.e("LoadArti", "Exception occured, throwing new one");
							exception.printStackTrace();
							processCallback.onError(new NullPointerException("Couldn't download bitmap."));
						}
						if (exception != null) {
							Log.e("LoadArti", "Exception occured");
						}
						// A failure whose stack trace is non-empty also reaches onError with the
						// original exception.
						if (exception != null && exception.getStackTrace() != null
								&& exception.getStackTrace().length > 0) {
							Log.e("LoadArti", "Exception occured,  stack trace is not 0");
							processCallback.onError(exception);
						}
					}
				});
		return filename;
	}

	/**
	 * Strips the last extension of the URL's last path segment, so ".../img/photo.v2.jpg" gives
	 * "photo.v2". A URL with no path segment throws after logging.
	 */
	public static String generateFilename(String url) {
		String lastPathSeg = Uri.parse(url).getLastPathSegment();
		try {
			return lastPathSeg.substring(0, lastPathSeg.lastIndexOf("."));
		} catch (NullPointerException e) {
			Log.e(TAG, "Error while generating name for " + url);
			throw e;
		}
	}

	/**
	 * With no other calls in between, a sweep runs on the 1st, 7th, 13th… call. Calls 2–5 only
	 * count up, and call 6 resets to 0.
	 */
	public static synchronized void cleanUp(Context context) {
		if (cleanUpCounter == 0) {
			// Counted first: the deletes in the sweep call back here and must not sweep again.
			cleanUpCounter++;
			cleanUpNow(context);
		} else if (cleanUpCounter > 0 && cleanUpCounter < CLEANUP_RATIO) {
			cleanUpCounter++;
		} else if (cleanUpCounter == CLEANUP_RATIO) {
			cleanUpCounter = 0;
		}
	}

	public static synchronized void cleanUpNow(Context context) {
		if (cache == null)
			createCache(context);

		Set<String> keySet = cache.keySet();
		// Keys are copied to an array because delete removes map entries during the loop, which
		// would break live iteration over keySet.
		Object[] fileNames = keySet.toArray();

		for (int i = 0; i < fileNames.length; i++) {
			String filename = (String) fileNames[i];
			// Turns "photo.png" into "photo", the form isExpired and delete expect.
			filename = filename.substring(0, filename.lastIndexOf(".png"));
			if (isExpired(filename)) {
				delete(context, filename);
			}
		}
	}

	/**
	 * Removes every file in the cache directory, PNG and expiry alike, and empties the map. Unlike
	 * delete, it does not count toward cleanUp.
	 */
	public static synchronized void clear(Context context) {
		if (cache == null)
			createCache(context);

		File[] files = getPathFile(context).listFiles();

		for (File file : files) {
			file.delete();
		}

		cache.clear();
	}

	public static synchronized void delete(Context context, String filename) {
		if (cache == null)
			createCache(context);
		try {
			// A name not in the map throws NullPointerException here. It is logged and rethrown.
			File file = cache.get(filename + ".png").file;
			file.delete();
			// The expiry file sits beside the PNG with the same base name.
			File expiry = new File(file.getParentFile(), filename + ".txt");
			expiry.delete();
			cache.remove(filename + ".png");
			cleanUp(context);
		} catch (NullPointerException e) {
			Log.e(TAG, "Cannot find " + filename);
			throw e;
		}
	}

	/**
	 * This method is not synchronized, and it needs the name to be present in the map. Use has to
	 * check presence and readability first.
	 */
	public static Bitmap get(Context context, String filename) {
		cleanUp(context);
		if (cache == null)
			createCache(context);

		File file = cache.get(filename + ".png").file;

		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static File getFile(Context context, String filename) {
		cleanUp(context);
		if (cache == null)
			createCache(context);
		return cache.get(filename + ".png").file;
	}

	public static boolean has(Context context, String filename) {
		cleanUp(context);
		if (cache == null)
			createCache(context);

		// Presence in the map alone is not trusted. The file is decoded to prove it is usable.
		boolean cached = cache.containsKey(filename + ".png");

		if (cached) {
			File file = cache.get(filename + ".png").file;
			try {
				// decodeFile returns null for an unreadable file, so getHeight throws. The catch
				// then treats the entry as broken.
				Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (b.getHeight() > 0 && b.getWidth() > 0) {
					cached = true;
				} else {
					// A broken or zero-size image loses both its files and its map entry.
					delete(context, filename);
					cached = false;
				}
			} catch (Exception e) {
				delete(context, filename);
				cached = false;
			}
		}

		return cached;
	}

	private synchronized static void createCache(Context context) {
		cache = new HashMap<String, CacheFileContainer>();
		// The map key keeps the ".png" suffix. The expiry file is looked up by the name without
		// it.
		File[] pngFiles = getPathFile(context).listFiles(new PngFilter());
		if (pngFiles != null)
			for (File file : pngFiles) {
				String filename = file.getName();
				String filenameNoExt = filename.substring(0, filename.lastIndexOf(".png"));
				File expiryFile = new File(getPathFile(context), filenameNoExt + ".txt");

				long expiry = readExpiry(context, expiryFile);
				cache.put(filename, new CacheFileContainer(file, expiry));
			}
		cleanOldCache(context);
	}

	/**
	 * Takes the name without ".png". An unknown name counts as expired, and so does an expiry
	 * equal to the current time.
	 */
	private static boolean isExpired(String filename) {
		boolean expired = true;
		long expiry;
		try {
			expiry = cache.get(filename + ".png").expiry;
		} catch (NullPointerException e) {
			return expired;
		}
		expired = System.currentTimeMillis() >= expiry;
		return expired;
	}

	private static String getPath(Context context) {
		File dir = new File(context.getFilesDir().toString() + "/bitmapcache/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir.toString();
	}

	private static File getPathFile(Context context) {
		return new File(getPath(context));
	}

	/**
	 * A missing or unreadable expiry file, or one that does not parse as a long, clears the whole
	 * cache. It then returns 0, which isExpired treats as expired.
	 */
	private static long readExpiry(Context context, File file) {
		StringBuilder builder = new StringBuilder();
		BufferedReader br = null;

		try {

			String sCurrentLine;

			br = new BufferedReader(new FileReader(file));

			while ((sCurrentLine = br.readLine()) != null) {
				builder.append(sCurrentLine);
			}

		} catch (IOException e) {
			clear(context);
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		long expiry;
		try {
			expiry = Long.parseLong(builder.toString());
		} catch (NumberFormatException e) {
			clear(context);
			e.printStackTrace();
			expiry = 0;
		}
		return expiry;
	}

	/**
	 * The quality value is ignored for PNG, which is lossless. A write failure is only logged, and
	 * the File is still returned.
	 */
	private static File saveBitmap(Context context, String filename, Bitmap bitmap) {

		File file = new File(getPath(context), filename);

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	private static File saveExpiry(Context context, String filename, long expiry) {

		File file = new File(getPath(context), filename);

		try {
			Writer wr = new FileWriter(file);
			wr.write(String.valueOf(expiry));
			wr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

}
