/*
 * Shows the preference screen from XML and, while the screen is in front, reloads the app's
 * settings whenever a key changes. A change to the layout key also restarts the application.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

/**
 * The app's settings; a change is applied at once.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "SettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so only changes made while this screen is
		// resumed trigger a reload.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.i(TAG, "onSharedPreferenceChanged " + key);
		// Reloads all settings, not just the changed key.
		MyApp.getInstance().loadSettings();
		// Rows are chosen when lists are built, so a new layout needs a restart
		if ("layout".equals(key)) {
			MyUtils.restartApplication(this);
		}
	}
}
