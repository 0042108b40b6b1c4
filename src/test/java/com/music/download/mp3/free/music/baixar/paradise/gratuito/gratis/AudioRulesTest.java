/*
 * Tests, under Robolectric, how conversion picks and names its output, how a MyPlaylist steps
 * through tracks, and how MyPlayerEngine behaves at either end of a list. converted starts the
 * conversion service through AudioTest.convert and returns only after the scanner shadow has
 * recorded the expected path. playlist builds a MyPlaylist of numbered tracks and registers each
 * path with ShadowMediaPlayer, which the engine test needs before it can play them. Tests drive
 * selection by hand and fire track completion through the MediaPlayer shadow.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlayerEngine;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlaylist;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {

	/**
	 * fileName is the name the test expects after the service cleans the title; the method does
	 * not pass it to the service, it only uses it to build the path to wait for.
	 */
	private static File converted(String id, String title, final String fileName) throws Exception {
		AudioTest.convert(AudioTest.video(id, title));
		final File file = new File(new File(Environment.getExternalStorageDirectory(), "YouTube To Mp3"), fileName);
		// The scanner shadow's saved paths serve as the sign that the service has finished writing
		// the file, so the byte comparison that follows reads a complete file.
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath());
			}
		});
		return file;
	}

	@Test
	public void convertTakesThe192EntryElseTheFirstAndCleansTheFileName() throws Exception {
		String base = Apps.useServer();
		// Traced from the expected name: the slash, colon, angle brackets, quotes, question mark,
		// bar and star are dropped, and "&amp;" becomes "&". This video is checked against its
		// _320 file, which per the test name means it has no 192 entry and the first one is taken.
		File first = converted("vid00000005", "AC/DC: <Live> &amp; \"more\"?|*", "ACDC Live & more.mp3");
		assertArrayEquals(IOUtils.toByteArray(new URL(base + "/media/vid00000005_320.mp3")),
				FileUtils.readFileToByteArray(first));
		// This video has a _192 file, and its bytes must match that one rather than any other
		// entry.
		File chosen = converted("vid00000007", "Rainy day", "Rainy day.mp3");
		assertArrayEquals(IOUtils.toByteArray(new URL(base + "/media/vid00000007_192.mp3")),
				FileUtils.readFileToByteArray(chosen));
	}

	/**
	 * Each track gets a 1000 ms duration and a preparation delay of 0, so the shadow player can
	 * prepare it at once.
	 */
	private static MyPlaylist playlist(int size) {
		List<Track> tracks = new ArrayList<Track>();
		for (int i = 0; i < size; i++) {
			Track track = new Track();
			track.setTitle("Song " + i);
			track.setPath("/music/song" + i + ".mp3");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
			tracks.add(track);
		}
		MyPlaylist playlist = new MyPlaylist();
		playlist.addTracks(tracks);
		return playlist;
	}

	@Test
	public void playlistWrapsOnlyWithRepeatAndShuffleKeepsEveryTrack() {
		MyPlaylist playlist = playlist(3);
		// With three tracks, starting at index 0: two steps reach index 2, and a third step
		// without repeat returns false and stays on 2.
		assertTrue(playlist.selectNext());
		assertTrue(playlist.selectNext());
		assertFalse(playlist.selectNext());
		assertEquals(2, playlist.getSelectedIndex());
		// With repeat on, stepping past index 2 wraps to 0, and stepping back from 0 wraps to 2.
		playlist.setRepeat(true);
		assertTrue(playlist.selectNext());
		assertEquals(0, playlist.getSelectedIndex());
		assertTrue(playlist.selectPrev());
		assertEquals(2, playlist.getSelectedIndex());
		playlist.setRepeat(false);
		playlist.select(0);
		assertFalse(playlist.selectPrev());
		assertEquals(0, playlist.getSelectedIndex());

		// Twenty tracks make an unchanged order after a shuffle unlikely (one chance in 20
		// factorial), so the inequality check does not fail by chance.
		MyPlaylist many = playlist(20);
		List<Track> before = many.getPlaylistCopy();
		many.select(5);
		// Shuffle resets the selection to 0 even though index 5 was selected; the set comparison
		// shows the same tracks remain, without regard to their order.
		many.shuffle();
		assertEquals(0, many.getSelectedIndex());
		assertEquals(new HashSet<Track>(before), new HashSet<Track>(many.getPlaylistCopy()));
		assertFalse(before.equals(many.getPlaylistCopy()));
	}

	@Test
	public void engineStopsAtTheEndWithoutRepeatAndRestartsTheFirstOnPrev() throws Exception {
		MyPlayerEngine engine = new MyPlayerEngine();
		engine.openPlaylist(playlist(2));
		engine.playTrack();
		// The second step hits the end of a two-track list without repeat, so Song 1 stays
		// selected and keeps playing.
		engine.nextTrack(false);
		engine.nextTrack(false);
		assertEquals("Song 1", engine.getPlaylist().getSelectedTrack().getName());
		assertTrue(engine.isPlaying());
		// mPlayer is private, so it is read by reflection in order to fire its completion
		// listener; finishing the last track without repeat stops playback.
		MediaPlayer player = Apps.field(engine, "mPlayer");
		shadowOf(player).invokeCompletionListener();
		assertFalse(engine.isPlaying());

		// prevTrack at the first track restarts it instead of moving: after a seek to 500 ms the
		// position falls back below 500.
		engine.skipToTrack(0);
		player.seekTo(500);
		Apps.idle();
		engine.prevTrack(false);
		Apps.idle();
		assertEquals("Song 0", engine.getPlaylist().getSelectedTrack().getName());
		assertTrue(player.getCurrentPosition() < 500);

		// In REPEAT mode the same prevTrack from Song 0 wraps to the last track, Song 1.
		engine.setPlaybackMode(MyPlaylist.PlaylistPlaybackMode.REPEAT);
		engine.prevTrack(false);
		assertEquals("Song 1", engine.getPlaylist().getSelectedTrack().getName());
	}
}
