/*
 * Controls the app's shared player engine from intent actions, keeps a notification with play
 * controls for the current track, and pauses playback during phone calls. onCreate takes the
 * engine and the app's listener from MyApp and gives the engine a local listener. That listener
 * forwards every engine event to the app's listener and keeps the notification in step. It also
 * registers the call listener and starts a notification refresh every 10 seconds. onStartCommand
 * maps each action string to an engine call, then rebuilds the notification and calls
 * startForeground. onDestroy undoes the setup, and the static instance lets other code reach the
 * service while it runs.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import java.util.concurrent.TimeUnit;

public class MyPlayerService extends Service {
	/**
	 * One ID is shared by notify, cancel and startForeground, so all three act on the same
	 * notification.
	 */
	public static final int PLAYING_NOTIFY_ID = 19123;
	private static final String TAG = "PlayerService";

	private PhoneStateListener mPhoneStateListener;
	private TelephonyManager mTelephonyManager;

	private MyApp mApp;

	private NotificationManager mNotificationManager = null;

	private Handler mHandler;

	private MyPlayerEngine mPlayerEngine;
	/**
	 * The app's own listener, which gets every forwarded event; the forwarders check it for null
	 * before each call.
	 */
	private MyPlayerEngineListener mRemoteEngineListener;

	private MyImageUtil mMyImageUtil;

	/**
	 * Set at the end of onCreate and cleared first thing in onDestroy, so get and hasInstance
	 * report the service only while it is set up.
	 */
	public static MyPlayerService sInstance;

	private Runnable updateWidgetRunnable = new Runnable() {
		@Override
		public void run() {
			// Only a playing track's notification is refreshed, so one that a stop removed stays
			// gone.
			if (mPlayerEngine != null && mPlayerEngine.isPlaying()) {
				updateWidget(false);
			}
			Log.i("updateWidget()", "updateWidget()");
			// The runnable reposts itself, so once onCreate schedules it the notification is
			// refreshed every 10 seconds until onDestroy removes it. It passes false, so no
			// playing-row broadcast is sent.
			mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; callers reach it by starting it with
		// an action, or through sInstance.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "Player Service onCreate");

		// The handler is tied to the thread running onCreate, so the periodic refresh runs on that
		// same thread.
		mHandler = new Handler();

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mApp = MyApp.getInstance();
		mPlayerEngine = mApp.getPlayerEngine();
		mRemoteEngineListener = mApp.getPlayerEngineListener();
		// The engine now reports to the service first; the app's listener still gets each event
		// through mLocalEngineListener, and onDestroy restores it directly.
		mPlayerEngine.setListener(mLocalEngineListener);

		mMyImageUtil = mApp.getMyImageUtil();

		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.i(TAG, "PlayerService::onCallStateChanged");
				// Any state other than idle, that is ringing or off-hook, pauses the track; going
				// back to idle does not resume it.
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					if (mPlayerEngine != null) {
						mPlayerEngine.pauseTrack();
					}
				}
			}
		};
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// The first refresh comes 10 seconds after creation; the runnable then reschedules itself.
		mHandler.postDelayed(updateWidgetRunnable,
				TimeUnit.SECONDS.toMillis(10));

		sInstance = this;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent or an intent with no action changes nothing; START_NOT_STICKY tells the
		// system not to recreate the service after killing it.
		if (intent != null) {
			String action = intent.getAction();

			if (action != null) {
				Log.i(TAG, "Player Service onStart - " + action);

				// Stop pauses instead of stopping and removes the notification without calling
				// startForeground; stopSelfResult ends the service only if no newer start request
				// has arrived since this one.
				if (action.equals("com.tricode.media_music_player.player.stop")) {
					mPlayerEngine.pauseTrack();
					mNotificationManager.cancel(PLAYING_NOTIFY_ID);

					updateBigWidget();
					stopSelfResult(startId);

				} else {
					// Every other action, even one matching none of the branches, ends with the
					// notification being rebuilt and posted and the service put in the foreground.
					if (action.equals("com.tricode.media_music_player.player.toggle_play")) {
						Log.i(TAG, "PLAYER ACTION_TOGGLE_PLAYBACK");

						if (mPlayerEngine.isPlaying()) {
							mPlayerEngine.pauseTrack();
						} else {
							mPlayerEngine.playTrack();
						}

					} else if (action.equals("com.tricode.media_music_player.player.play")) {
						Log.i(TAG, "ACTION_PLAY");
						mPlayerEngine.playTrack();

					} else if (action.equals("com.tricode.media_music_player.player.pause")) {
						Log.i(TAG, "ACTION_PAUSE");
						mPlayerEngine.pauseTrack();

					} else if (action.equals("com.tricode.media_music_player.player.next")) {
						Log.i(TAG, "ACTION_NEXT");
						mPlayerEngine.nextTrack(false);

					} else if (action.equals("com.tricode.media_music_player.player.prev")) {
						Log.i(TAG, "ACTION_PREV");
						mPlayerEngine.prevTrack(false);

					} else if (action.equals("com.tricode.media_music_player.player.skip_to")) {
						Log.i(TAG, "ACTION_SKIP_TO");
						// A missing extra reads as 0, so the engine jumps to the first track.
						int index = intent.getIntExtra("EXTRA_INDEX", 0);
						getPlayerEngine().skipToTrack(index);

					} else if (action.equals("com.tricode.media_music_player.player.shuffle")) {
						Log.i(TAG, "ACTION_SHUFFLE");

						// Toggle shuffle while keeping the repeat state
						switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							getPlayerEngine().setPlaybackMode(
									MyPlaylist.PlaylistPlaybackMode.SHUFFLE);
							shufflePlaylist(true);
							break;
						case SHUFFLE:
							getPlayerEngine().setPlaybackMode(
									MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case REPEAT:
							getPlayerEngine()
									.setPlaybackMode(
											MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							shufflePlaylist(true);
							break;
						case SHUFFLE_AND_REPEAT:
							getPlayerEngine()
									.setPlaybackMode(
											MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;

						default:
							break;
						}

						// Lets the on-screen player bar redraw its shuffle and repeat buttons for
						// the new mode.
						sendBroadcast(new Intent(
								"com.tricode.media_music_player.ACTION_UPDATE_PLAYER_BAR"));

					} else if (action.equals("com.tricode.media_music_player.player.repeat")) {
						Log.i(TAG, "ACTION_REPEAT");

						// Toggle repeat while keeping the shuffle state
						switch (getPlayerEngine().getPlaybackMode()) {
						case NORMAL:
							setRepeat(true);
							getPlayerEngine().setPlaybackMode(
									MyPlaylist.PlaylistPlaybackMode.REPEAT);
							break;
						case SHUFFLE:
							setRepeat(true);
							getPlayerEngine()
									.setPlaybackMode(
											MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
							break;
						case REPEAT:
							setRepeat(false);
							getPlayerEngine()
									.setPlaybackMode(
											MyPlaylist.PlaylistPlaybackMode.NORMAL);
							break;
						case SHUFFLE_AND_REPEAT:
							setRepeat(false);
							getPlayerEngine()
									.setPlaybackMode(
											MyPlaylist.PlaylistPlaybackMode.SHUFFLE);
							break;

						default:
							break;
						}

						sendBroadcast(new Intent(
								"com.tricode.media_music_player.ACTION_UPDATE_PLAYER_BAR"));
					}

					// Passing true also sends the playing-row broadcast. Reusing PLAYING_NOTIFY_ID
					// means startForeground replaces the notification that updateWidget just
					// posted and does not add a second one.
					Notification notify = updateWidget(true);
					startForeground(PLAYING_NOTIFY_ID, notify);
				}
			}

		}

		return START_NOT_STICKY;
	}

	private void shufflePlaylist(boolean shuffle) {
		// Only a true flag with an existing playlist shuffles it. Skipping to index 0 then starts
		// playback from the head of the new order.
		MyPlaylist playlist = getPlayerEngine().getPlaylist();
		if (shuffle && playlist != null) {
			playlist.shuffle();
			getPlayerEngine().skipToTrack(0);
		}
	}

	private void setRepeat(boolean repeat) {
		// The playlist keeps its own repeat flag as well as the engine's playback mode, so the
		// repeat branches update both.
		getPlayerEngine().getPlaylist().setRepeat(repeat);
	}

	@Override
	public void onDestroy() {
		sInstance = null;
		Log.i(TAG, "Player Service onDestroy");
		// Removing the callback stops the runnable from posting itself again after the service is
		// gone.
		mHandler.removeCallbacks(updateWidgetRunnable);
		mPlayerEngine.stopTrack();
		// The engine outlives the service: it goes back to the app's own listener.
		mPlayerEngine.setListener(mRemoteEngineListener);
		// After this, updateWidget builds only a notification without a track, and the call
		// listener's null check skips pausing.
		mPlayerEngine = null;
		// LISTEN_NONE unregisters the call listener that onCreate added.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public MyPlayerEngine getPlayerEngine() {
		return mPlayerEngine;
	}

	/**
	 * Each event goes to the app's listener when there is one. A track change also records the
	 * track ID and refreshes the notification, and a stop also removes the notification.
	 */
	private MyPlayerEngineListener mLocalEngineListener = new MyPlayerEngineListener() {

		@Override
		public void onTrackBuffering(int percent) {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackBuffering(percent);
		}

		@Override
		public void onTrackChanged(Track track) {
			// The current track ID on MyApp is updated before the app's listener hears of the
			// change.
			mApp.setCurrentTrackId(track.getId());

			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackChanged(track);

			updateWidget(true);
		}

		@Override
		public void onTrackProgress(int seconds) {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackProgress(seconds);
		}

		@Override
		public void onTrackStop() {
			// The notification is removed before the app's listener is told, so a stopped track
			// leaves no controls on screen.
			mNotificationManager.cancel(PLAYING_NOTIFY_ID);
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackStop();
		}

		@Override
		public boolean onTrackStart() {
			// The app's listener decides the return value; without one, the answer is true.
			if (mRemoteEngineListener != null)
				return mRemoteEngineListener.onTrackStart();

			return true;
		}

		@Override
		public void onTrackPause() {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackPause();
		}
		@Override
		public void onTrackStreamError() {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackStreamError();
		}
	};

	/**
	 * The context argument is unused; the result is null whenever the service is not running.
	 */
	public static MyPlayerService get(Context context) {
		return sInstance;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * The default icons are always set. Only a non-null track adds the title, duration, click
	 * actions and state icons, so a null track gives a notification whose buttons do nothing. All
	 * service pending intents use request code 0 and are told apart by their action strings.
	 */
	public Notification createNotification(Track track) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.notify_player);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContent(remoteViews);

		remoteViews.setImageViewResource(R.id.play, R.drawable.ic_play_blue);
		remoteViews.setImageViewResource(R.id.next, R.drawable.ic_next_blue);
		remoteViews.setImageViewResource(R.id.prev, R.drawable.ic_prev_blue);
		remoteViews.setImageViewResource(R.id.playlist,
				R.drawable.ic_playlist_blue);
		remoteViews.setImageViewResource(R.id.stop, R.drawable.ic_stop_blue);
		remoteViews.setImageViewResource(R.id.shuffle, R.drawable.ic_shuffle_blue);
		remoteViews.setImageViewResource(R.id.repeat, R.drawable.ic_repeat_blue);
		if (track != null) {
			remoteViews.setTextViewText(R.id.title, track.getName() + "");
			remoteViews.setTextViewText(R.id.time,
					MyUtils.secondsToString(Long.valueOf(track.getDuration())));

			Intent shuffleIntent = new Intent(MyPlayerService.this,
					MyPlayerService.class);
			shuffleIntent
					.setAction("com.tricode.media_music_player.player.shuffle");
			PendingIntent pendingShuffleIntent = PendingIntent.getService(
					MyPlayerService.this, 0, shuffleIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.shuffle,
					pendingShuffleIntent);
			
			Intent repeatIntent = new Intent(MyPlayerService.this,
					MyPlayerService.class);
			repeatIntent
					.setAction("com.tricode.media_music_player.player.repeat");
			PendingIntent pendingRepeatIntent = PendingIntent.getService(
					MyPlayerService.this, 0, repeatIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.repeat,
					pendingRepeatIntent);

			Intent stopIntent = new Intent(MyPlayerService.this,
					MyPlayerService.class);
			stopIntent
					.setAction("com.tricode.media_music_player.player.stop");
			PendingIntent pendingStopIntent = PendingIntent.getService(
					MyPlayerService.this, 0, stopIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.stop,
					pendingStopIntent);

			Intent prevIntent = new Intent(MyPlayerService.this,
					MyPlayerService.class);
			prevIntent
					.setAction("com.tricode.media_music_player.player.prev");
			PendingIntent pendingPrevIntent = PendingIntent.getService(
					MyPlayerService.this, 0, prevIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.prev, pendingPrevIntent);

			Intent nextIntent = new Intent(MyPlayerService.this,
					MyPlayerService.class);
			nextIntent
					.setAction("com.tricode.media_music_player.player.next");
			PendingIntent pendingNextIntent = PendingIntent.getService(
					MyPlayerService.this, 0, nextIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.next, pendingNextIntent);
			// The same Intent object is given the toggle_play action for the play button, so that
			// one button pauses or resumes depending on isPlaying.
			nextIntent
					.setAction("com.tricode.media_music_player.player.toggle_play");
			pendingNextIntent = PendingIntent.getService(MyPlayerService.this,
					0, nextIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.play, pendingNextIntent);


			Intent tracksIntent = new Intent(this, TracksListActivity.class);
			// CLEAR_TOP brings an existing TracksListActivity to the front and finishes any
			// activities above it, instead of stacking a new one.
			tracksIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent tracksPendingIntent = PendingIntent.getActivity(this,
					0, tracksIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.playlist,
					tracksPendingIntent);

			Intent activityIntent = new Intent(this, MainActivity.class);
			// Adding ACTION_MAIN and CATEGORY_LAUNCHER gives the same intent the launcher uses, so
			// tapping the image opens the app's entry screen.
			activityIntent.setAction(Intent.ACTION_MAIN);
			activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent activityPendingIntent = PendingIntent.getActivity(
					this, 0, activityIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.image,
					activityPendingIntent);

			// The play button shows a pause icon while playing, which matches what toggle_play
			// will do next.
			if (getPlayerEngine().isPlaying()) {
				remoteViews.setImageViewResource(R.id.play,
						R.drawable.ic_pause_blue);
			} else {
				remoteViews.setImageViewResource(R.id.play,
						R.drawable.ic_play_blue);
			}

			// An icon turns active_white for each flag that is on. For example, SHUFFLE_AND_REPEAT
			// highlights both, and NORMAL highlights neither.
			switch (getPlayerEngine().getPlaybackMode()) {
			case NORMAL:
				remoteViews.setImageViewResource(R.id.shuffle,
						R.drawable.ic_shuffle_blue);
				remoteViews.setImageViewResource(R.id.repeat,
						R.drawable.ic_repeat_blue);
				break;
			case SHUFFLE:
				remoteViews.setImageViewResource(R.id.shuffle,
						R.drawable.ic_shuffle_active_white);
				remoteViews.setImageViewResource(R.id.repeat,
						R.drawable.ic_repeat_blue);
				break;
			case REPEAT:
				remoteViews.setImageViewResource(R.id.shuffle,
						R.drawable.ic_shuffle_blue);
				remoteViews.setImageViewResource(R.id.repeat,
						R.drawable.ic_repeat_active_white);				
				break;
			case SHUFFLE_AND_REPEAT:
				remoteViews.setImageViewResource(R.id.shuffle,
						R.drawable.ic_shuffle_active_white);
				remoteViews.setImageViewResource(R.id.repeat,
						R.drawable.ic_repeat_active_white);
				break;

			default:
				break;
			}
			
		}

		return builder.build();
	}

	private void updateBigWidget() {
	}

	/**
	 * The notification is posted only when the engine, its playlist and a selected track all
	 * exist, and only in that case can updateRow send the playing-row broadcast. onStartCommand
	 * and onTrackChanged pass true, while the periodic refresh passes false.
	 */
	private Notification updateWidget(boolean updateRow) {
		MyPlayerEngine player = getPlayerEngine();
		Notification notification;

		if (player == null) {
			// With no engine, playlist or selected track, a notification with only the default
			// icons is returned without being posted, and startForeground still receives it.
			notification = createNotification(null);

		} else {
			MyPlaylist playlist = player.getPlaylist();
			if (playlist == null) {
				notification = createNotification(null);

			} else {
				Track track = playlist.getSelectedTrack();
				if (track == null) {
					notification = createNotification(null);
				} else {
					notification = createNotification(track);

					if (mNotificationManager != null && notification != null) {
						mNotificationManager.notify(PLAYING_NOTIFY_ID,
								notification);
					}

					updateBigWidget();

					if (updateRow) {
						sendBroadcast(new Intent(
								"ACTION_UPDATE_PLAYING_ROW"));
					}
				}

			}
		}

		return notification;
	}

}
