package de.gartavo.allaboutsamsung.async;

public class Callbacks {

	public interface StateListener {
		void onResult(boolean state);
	}

	public interface ProcessCallback {
		/** progress in percent */
		void onProgress(int progress);

		void onComplete();

		void onError(Exception e);
	}
}
