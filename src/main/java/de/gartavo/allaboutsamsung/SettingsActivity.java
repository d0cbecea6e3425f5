package de.gartavo.allaboutsamsung;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import de.cbruegg.tabtech.R;

/**
 * The settings that the news list, the videos and the prefetch read.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
