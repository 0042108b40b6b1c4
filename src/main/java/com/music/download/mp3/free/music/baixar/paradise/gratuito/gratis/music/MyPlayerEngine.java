/*
 * Plays tracks from a MyPlaylist by file path on one lazily created MediaPlayer and reports each
 * change to an optional listener. The playlist owns the selection: next, previous and skip move
 * it, then playSelected resets the player, prepares the selected path synchronously and starts it.
 * mCurrentTrack and mIsPaused record what the player holds, so playTrack can resume a paused track
 * instead of reloading it. The playback mode becomes the playlist's repeat flag whenever a
 * playlist opens or the mode changes. A finished track moves on through nextTrack.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.media.MediaPlayer;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

/**
 * Plays the local files of a playlist with one MediaPlayer and tells its listener.
 */
public class MyPlayerEngine {

	private static final String TAG = "MyPlayerEngine";

	/**
	 * Created on first play by getPlayer and then reused; it is reset between tracks, not
	 * released.
	 */
	private MediaPlayer mPlayer;

	private MyPlaylist mPlaylist;

	private MyPlayerEngineListener mListener;

	/**
	 * Here only REPEAT and SHUFFLE_AND_REPEAT have an effect, by turning on the playlist's repeat
	 * flag.
	 */
	private MyPlaylist.PlaylistPlaybackMode mPlaybackMode = MyPlaylist.PlaylistPlaybackMode.NORMAL;

	// Track loaded into the player, null when nothing is loaded
	private Track mCurrentTrack;

	/**
	 * True only between a pause and the next resume, stop or new track.
	 */
	private boolean mIsPaused;

	public MyPlayerEngine() {
	}

	public void openPlaylist(MyPlaylist playlist) {
		Log.i(TAG, "openPlaylist");
		// Stops only when a track is loaded, which also tells the listener onTrackStop.
		if (mCurrentTrack != null) {
			stopTrack();
		}
		mPlaylist = playlist;
		// The new playlist gets the current mode's repeat flag.
		applyRepeat();
	}

	public MyPlaylist getPlaylist() {
		return mPlaylist;
	}

	public void playTrack() {
		if (mPlaylist == null) {
			return;
		}
		Track track = mPlaylist.getSelectedTrack();
		if (track == null) {
			return;
		}
		// Paused on the same track: resume
		if (mIsPaused && track == mCurrentTrack && mPlayer != null) {
			Log.i(TAG, "resume " + track.getPath());
			mPlayer.start();
			mIsPaused = false;
			return;
		}
		// Any other case, including a paused but different track, loads and plays from the start.
		playSelected();
	}

	public void pauseTrack() {
		// Does nothing when not playing, so a second pause changes neither mIsPaused nor the
		// listener.
		if (mPlayer != null && mPlayer.isPlaying()) {
			Log.i(TAG, "pauseTrack");
			mPlayer.pause();
			mIsPaused = true;
			if (mListener != null) {
				mListener.onTrackPause();
			}
		}
	}

	public void stopTrack() {
		Log.i(TAG, "stopTrack");
		if (mPlayer != null) {
			try {
				// stop() is called only when a track is loaded. An IllegalStateException from stop
				// in another player state is logged and ignored.
				if (mCurrentTrack != null) {
					mPlayer.stop();
				}
			} catch (IllegalStateException e) {
				Log.i(TAG, "stop: " + e);
			}
			// reset returns the player to idle, so setDataSource can be called again later.
			mPlayer.reset();
		}
		mCurrentTrack = null;
		mIsPaused = false;
		// The listener hears onTrackStop even when no player was ever created.
		if (mListener != null) {
			mListener.onTrackStop();
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	/**
	 * Plays the next track. At the end without repeat a completed playlist stops; a user's
	 * next does nothing.
	 */
	public void nextTrack(boolean fromCompletion) {
		Log.i(TAG, "nextTrack " + fromCompletion);
		if (mPlaylist == null) {
			return;
		}
		// false from selectNext means the selection did not move; only the completion path then
		// stops playback.
		if (mPlaylist.selectNext()) {
			playSelected();
		} else if (fromCompletion) {
			stopTrack();
		}
	}

	/**
	 * Plays the previous track. At the start without repeat the current track restarts.
	 */
	public void prevTrack(boolean fromCompletion) {
		Log.i(TAG, "prevTrack " + fromCompletion);
		if (mPlaylist == null) {
			return;
		}
		if (mPlaylist.selectPrev()) {
			playSelected();
		} else if (mCurrentTrack != null && mPlayer != null) {
			// At the start with a track loaded, the track rewinds to 0 and resumes if paused; a
			// playing track keeps playing from 0.
			mPlayer.seekTo(0);
			if (mIsPaused) {
				mPlayer.start();
				mIsPaused = false;
			}
		} else {
			// Nothing is loaded yet, so whatever is selected plays.
			playSelected();
		}
	}

	public void skipToTrack(int index) {
		Log.i(TAG, "skipToTrack " + index);
		if (mPlaylist == null) {
			return;
		}
		// The index is passed on unchecked. playSelected does nothing if the playlist then reports
		// no selected track.
		mPlaylist.select(index);
		playSelected();
	}

	public MyPlaylist.PlaylistPlaybackMode getPlaybackMode() {
		return mPlaybackMode;
	}

	public void setPlaybackMode(MyPlaylist.PlaylistPlaybackMode mode) {
		Log.i(TAG, "setPlaybackMode " + mode);
		mPlaybackMode = mode;
		applyRepeat();
	}

	public void setListener(MyPlayerEngineListener listener) {
		mListener = listener;
	}

	private void applyRepeat() {
		if (mPlaylist != null) {
			// Example: REPEAT and SHUFFLE_AND_REPEAT give true, and NORMAL gives false.
			mPlaylist.setRepeat(mPlaybackMode == MyPlaylist.PlaylistPlaybackMode.REPEAT
					|| mPlaybackMode == MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
		}
	}

	// Loads the selected track from its start and plays it
	private void playSelected() {
		Track track = mPlaylist.getSelectedTrack();
		if (track == null) {
			return;
		}
		// The listener can veto: false from onTrackStart leaves the current track untouched, not
		// even reset.
		if (mListener != null && !mListener.onTrackStart()) {
			Log.i(TAG, "start cancelled");
			return;
		}
		Log.i(TAG, "play " + track.getPath());
		MediaPlayer player = getPlayer();
		try {
			player.reset();
			// Cleared before loading, so after a failure mCurrentTrack stays null and playTrack
			// will not try to resume.
			mCurrentTrack = null;
			mIsPaused = false;
			player.setDataSource(track.getPath());
			// prepare() blocks the calling thread until the file is ready to play.
			player.prepare();
			player.start();
			// Set only after start succeeds.
			mCurrentTrack = track;
		} catch (Exception e) {
			// Any exception from reset, setDataSource, prepare or start lands here, and
			// onTrackChanged is then not called.
			Log.i(TAG, "play failed: " + e);
			mCurrentTrack = null;
			if (mListener != null) {
				mListener.onTrackStreamError();
			}
			return;
		}
		if (mListener != null) {
			mListener.onTrackChanged(track);
		}
	}

	private MediaPlayer getPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// Listeners are attached once, when the player is first made.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.i(TAG, "onCompletion");
					// A finished track counts as completion, so at the end with no next track
					// playback stops.
					nextTrack(true);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG, "onError " + what + " " + extra);
					// The player needs a reset before the next track
					mCurrentTrack = null;
					mIsPaused = false;
					if (mListener != null) {
						mListener.onTrackStreamError();
					}
					// Returning true marks the error handled, so MediaPlayer does not also call
					// the completion listener and skip ahead.
					return true;
				}
			});
		}
		return mPlayer;
	}
}
