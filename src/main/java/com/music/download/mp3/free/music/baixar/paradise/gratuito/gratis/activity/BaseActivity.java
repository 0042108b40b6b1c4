/*
 * Base activity that lays a video player over the fragment content and lets it walk through a
 * playlist. playVideos or playVideosDB copy the chosen list, rotate it so the tapped item comes
 * first, and call playCurrentTrack. That method queues a stream-URL lookup on a single worker
 * thread, and the YTUriExtractor callback posts the chosen URL back to the UI thread to prepare
 * the MediaPlayer. onPrepared then starts playback and binds the VideoControllerView, which drives
 * the player through this class's MediaPlayerControl methods. The worker and UI threads share the
 * current track, the resolved URL and the loading flag, so these fields are volatile or atomic.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.MyBaseAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.TracksListVideoAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.VideoControllerView;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeUriExtractor;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YtFile;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.views.HorizontalListView;
import com.startapp.android.publish.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivity extends FragmentActivity implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		VideoControllerView.MediaPlayerControl {

	/**
	 * When true, the stream lookup tries format key 22 first and adds it to the front of the
	 * fallback list.
	 */
	public static volatile boolean isHighQuality;
	/**
	 * When true, opening the player goes straight to landscape at full size, and closing it keeps
	 * that full-size layout instead of restoring the 250dp height.
	 */
	public static volatile boolean isFullscreenMode;
	/**
	 * Read only in onCreate: when true, the window keeps the screen on while this activity is
	 * shown.
	 */
	public static volatile boolean isSleepMode;

	/**
	 * Current playlist, rotated so the tapped item sits at index 0; mPosition indexes into it, and
	 * playVideos replaces it with a new list on every call.
	 */
	private ArrayList<Track> mVideosList = new ArrayList<Track>();

	private MediaPlayer mPlayer;
	private SurfaceHolder videoHolder;
	private SurfaceView videoSurface;
	private VideoControllerView mController;
	private RelativeLayout mVideoContainer;
	private RelativeLayout mVideoTopContainer;
	/**
	 * Whether the player is in the enlarged layout; resizePlayer flips it, and the controller
	 * reads it through isFullScreen().
	 */
	private boolean isFullScreen;
	private HorizontalListView mHorListView;

	private ImageButton mResizeVideo;
	private ImageButton mCloseVideo;
	private ProgressBar mProgressBar;
	private RelativeLayout mBackgroundOverlay;
	private ImageView mImagePreview;

	/**
	 * A single thread, so URL lookups run one at a time in the order tracks were picked; it is
	 * shut down in onDestroy.
	 */
	private ExecutorService mExecutor;
	/**
	 * True from the start of a track's URL lookup until its extractor callback ends; while it is
	 * true, touches do not show the controller.
	 */
	private AtomicBoolean isLoading = new AtomicBoolean();
	private MyImageUtil mMyImageUtil;
	private Handler mHandler;
	public static volatile int sLayout;
	public static volatile int sSortOrder;
	/**
	 * Index in mVideosList of the track now loading or playing; the adapter highlights this index.
	 */
	private int mPosition;
	private boolean isRepeat;

	/**
	 * URL picked by the latest extractor callback, or null when none was found; written by the
	 * callback and read in onPrepared.
	 */
	volatile private String mFinalDownloadUrl = null;
	private boolean mFromLastView;
	/**
	 * Track picked most recently; extractor results for any other track are dropped by an identity
	 * check against this field.
	 */
	private volatile Track mCurrentTrack;
	private TextView mTitle;
	private TracksListVideoAdapter mAdapter;

	/**
	 * Reset to 0 on each prepare and updated by the buffering listener; the controller reads it
	 * through getBufferPercentage.
	 */
	private int mBufferingPercent;

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image loader comes from the application object, so the playlist views and the
		// preview share it.
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.hide();
		}
		mHandler = new Handler();
		mExecutor = Executors.newSingleThreadExecutor();

		// The layout holding these ids must already be the content view when this runs, or
		// findViewById returns null and the listener calls throw.
		mResizeVideo = findViewById(R.id.resizeVideo);
		mResizeVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resizePlayer();
			}

		});

		mCloseVideo = findViewById(R.id.closeVideo);
		mCloseVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeVideoPlayer();
			}
		});

		mProgressBar = findViewById(R.id.progress);
		mTitle = findViewById(R.id.titleVideo);

		mBackgroundOverlay = findViewById(R.id.backgroundOverlay);
		mImagePreview = findViewById(R.id.imagePreview);
		videoSurface = findViewById(R.id.videoSurface);
		mHorListView = findViewById(R.id.hlv);

		mPlayer = new MediaPlayer();
		mVideoContainer = findViewById(R.id.videoContainer);
		mVideoTopContainer = findViewById(R.id.videoTopContainer);

		// An empty click listener makes the container clickable, so taps on the player are
		// consumed and do not reach the views beneath it.
		mVideoContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mVideoContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the event go on to the click listener, so a touch both
				// shows the controller and is consumed.
				if (!isLoading.get() && mController != null) {
					mController.show();
				}
				return false;
			}
		});

		// surfaceCreated binds the player to this surface once the surface exists.
		videoHolder = videoSurface.getHolder();
		videoHolder.addCallback(this);
	}

	private void closeVideoPlayer() {
		Log.i("closeVideoPlayer()", "closeVideoPlayer()");
		stopPlay();
		// reset keeps listeners, so the prepared listener is cleared here; the extractor sets it
		// again for the next track.
		mPlayer.setOnPreparedListener(null);
		mVideoContainer.setVisibility(View.GONE);
		// Releases any landscape lock set by the fullscreen paths.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// In fullscreen mode the container stays full size while hidden, ready for the next open,
		// and the isFullScreen flag is left as it was.
		if (isFullscreenMode) {
			mHorListView.setVisibility(View.GONE);
			mVideoTopContainer.setVisibility(View.GONE);
			mVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		} else {
			mVideoTopContainer.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams videoLayoutParams = (LayoutParams) mVideoContainer.getLayoutParams();
			// 250dp is converted with the display density; at a density of 2.0 this gives 500
			// pixels.
			videoLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
					getResources().getDisplayMetrics());
			mVideoContainer.setLayoutParams(videoLayoutParams);
			setFullScreen(false);
		}
	}

	private void resizePlayerToFullscreen() {
		mHorListView.setVisibility(View.GONE);
		mVideoTopContainer.setVisibility(View.GONE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setFullScreen(true);
	}

	/**
	 * Toggles between the 250dp embedded layout and landscape full size, then stores the new
	 * state; leaving full size does not re-show the playlist strip.
	 */
	private void resizePlayer() {
		boolean fullScreen = isFullScreen();
		if (fullScreen) {
			mVideoTopContainer.setVisibility(View.VISIBLE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			RelativeLayout.LayoutParams videoLayoutParams = (LayoutParams) mVideoContainer.getLayoutParams();
			videoLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
					getResources().getDisplayMetrics());
			mVideoContainer.setLayoutParams(videoLayoutParams);

		} else {
			mHorListView.setVisibility(View.GONE);
			mVideoTopContainer.setVisibility(View.GONE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		setFullScreen(!fullScreen);
	}

	protected void changePage(Fragment f) {
		if (f != null) {
			FragmentManager fm = getSupportFragmentManager();
			// Replaces whatever fragment is in R.id.main; a null fragment is ignored.
			fm.beginTransaction().replace(R.id.main, f).commit();
		}
	}

	/**
	 * Each call with true adds another banner to the frame, so the frame should be set up once per
	 * activity.
	 */
	protected void initAds(boolean isShowBanner) {
		FrameLayout adViewLayout = findViewById(R.id.adView);
		if (isShowBanner) {
			adViewLayout.setVisibility(View.VISIBLE);
			Banner startAppBanner = new Banner(this);
			RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adViewLayout.addView(startAppBanner, bannerParameters);
		} else {
			adViewLayout.setVisibility(View.GONE);
		}
	}

	private void initVideoPlayer() {
		Log.i("initVideoPlayer()", "initVideoPlayer()");
		// The adapter holds the list built just before, so this must run after mVideosList is
		// replaced.
		mAdapter = new TracksListVideoAdapter(this, mVideosList);
		mHorListView.setAdapter(mAdapter);
		mHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Tapping the track already playing just hides the strip, without restarting it.
				if (mPosition != position) {
					playCurrentTrack(position);
				}
				mHorListView.setVisibility(View.GONE);
				updateAdapter();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mController != null) {
					Log.i("onCompletion", "onCompletion " + mController.getCurrentProgressPosition());
					// Moves on only when the controller reports a progress value above 99; other
					// completions are ignored. With looping on, MediaPlayer reports no completion,
					// so repeat keeps the same track.
					if (mController.getCurrentProgressPosition() > 99) {
						nextTrack();
					}
				}
			}
		});
	}

	private void playCurrentTrack(int pos) {
		Log.i("playCurrentTrack()", pos + "");
		Track currentTrack = null;
		try {
			currentTrack = mVideosList.get(pos);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// An out-of-range index makes get throw, which is caught above, and the method returns
		// here with the current playback left running.
		if (!(pos < mVideosList.size() && pos >= 0)) {
			return;
		}
		if (currentTrack == null) {
			Log.i("playCurrentTrack", "playCurrentTrack NULL");
			return;
		}
		// The old stream is stopped before the shared track fields change, so nothing from it is
		// reported against the new track.
		stopPlay();
		Log.i("playCurrentTrack", "playCurrentTrack");
		mPosition = pos;
		mCurrentTrack = currentTrack;
		mTitle.setText(currentTrack.getName());

		// A new controller per track; onPrepared binds it to this player later, so it stays
		// unbound until the stream is ready.
		mController = new VideoControllerView(this, currentTrack);

		try {
			mProgressBar.setVisibility(View.VISIBLE);
			mBackgroundOverlay.setVisibility(View.VISIBLE);

			// Set before the lookup is queued, so touches cannot show the unbound controller.
			isLoading.set(true);

			final String id = currentTrack.getId();
			final Track track = currentTrack;

			mMyImageUtil.loadImage(currentTrack.getThumbnailURL(), mImagePreview);

			// get downloadUrl
			mExecutor.execute(new Runnable() {

				@Override
				public void run() {
					String youtubeLink = "http://youtube.com/watch?v=" + id;
					// A new extractor per track, holding the track so its result can be matched
					// against mCurrentTrack later.
					YouTubeUriExtractor ytEx = new YTUriExtractor(BaseActivity.this, track);
					ytEx.load(youtubeLink);
				}
			});
		} catch (Exception e) {
			// Reached when execute refuses the task, as it does once the executor is shut down.
			e.printStackTrace();
			Toast.makeText(
					this,
					getString(R.string.msg_cannot_load_video) + "\n" + currentTrack.getName(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same rule as the container's touch listener: the controller shows only when no lookup is
		// pending.
		if (!isLoading.get() && mController != null) {
			mController.show();
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////
	// SURFACE VIEW
	// ////////////////////////////////////////////////////////////

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceCreated()", "surfaceCreated()");
		mPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// ////////////////////////////////////////////////////////////
	// ON PREPARE
	// ////////////////////////////////////////////////////////////

	/** No stream found, or one that cannot be set or prepared, or that fails while it plays. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, R.string.msg_cannot_load_video, Toast.LENGTH_SHORT).show();
		mProgressBar.setVisibility(View.GONE);
		mImagePreview.setImageBitmap(null);
		mBackgroundOverlay.setVisibility(View.GONE);
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener. The extractor paths call this directly, too.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		Log.i("onPrepared()", "onPrepared()");

		// mController is always set by playCurrentTrack before the lookup that leads here starts.
		mController.setMediaPlayer(this);
		mBufferingPercent = 0;
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mBufferingPercent = percent;
			}
		});
		mController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
		mPlayer.start();
		// Posted, so the overlay and progress bar update after start returns; a null URL here
		// means the latest lookup found nothing.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mFinalDownloadUrl != null) {
					mCurrentTrack.setHighQualityUrl(mFinalDownloadUrl);
					mBackgroundOverlay.setVisibility(View.GONE);
				} else {
					Toast.makeText(BaseActivity.this, R.string.msg_cannot_load_video, Toast.LENGTH_SHORT).show();
				}
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	// ////////////////////////////////////////////////////////////
	// MEDIA PLAYER CONTROLLER
	// ////////////////////////////////////////////////////////////

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return mBufferingPercent;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public void pause() {
		mPlayer.pause();
	}

	@Override
	public void seekTo(int i) {
		mPlayer.seekTo(i);
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setFullScreen(boolean val) {
		isFullScreen = val;
	}

	@Override
	public void toggleFullScreen() {
		resizePlayer();
	}

	@Override
	public void setVolume(int progress) {
		// Maps a 0 to 100 slider value to a gain from 0.0 to 1.0; for example, 50 gives 0.5 on
		// both channels.
		float volume = (float) (progress / 100.0);
		mPlayer.setVolume(volume, volume);
	}

	private void stopPlay() {
		// The controller goes with the stream it drove, so only a new track's controller shows.
		if (mController != null) {
			mController.hide();
		}
		// Only a loaded stream's errors are reported: stopping an idle player is not one.
		mPlayer.setOnErrorListener(null);
		mPlayer.stop();
		// reset brings the player back to idle, so setDataSource can be called again for the next
		// stream.
		mPlayer.reset();
	}

	@Override
	protected void onStop() {
		// Every stop closes the player, so leaving the screen ends playback and drops any pending
		// prepare.
		closeVideoPlayer();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow interrupts a lookup in progress before the player is released.
		mExecutor.shutdownNow();
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public void nextTrack() {
		// mPosition moves before the bound check; with 3 tracks at index 2, newPosition is 3,
		// which fails the check, and the player closes.
		int newPosition = ++mPosition;
		if (newPosition < mVideosList.size()) {
			playCurrentTrack(newPosition);
			updateAdapter();
		} else {
			closeVideoPlayer();
		}
	}

	@Override
	public void prevTrack() {
		// At index 0, newPosition becomes -1, so stepping back past the first track closes the
		// player.
		int newPosition = --mPosition;
		if (newPosition >= 0) {
			playCurrentTrack(newPosition);
			updateAdapter();
		} else {
			closeVideoPlayer();
		}
	}

	// ////////////////////////////////////////////////////////
	// MENU
	// ////////////////////////////////////////////////////////

	@Override
	public void showPlaylist() {
		if (mHorListView.getVisibility() == View.VISIBLE) {
			mHorListView.setVisibility(View.GONE);
		} else {
			mHorListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setRepeat(ImageView v) {
		// Flips repeat, shows the matching icon and applies looping to the current player.
		isRepeat = !isRepeat;
		if (isRepeat) {
			v.setImageResource(R.drawable.ic_repeat_active_white);
		} else {
			v.setImageResource(R.drawable.ic_repeat_blue);
		}
		if (mPlayer != null) {
			mPlayer.setLooping(isRepeat);
		}
	}

	private void removeFavorite(final Track track) {
		String deleteBody = getString(R.string.dialog_delete_from_favorite_body);
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.dialog_delete_from_favorite_title);
		adb.setMessage(deleteBody + track.getName() + " ?");
		adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The database delete runs on its own thread, off the UI thread, once the user
				// confirms.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MySql.removeFavorite(getApplicationContext(), track, "");
					}
				}).start();
			}
		});
		adb.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	@Override
	public void showMenu(Track track) {
		// The type is set before the favourite check and before the track is passed on.
		track.setType("media");
		if (MyApp.getInstance().isFavorite(track)) {
			removeFavorite(track);
		} else {
			startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", track)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	@Override
	public void prevStep() {
		// Seeks 10000 ms back from the current position; for example, 25000 ms goes to 15000 ms.
		mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000);
	}

	@Override
	public void nextStep() {
		// Seeks 10000 ms ahead of the current position.
		mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000);
	}

	private void updateAdapter() {
		// Tells the adapter which index is playing and redraws the strip.
		mAdapter.setPosition(mPosition);
		mAdapter.notifyDataSetChanged();

	}

	public void playVideos(MyBaseAdapter adapter, int position) {
		if (adapter == null) {
			return;
		}
		if (isFullscreenMode) {
			resizePlayerToFullscreen();
		}
		mVideoContainer.setVisibility(View.VISIBLE);

		// Copies the items into a new list, so the caller's adapter data is not changed.
		ArrayList<Track> list = new ArrayList<Track>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Track track = adapter.getItem(i);
			list.add(track);
		}
		mVideosList = list;
		// Rotates the list so the tapped item comes first: [A,B,C,D] with position 2 becomes
		// [C,D,A,B], and next then plays C, D, A, B. position must lie between 0 and the size, or
		// subList throws.
		if (mVideosList.size() > 1) {
			List<Track> subOne = mVideosList.subList(position, mVideosList.size());
			List<Track> subTwo = mVideosList.subList(0, position);

			mVideosList = new ArrayList<Track>();
			mVideosList.addAll(subOne);
			mVideosList.addAll(subTwo);
		}
		// With an empty adapter, playCurrentTrack(0) fails its range check and nothing plays.
		mPosition = 0;
		initVideoPlayer();
		playCurrentTrack(mPosition);
	}

	public void playVideosDB(AdapterView<?> adapterView, int position) {
		if (adapterView == null) {
			return;
		}
		if (isFullscreenMode) {
			resizePlayerToFullscreen();
		}
		mVideoContainer.setVisibility(View.VISIBLE);
		mVideosList.clear();
		for (int i = 0; i < adapterView.getCount(); i++) {
			// Each row is a Cursor, turned into a Track by MySql.initTrack.
			Cursor c = (Cursor) adapterView.getItemAtPosition(i);
			Track track = MySql.initTrack(c);
			mVideosList.add(track);
		}
		// The same rotation as in playVideos, so the tapped row plays first.
		if (mVideosList.size() > 1) {
			List<Track> subOne = mVideosList.subList(position, mVideosList.size());
			List<Track> subTwo = mVideosList.subList(0, position);

			mVideosList = new ArrayList<Track>();
			mVideosList.addAll(subOne);
			mVideosList.addAll(subTwo);
		}
		mPosition = 0;
		initVideoPlayer();
		playCurrentTrack(mPosition);
	}

	@Override
	public void onBackPressed() {
		// Back first hides the controller and playlist strip, then closes the player, and only
		// then leaves the activity.
		if ((mController != null && mController.isShowing()) || mHorListView.getVisibility() == View.VISIBLE) {
			if (mController != null) {
				mController.hide();
			}
			mHorListView.setVisibility(View.GONE);
		} else if (mVideoContainer.getVisibility() == View.VISIBLE) {
			closeVideoPlayer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds one lookup's result to the track it was started for, so results that arrive late
	 * cannot play the wrong video.
	 */
	private class YTUriExtractor extends YouTubeUriExtractor {

		// The track this extraction was started for.
		private final Track mTrack;

		YTUriExtractor(Context ctx, Track track) {
			super(ctx);
			mTrack = track;
		}

		@Override
		public void onUrisAvailable(final String videoId, final String videoTitle,
				final SparseArray<YtFile> ytFiles) {
			Log.i("onUrisAvailable()", "onUrisAvailable()");
			// Another track was picked meanwhile: its own extraction follows this one.
			if (mTrack != mCurrentTrack) {
				return;
			}
			// The shared URL is cleared first, so a failed lookup never leaves the previous
			// track's URL for onPrepared.
			String downloadUrl = null;
			mFinalDownloadUrl = null;

			if (ytFiles != null) {
				// Format keys in the order tried; SparseArray.get returns null for a missing key,
				// so the getUrl call throws, and the catch moves on.
				int lYouTubeFmtQuality = 18;
				int[] formats = { 18, 36, 17 };
				if (isHighQuality) {
					lYouTubeFmtQuality = 22;
					formats = new int[] { 22, 18, 36, 17 };
				}

				try {
					downloadUrl = ytFiles.get(lYouTubeFmtQuality).getUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (downloadUrl == null) {
					// Stops at the first key that yields a URL; with high quality on and only 36
					// present, 22 fails above, then 22 and 18 fail here, and 36 is used.
					for (int i = 0; downloadUrl == null && i < formats.length; i++) {
						try {
							downloadUrl = ytFiles.get(formats[i]).getUrl();
							Log.i("onUrisAvailable", "format " + formats[i]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Published for onPrepared, which checks it before hiding the overlay.
				mFinalDownloadUrl = downloadUrl;
				Log.i("downloadUrl()", downloadUrl + "");
				if (downloadUrl != null) {
					mTrack.setHighQualityUrl(downloadUrl);
					final String url = downloadUrl;
					// The player is driven on the UI thread alone, and only for the track still
					// selected in a player that is still open.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mTrack != mCurrentTrack || mVideoContainer.getVisibility() != View.VISIBLE) {
								return;
							}
							try {
								// The player may be in any state at this point, so it is reset
								// before the new data source is set.
								mPlayer.reset();
								mPlayer.setDataSource(url);
								mPlayer.setOnPreparedListener(BaseActivity.this);
								mPlayer.setOnErrorListener(BaseActivity.this);
								// Preparation finishes later through onPrepared or onError.
								mPlayer.prepareAsync();
								mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

							} catch (Exception e) {
								e.printStackTrace();
								// A failure while setting the source takes the same path as a
								// playback error.
								onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
							}
						}
					});
					// add to last view
					MyUtils.addToLastView(BaseActivity.this, mTrack);
				} else {
					// No usable format: the error UI is shown on the UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
						}
					});
				}

			} else {
				// No format map at all is handled like a missing format.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				});

			}
			// Cleared only here, so a result dropped by the identity check leaves the flag set
			// until the newer track's callback ends.
			isLoading.set(false);
		}
	}
}
