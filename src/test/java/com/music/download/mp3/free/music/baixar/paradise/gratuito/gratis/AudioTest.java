/*
 * Tests the conversion service, the download folder, the audio tab, the background player service
 * with its notification, the playlist screen and the settings screen, all under Robolectric. setUp
 * stores the base URL from Apps.useServer and calls Apps.useMediaStore before each test. convert
 * and video are package-level so AudioRulesTest can reuse them. The service works off the test
 * thread, so download tests wait on scanner records and on notification state. Player tests write
 * three songs, launch MainActivity, start MyPlayerService from the intent that activity sent, and
 * then steer it with action intents through send, reading the shared engine from MyApp.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.AbortDownload;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.SettingsActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlayerEngine;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlayerService;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlaylist;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.TracksListActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.service.ConvertToMp3Service;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * Base URL returned by Apps.useServer; "/media/..." is appended to it to fetch the bytes a
	 * download should match.
	 */
	private String mBase;
	/**
	 * Folder the service writes MP3s into. audioTab fills it with songs, and one test replaces it
	 * with a plain file.
	 */
	private final File mFolder = new File(Environment.getExternalStorageDirectory(), "YouTube To Mp3");

	@Before
	public void setUp() throws Exception {
		mBase = Apps.useServer();
		Apps.useMediaStore();
	}

	private NotificationManager notifications() {
		return (NotificationManager) Apps.context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the conversion service on a video, as MenuActivity starts it. */
	static void convert(Track track) {
		// The track goes in as a Parcelable under "EXTRA_PARAM". The service is created and then
		// given one start command with flags 0 and start id 1.
		Intent intent = new Intent(Apps.context(), ConvertToMp3Service.class).putExtra("EXTRA_PARAM",
				(Parcelable) track);
		Robolectric.buildService(ConvertToMp3Service.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Only the id and title are set; the output file name is derived from the title, for example
	 * "Morning jazz music mix" becomes "Morning jazz music mix.mp3".
	 */
	static Track video(String id, String title) {
		Track track = new Track();
		track.setId(id);
		track.setTitle(title);
		return track;
	}

	/**
	 * An empty notification list is used as the sign that the service has finished and removed its
	 * "Downloading" notice.
	 */
	private void waitForNoNotification() throws Exception {
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(notifications()).getAllNotifications().isEmpty();
			}
		});
	}

	@Test
	public void convertToMp3DownloadsTheLookupsAudioAndScansIt() throws Exception {
		MenuActivity menu = Apps.jazzVideoMenu();
		// Tapping the convert entry finishes the menu and starts the service, whose intent is
		// picked up below.
		menu.findViewById(R.id.menuToMp3).performClick();
		assertTrue(menu.isFinishing());
		Intent intent = shadowOf(menu).getNextStartedService();
		final ServiceController<ConvertToMp3Service> service = Robolectric.buildService(ConvertToMp3Service.class, intent)
				.create();
		// The "Downloading" notification is up as soon as the service is created, before any start
		// command runs.
		assertEquals("Downloading", shadowOf(shadowOf(notifications()).getAllNotifications().get(0))
				.getContentTitle());
		service.startCommand(0, 1);

		final File mp3 = new File(mFolder, "Morning jazz music mix.mp3");
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowMediaScannerConnection.getSavedPaths().contains(mp3.getAbsolutePath());
			}
		});
		// The lookup for vid00000001 must yield its _192 file, matched byte for byte against the
		// server copy.
		assertArrayEquals(IOUtils.toByteArray(new URL(mBase + "/media/vid00000001_192.mp3")),
				FileUtils.readFileToByteArray(mp3));
		waitForNoNotification();
		// Once the download is done, the file is held open no longer.
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		// /proc/self/fd lists this process's open descriptors on a Linux host; none may resolve to
		// the MP3 once the service has stopped itself.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().equals(mp3.getCanonicalPath()));
		}
	}

	@Test
	public void aFailedLookupOnlyClearsAndAFailedDownloadSaysSo() throws Exception {
		// An unknown id makes the lookup fail. The test only waits for the notification to go
		// away, with no failure notice expected.
		convert(video("unknown", "Nothing"));
		waitForNoNotification();

		// The folder's place is taken by a file, so the download cannot be written.
		FileUtils.writeStringToFile(mFolder, "not a folder", "UTF-8");
		// This lookup succeeds, but writing the file fails because the folder path is a file.
		convert(video("vid00000002", "Relaxing piano music"));
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Notification> all = shadowOf(notifications()).getAllNotifications();
				// Exactly one notification must remain, so "Downloading" was replaced rather than
				// joined by the failure notice.
				return all.size() == 1 && "Download failed".equals(shadowOf(all.get(0)).getContentText());
			}
		});
	}

	@Test
	public void abortDownloadCancelsTheRunningDownloadAndDeletesThePart() throws Exception {
		// AbortDownload shows its dialog at setup. Confirming it sets the service's static cancel
		// flag even though no download is running yet.
		AbortDownload abort = Robolectric.buildActivity(AbortDownload.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle();
		assertTrue(ConvertToMp3Service.isCancelDownload());
		assertTrue(abort.isFinishing());

		// The flag set beforehand cancels this download. The service clears the flag afterwards
		// and leaves no partial file behind.
		convert(video("vid00000001", "Morning jazz music mix"));
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ConvertToMp3Service.isCancelDownload();
			}
		});
		waitForNoNotification();
		assertFalse(new File(mFolder, "Morning jazz music mix.mp3").exists());
	}

	/** Three downloaded songs, the newest last, opened from the audio tab at row 1. */
	private MainActivity audioTab() throws Exception {
		// Writes Song A, B and C with sizes of 16000, 32000 and 48000 bytes and modification times
		// one minute apart, so Song C is the newest. Each is registered with a 180000 ms duration.
		mFolder.mkdirs();
		String[] songs = { "Song A", "Song B", "Song C" };
		for (int i = 0; i < songs.length; i++) {
			File song = new File(mFolder, songs[i] + ".mp3");
			FileUtils.writeByteArrayToFile(song, new byte[16000 * (i + 1)]);
			song.setLastModified(1000000000000L + i * 60000L);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		MainActivity main = Apps.launch();
		main.findViewById(R.id.audioButton).performClick();
		Apps.idle();
		AbsListView list = Apps.list(main, 3);
		// Row 0 is Song C, so the list runs newest first and row 1 is Song B.
		assertEquals("[Song C]", Apps.texts(list.getAdapter().getView(0, null, list)).toString());
		Apps.tap(list, 1);
		return main;
	}

	/**
	 * Takes the service intent that MainActivity sent, checks that it is the play action, and
	 * starts the service with it. The controller is returned so later commands reach the same
	 * service instance.
	 */
	private static ServiceController<MyPlayerService> startPlayer(MainActivity main) {
		Intent play = shadowOf(main).getNextStartedService();
		assertEquals("com.tricode.media_music_player.player.play", play.getAction());
		return Robolectric.buildService(MyPlayerService.class, play).create().startCommand(0, 1);
	}

	/**
	 * Reads the selected track's name from the player engine shared through MyApp.
	 */
	private static String selected() {
		return MyApp.getInstance().getPlayerEngine().getPlaylist().getSelectedTrack().getName();
	}

	@Test
	public void audioTabPlaysTheTappedSongInTheServiceAndMarksItsRow() throws Exception {
		MainActivity main = audioTab();
		startPlayer(main);
		MyPlayerEngine engine = MyApp.getInstance().getPlayerEngine();
		assertTrue(engine.isPlaying());
		assertEquals("Song B", selected());
		assertEquals(3, engine.getPlaylist().getPlaylistCopy().size());
		// The engine's own playlist holds Song A at index 1, which differs from the screen order.
		assertEquals("Song A", engine.getPlaylist().getPlaylistCopy().get(1).getName());

		// Lets pending work run so the rows reflect the playing track before their backgrounds are
		// read.
		Apps.idle();
		AbsListView list = (AbsListView) main.findViewById(R.id.grid);
		// The playing row, Song B at position 1, has the drop_shadow_row background, and the other
		// rows have white_background.
		assertEquals(R.drawable.drop_shadow_row,
				shadowOf(list.getAdapter().getView(1, null, list).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.white_background,
				shadowOf(list.getAdapter().getView(0, null, list).getBackground()).getCreatedFromResId());
	}

	/**
	 * Returns null when no notification with PLAYING_NOTIFY_ID is posted. Otherwise it inflates
	 * the notification's RemoteViews so tests can read its texts and icons.
	 */
	private static View notificationView() {
		Notification notification = shadowOf((NotificationManager) Apps.context()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyPlayerService.PLAYING_NOTIFY_ID);
		return notification == null ? null : notification.contentView.apply(Apps.context(), null);
	}

	/**
	 * Expects the playing notification to be posted, since it looks up a view inside it.
	 */
	private static String icon(int id) {
		return Apps.drawableName((ImageView) notificationView().findViewById(id));
	}

	/**
	 * The action suffix is appended to the player's action prefix and sent to the same service
	 * with start id 2.
	 */
	private static void send(ServiceController<MyPlayerService> player, String action) {
		player.withIntent(new Intent("com.tricode.media_music_player.player." + action)).startCommand(0, 2);
	}

	@Test
	public void backgroundPlayerFollowsItsNotificationActions() throws Exception {
		ServiceController<MyPlayerService> player = startPlayer(audioTab());
		MyPlayerEngine engine = MyApp.getInstance().getPlayerEngine();
		assertEquals("[Song B, 00:02]", Apps.texts(notificationView()).toString());
		assertEquals("ic_pause_blue", icon(R.id.play));

		// Each toggle flips between playing and paused, and the play button shows ic_play_blue
		// while paused.
		send(player, "toggle_play");
		assertFalse(engine.isPlaying());
		assertEquals("ic_play_blue", icon(R.id.play));
		send(player, "toggle_play");
		assertTrue(engine.isPlaying());
		// next moves from Song B to Song A and prev moves back. skip_to carries no EXTRA_INDEX
		// here and leaves Song B selected.
		send(player, "next");
		assertEquals("Song A", selected());
		send(player, "prev");
		assertEquals("Song B", selected());
		send(player, "skip_to");
		assertEquals("Song B", selected());

		// repeat turns on REPEAT mode and its active icon, while the shuffle icon stays inactive.
		send(player, "repeat");
		assertEquals(MyPlaylist.PlaylistPlaybackMode.REPEAT, engine.getPlaybackMode());
		assertEquals("ic_repeat_active_white", icon(R.id.repeat));
		assertEquals("ic_shuffle_blue", icon(R.id.shuffle));
		// At the end of the last song the list wraps around.
		engine.skipToTrack(2);
		// The assertions place Song B at index 0 and Song A at index 1, so finishing index 2 under
		// repeat wraps to index 0, Song B, and playback continues.
		MediaPlayer mediaPlayer = Apps.field(engine, "mPlayer");
		shadowOf(mediaPlayer).invokeCompletionListener();
		assertEquals("Song B", selected());
		assertTrue(engine.isPlaying());

		// Shuffle on top of repeat gives SHUFFLE_AND_REPEAT and resets the selection to 0, the
		// same way MyPlaylist.shuffle does in the rules test.
		send(player, "shuffle");
		assertEquals(MyPlaylist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT, engine.getPlaybackMode());
		assertEquals("ic_shuffle_active_white", icon(R.id.shuffle));
		assertEquals(0, engine.getPlaylist().getSelectedIndex());

		// Setting the telephony shadow's call state to ringing must pause playback.
		shadowOf((TelephonyManager) Apps.context().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(engine.isPlaying());

		// Playback resumes, then stops, and stopping removes the playing notification.
		send(player, "toggle_play");
		send(player, "stop");
		assertFalse(engine.isPlaying());
		assertNull(notificationView());
	}

	@Test
	public void playlistScreenMarksThePlayingSongAndSkipsToATappedOne() throws Exception {
		// Before anything plays, a command still puts up a notification with an icon, and the playlist
		// screen closes at once and lets the playing row's news go by.
		ServiceController<MyPlayerService> nothing = Robolectric.buildService(MyPlayerService.class,
				new Intent("com.tricode.media_music_player.player.pause")).create().startCommand(0, 1);
		// The notification is checked, then the service is destroyed before the real player
		// starts.
		assertNotNull(shadowOf(nothing.get()).getLastForegroundNotification().getSmallIcon());
		nothing.destroy();
		assertTrue(Robolectric.buildActivity(TracksListActivity.class).setup().get().isFinishing());
		startPlayer(audioTab());
		Apps.idle();
		// Row 0 is marked as playing and the title shows Song B, which matches Song B sitting at
		// index 0 of the engine's playlist.
		TracksListActivity tracks = Robolectric.buildActivity(TracksListActivity.class).setup().get();
		assertEquals("Song B", Apps.text(tracks, R.id.title));
		ListView list = (ListView) tracks.findViewById(R.id.list);
		assertEquals(R.drawable.drop_shadow_row,
				shadowOf(list.getAdapter().getView(0, null, list).getBackground()).getCreatedFromResId());
		// Tapping row 2 sends skip_to with EXTRA_INDEX 2; the default of -1 would show the extra
		// was missing. The screen then finishes.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent skip = shadowOf(tracks).getNextStartedService();
		assertEquals("com.tricode.media_music_player.player.skip_to", skip.getAction());
		assertEquals(2, skip.getIntExtra("EXTRA_INDEX", -1));
		assertTrue(tracks.isFinishing());
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		// Each checked preference updates its static flag on BaseActivity at once. Setting layout
		// to "1" sets sLayout to 1 and relaunches MainActivity.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) settings.findPreference("high_quality")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("fullscreen_mode")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("sleep_mode_off")).setChecked(true);
		assertTrue(BaseActivity.isHighQuality);
		assertTrue(BaseActivity.isFullscreenMode);
		assertTrue(BaseActivity.isSleepMode);
		((ListPreference) settings.findPreference("layout")).setValue("1");
		assertEquals(1, BaseActivity.sLayout);
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		// The relaunched window carries FLAG_KEEP_SCREEN_ON under these settings.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertTrue((main.getWindow().getAttributes().flags
				& android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		NewWindowActivity page = Apps.category(main, "Music");
		// With layout 1 the category page shows grid rows, which have no likes view.
		AbsListView list = Apps.list(page, 25);
		// Grid rows have no likes and no date.
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.likes));
		// Playing from the grid must leave the page in full screen, as fullscreen_mode was checked
		// above.
		Apps.useMediaPlayer();
		Apps.tap(list, 0);
		Apps.playing(page, Apps.item(list, 0).getId(), "22");
		assertTrue(page.isFullScreen());
	}
}
