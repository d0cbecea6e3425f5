/*
 * Tests BitmapFileCacheManager only through its static calls, using a 4×3 bitmap as content.
 * Before each test, forgetTheIndex clears the manager's static index and zeroes its sweep counter
 * by reflection, so the next call has to rebuild the index from disk. The first test calls it
 * again partway through to check that reload. The assertions expect each picture to keep its
 * expiry in a .txt file beside it, and expect a sweep to remove expired pictures. They also expect
 * a download made from a URL to report through Callbacks.ProcessCallback.
 */
package de.gartavo.allaboutsamsung;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import de.gartavo.allaboutsamsung.async.Callbacks;
import de.gartavo.allaboutsamsung.cache.BitmapFileCacheManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** BitmapFileCacheManager through its public calls; each test starts as a new process would. */
public class BitmapCacheTest extends RoboTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

	@Before
	public void forgetTheIndex() throws Exception {
		// The fields are looked up by name, so renaming either one in BitmapFileCacheManager makes
		// getDeclaredField throw NoSuchFieldException, and every test here fails.
		Field cache = BitmapFileCacheManager.class.getDeclaredField("cache");
		cache.setAccessible(true);
		// A null target works because the fields are static; the null index makes the next call
		// read the directory again.
		cache.set(null, null);
		Field counter = BitmapFileCacheManager.class.getDeclaredField("cleanUpCounter");
		counter.setAccessible(true);
		counter.set(null, 0);
	}

	@Test
	public void addedBitmapsLastUntilTheyExpireOrAreDeleted() throws Exception {
		BitmapFileCacheManager.add(context, "fresh", bitmap, BitmapFileCacheManager.ONE_DAY);
		// An expiry of -1 means the picture is already expired when it is added, yet the next
		// assertion shows its file stays on disk until a sweep.
		BitmapFileCacheManager.add(context, "stale", bitmap, -1);
		// This is the overload without an expiry; the reload below expects this entry to still be
		// found.
		BitmapFileCacheManager.add(context, "other", bitmap);
		assertTrue(BitmapFileCacheManager.has(context, "fresh"));
		assertNotNull(BitmapFileCacheManager.get(context, "fresh"));
		File stale = BitmapFileCacheManager.getFile(context, "stale");
		assertTrue(stale.isFile());

		// The explicit sweep has to remove the stale entry from both the disk and the index, and
		// it must keep the fresh one.
		BitmapFileCacheManager.cleanUpNow(context);
		assertFalse(stale.exists());
		assertFalse(BitmapFileCacheManager.has(context, "stale"));
		assertTrue(BitmapFileCacheManager.has(context, "fresh"));

		File fresh = BitmapFileCacheManager.getFile(context, "fresh");
		BitmapFileCacheManager.delete(context, "fresh");
		assertFalse(fresh.exists());
		// Deleting has to remove the expiry file as well as the picture.
		assertFalse(new File(fresh.getParentFile(), "fresh.txt").exists());
		assertFalse(BitmapFileCacheManager.has(context, "fresh"));

		// The index is read back from the files.
		forgetTheIndex();
		assertTrue(BitmapFileCacheManager.has(context, "other"));
		BitmapFileCacheManager.clear(context);
		assertFalse(BitmapFileCacheManager.has(context, "other"));
		// After clear, the directory must hold no files at all, neither pictures nor .txt files.
		assertEquals(0, fresh.getParentFile().listFiles().length);

		// The first sweep after a start takes every expired picture.
		BitmapFileCacheManager.add(context, "stale", bitmap, -1);
		BitmapFileCacheManager.add(context, "old", bitmap, -1);
		// The has() call below is the first call after the reset, and the directory must already
		// be empty when it returns, with no call to cleanUpNow.
		forgetTheIndex();
		assertFalse(BitmapFileCacheManager.has(context, "old"));
		assertEquals(0, fresh.getParentFile().listFiles().length);
	}

	@Test
	public void anUnreadableExpiryClearsTheCacheAndOldPicturesGoOnce() throws Exception {
		// A picture placed directly in the cache dir represents an older cache location, which the
		// manager is expected to delete.
		File old = new File(context.getCacheDir(), "old.png");
		assertTrue(old.createNewFile());
		File dir = new File(context.getFilesDir(), "bitmapcache");
		dir.mkdirs();
		File broken = new File(dir, "broken.png");
		assertTrue(broken.createNewFile());
		// The expiry text cannot be parsed as a time, and the test expects the whole bitmapcache
		// directory to be emptied rather than only this entry.
		FileWriter expiry = new FileWriter(new File(dir, "broken.txt"));
		expiry.write("not a time");
		expiry.close();

		assertFalse(BitmapFileCacheManager.has(context, "broken"));
		assertEquals(0, dir.listFiles().length);
		assertFalse(old.exists());
		// The default is true, so this assertion passes only if the manager stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hasOldCache", true));
		// Only once: a later start leaves the cache dir's pictures alone.
		assertTrue(old.createNewFile());
		// The reset makes has() run its start-up checks again; only the stored preference can keep
		// old.png.
		forgetTheIndex();
		BitmapFileCacheManager.has(context, "broken");
		assertTrue(old.exists());
	}

	@Test
	public void downloadsAPictureOrReportsTheError() throws Exception {
		// The arrays act as mutable holders that the anonymous callback can write into, since
		// captured locals must be effectively final.
		final boolean[] done = new boolean[2];
		final Exception[] error = new Exception[1];
		Callbacks.ProcessCallback callback = new Callbacks.ProcessCallback() {
			public void onProgress(int progress) {
			}

			public void onComplete() {
				done[0] = true;
			}

			public void onError(Exception e) {
				error[0] = e;
			}
		};
		// The returned key comes from the URL, here green.png giving green, and the download
		// finishes later, so the test polls until onComplete fires.
		assertEquals("green", BitmapFileCacheManager.add(context, "http://blog.example/wp-content/uploads/green.png", callback));
		waitFor(() -> done[0]);
		assertTrue(BitmapFileCacheManager.has(context, "green"));
		assertNull(error[0]);

		// No host answers to that name.
		BitmapFileCacheManager.add(context, "http://nowhere.example/missing.png", callback);
		// done[0] is still true from the first download, so this wait has to watch the error
		// instead.
		waitFor(() -> error[0] != null);
		assertFalse(BitmapFileCacheManager.has(context, "missing"));
	}
}
