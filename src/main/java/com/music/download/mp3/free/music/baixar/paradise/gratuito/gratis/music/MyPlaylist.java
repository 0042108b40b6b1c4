package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks of the player and the selected one.
 */
public class MyPlaylist {

	private static final String TAG = "MyPlaylist";

	public enum PlaylistPlaybackMode {
		NORMAL, SHUFFLE, REPEAT, SHUFFLE_AND_REPEAT
	}

	private ArrayList<Track> mTracks = new ArrayList<Track>();

	private int mSelected = 0;

	private boolean mIsRepeat;

	public void addTracks(List<Track> tracks) {
		if (tracks != null) {
			mTracks.addAll(tracks);
		}
	}

	public Track getSelectedTrack() {
		if (mTracks.isEmpty()) {
			return null;
		}
		return mTracks.get(mSelected);
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public void select(int index) {
		// Out of range indexes are ignored
		if (index >= 0 && index < mTracks.size()) {
			mSelected = index;
		}
	}

	public ArrayList<Track> getPlaylistCopy() {
		return new ArrayList<Track>(mTracks);
	}

	public void shuffle() {
		Log.i(TAG, "shuffle");
		Collections.shuffle(mTracks);
		mSelected = 0;
	}

	public void setRepeat(boolean repeat) {
		mIsRepeat = repeat;
	}

	/**
	 * Moves to the next track; at the last one wraps to the first only with repeat.
	 */
	public boolean selectNext() {
		if (mTracks.isEmpty()) {
			return false;
		}
		if (mSelected + 1 < mTracks.size()) {
			mSelected++;
			return true;
		}
		if (mIsRepeat) {
			mSelected = 0;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous track; at the first one wraps to the last only with repeat.
	 */
	public boolean selectPrev() {
		if (mTracks.isEmpty()) {
			return false;
		}
		if (mSelected > 0) {
			mSelected--;
			return true;
		}
		if (mIsRepeat) {
			mSelected = mTracks.size() - 1;
			return true;
		}
		return false;
	}
}
