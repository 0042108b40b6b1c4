/*
 * Builds a control bar that setAnchorView inflates into this view and that show() adds to the
 * bottom of the anchor layout. show() does nothing until both setMediaPlayer and setAnchorView
 * have been called. While the bar shows, one handler runs a progress tick every second and a hide
 * task three seconds after the last show(); hide() removes the bar and both tasks. Button presses
 * and seek-bar drags go to MediaPlayerControl.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

/**
 * The player's controls over the video. Each button hands on to the MediaPlayerControl; the bar
 * hides itself a few seconds after it was shown.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener {

	/**
	 * Milliseconds the bar stays up after the last show() or the end of a seek drag.
	 */
	private static final int SHOW_TIMEOUT = 3000;

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();

		void setVolume(int progress);

		void nextTrack();

		void prevTrack();

		void showPlaylist();

		void setRepeat(ImageView v);

		void showMenu(Track track);

		void prevStep();

		void nextStep();
	}

	private MediaPlayerControl mPlayer;
	private Track mTrack;
	private ViewGroup mAnchor;
	private View mRoot;
	private ImageButton mPauseButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private boolean mShowing;
	private Handler mHandler = new Handler();

	private Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	// Keeps the time and the seek bar moving while the controller shows.
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			mHandler.postDelayed(this, 1000);
		}
	};

	public VideoControllerView(Context context, Track track) {
		super(context);
		mTrack = track;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// The volume the user set last time applies to every video.
		mPlayer.setVolume(MyApp.getInstance().getPlayerVolumeVideo());
	}

	/**
	 * Each call discards any earlier inflated bar, so the view lookups in initControllerView
	 * always point at the current layout.
	 */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		removeAllViews();
		mRoot = LayoutInflater.from(getContext()).inflate(R.layout.media_controller, this, false);
		addView(mRoot);
		initControllerView(mRoot);
	}

	private void initControllerView(View v) {
		mPauseButton = v.findViewById(R.id.pause);
		int[] buttons = { R.id.pause, R.id.rew, R.id.ffwd, R.id.prev, R.id.next, R.id.playlist, R.id.repeat,
				R.id.menuButton, R.id.fullscreen };
		for (int id : buttons) {
			v.findViewById(id).setOnClickListener(this);
		}
		mCurrentTime = v.findViewById(R.id.time_current);
		mEndTime = v.findViewById(R.id.time);
		mProgress = v.findViewById(R.id.mediacontroller_progress);
		// The seek bar works in thousandths of the duration: with a 240000 ms video, dragging to
		// 250 seeks to 60000 ms. The long cast keeps duration times 1000 from overflowing an int
		// on videos longer than about 35 minutes.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the hide timer while the finger is on the bar, and onStopTrackingTouch
				// starts it again, so the bar cannot vanish mid-drag.
				mHandler.removeCallbacks(mHideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT);
			}
		});
		SeekBar volume = v.findViewById(R.id.volume);
		volume.setMax(100);
		volume.setProgress(MyApp.getInstance().getPlayerVolumeVideo());
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					mPlayer.setVolume(progress);
					// Stored on the app so the next video's setMediaPlayer call starts at this
					// volume.
					MyApp.getInstance().setPlayerVolumeVideo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void show() {
		if (mAnchor == null || mPlayer == null) {
			return;
		}
		// Adding a view that already has a parent throws, so the flag guards addView; later calls
		// only refresh the bar and restart its timers.
		if (!mShowing) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mAnchor.addView(this, params);
			mShowing = true;
		}
		// Removing first keeps repeated show() calls from stacking several one-second ticks. The
		// direct run fills the times at once and then reposts itself.
		mHandler.removeCallbacks(mProgressRunnable);
		mProgressRunnable.run();
		updatePausePlay();
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT);
	}

	public void hide() {
		if (mShowing && mAnchor != null) {
			mAnchor.removeView(this);
		}
		mShowing = false;
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.removeCallbacks(mProgressRunnable);
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * How much of the video has played, 0 to 100.
	 */
	public int getCurrentProgressPosition() {
		// Returns 0 when there is no player or no known duration, which also avoids dividing by
		// zero. Otherwise 30000 ms played of 120000 gives 25.
		if (mPlayer == null || mPlayer.getDuration() <= 0) {
			return 0;
		}
		return (int) ((long) mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration());
	}

	/**
	 * Reached only after show() has checked mPlayer. The bar is left as it was while the duration
	 * is unknown. The buffered part maps 0 to 100 percent onto the 0 to 1000 scale, so 40 percent
	 * becomes 400.
	 */
	private void updateProgress() {
		int duration = mPlayer.getDuration();
		int position = mPlayer.getCurrentPosition();
		if (duration > 0) {
			mProgress.setProgress((int) ((long) position * 1000 / duration));
		}
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mCurrentTime.setText(MyUtils.secondsToString((long) position / 1000));
		mEndTime.setText(MyUtils.secondsToString((long) duration / 1000));
	}

	private void updatePausePlay() {
		mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_pause_blue : R.drawable.ic_play_blue);
	}

	@Override
	public void onClick(View v) {
		if (mPlayer == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.pause:
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				updatePausePlay();
				break;
			case R.id.rew:
				mPlayer.prevStep();
				break;
			case R.id.ffwd:
				mPlayer.nextStep();
				break;
			case R.id.prev:
				mPlayer.prevTrack();
				break;
			case R.id.next:
				mPlayer.nextTrack();
				break;
			case R.id.playlist:
				mPlayer.showPlaylist();
				break;
			case R.id.repeat:
				mPlayer.setRepeat((ImageView) v);
				break;
			case R.id.menuButton:
				mPlayer.showMenu(mTrack);
				break;
			case R.id.fullscreen:
				mPlayer.toggleFullScreen();
				break;
		}
		// A press while the bar is up calls show() again, which restarts the three-second hide
		// timer and refreshes the play icon and the times.
		if (mShowing) {
			show();
		}
	}
}
