package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

/**
 * Events of the player engine.
 */
public interface MyPlayerEngineListener {

	void onTrackBuffering(int percent);

	void onTrackChanged(Track track);

	void onTrackProgress(int seconds);

	void onTrackStop();

	/**
	 * Called before a track starts; returning false cancels the start.
	 */
	boolean onTrackStart();

	void onTrackPause();

	void onTrackStreamError();
}
