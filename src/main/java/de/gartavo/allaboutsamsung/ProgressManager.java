package de.gartavo.allaboutsamsung;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the main screen's progress bar while any load, known by its id, runs.
 */
public class ProgressManager {

	static View progressBar;
	private static final Set<Integer> loads = new HashSet<Integer>();

	public static synchronized void addLoad(int id) {
		loads.add(id);
		update();
	}

	public static synchronized void removeLoad(int id) {
		loads.remove(id);
		update();
	}

	private static void update() {
		if (progressBar != null)
			progressBar.setVisibility(loads.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
