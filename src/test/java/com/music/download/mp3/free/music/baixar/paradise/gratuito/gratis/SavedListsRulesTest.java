/*
 * Tests MySql's rules for favorites, playlists, the last-viewed list and bookmarks, reading rows
 * back through MyProvider's URIs. column queries a URI ordered by _id and collects one column as
 * strings, so assertions see rows in that order. inTwoPlaylists puts one track into both
 * "Favorites" and "Rock", and the remove and rename tests build on it.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedListsRulesTest {

	private final Context mContext = Apps.context();

	/**
	 * Rows are sorted by "_id" and every value is read as a string. The cursor is closed before
	 * returning.
	 */
	private List<String> column(Uri uri, String column) {
		List<String> values = new ArrayList<String>();
		Cursor c = mContext.getContentResolver().query(uri, null, null, null, "_id");
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	/**
	 * "Rock" must exist as a playlist before the track is added to it. The result is two favorite
	 * rows for one track.
	 */
	private Track inTwoPlaylists() {
		Track track = SavedListsTest.video(1);
		MySql.addPlaylist(mContext, "Rock");
		MySql.addFavorite(mContext, track, "Favorites");
		MySql.addFavorite(mContext, track, "Rock");
		return track;
	}

	@Test
	public void removeActsOnTheNamedPlaylistOrOnEveryPlaylist() {
		Track track = inTwoPlaylists();
		// With a playlist name, only that playlist's row goes; the Favorites row remains, so the
		// track still counts as a favorite.
		MySql.removeFavorite(mContext, track, "Rock");
		assertEquals("[Favorites]", column(MyProvider.FAVORITE_URI, "playlist").toString());
		assertTrue(MyApp.getInstance().isFavorite(track));

		MySql.addFavorite(mContext, track, "Rock");
		// With a null name, every row for the track is removed and it no longer counts as a
		// favorite.
		MySql.removeFavorite(mContext, track, null);
		assertEquals(0, column(MyProvider.FAVORITE_URI, "playlist").size());
		assertFalse(MyApp.getInstance().isFavorite(track));
	}

	@Test
	public void renameActsOnTheNamedPlaylistOrOnEveryPlaylist() {
		Track track = inTwoPlaylists();
		// Only the Rock row takes the new title, giving [Video 1, Rock title].
		MySql.renameFavorite(mContext, track, "Rock", "Rock title");
		assertEquals("[Video 1, Rock title]", column(MyProvider.FAVORITE_URI, "track_name").toString());
		// With an empty playlist name, the rename reaches both rows.
		MySql.renameFavorite(mContext, track, "", "Everywhere");
		assertEquals("[Everywhere, Everywhere]", column(MyProvider.FAVORITE_URI, "track_name").toString());
	}

	@Test
	public void lastViewKeepsOneRowPerVideoNewestLast() {
		// Adding video 1 a second time leaves one row for it, placed after video 2: [vid00000002,
		// vid00000001].
		MySql.addToLastView(mContext, SavedListsTest.video(1));
		MySql.addToLastView(mContext, SavedListsTest.video(2));
		MySql.addToLastView(mContext, SavedListsTest.video(1));
		assertEquals("[vid00000002, vid00000001]", column(MyProvider.LAST_VIEW_URI, "track_id").toString());
	}

	@Test
	public void anExistingBookmarkIsReported() {
		// Bookmarks are matched on page type and name together, so the same name under CHANNEL is
		// not found. Removal takes the type as its name string.
		assertFalse(MySql.checkIfBookmarkExist(mContext, PageType.CATEGORIES, "Music"));
		assertTrue(MySql.addToBookmark(mContext, "YOUTUBE", PageType.CATEGORIES, "Music", "10"));
		assertTrue(MySql.checkIfBookmarkExist(mContext, PageType.CATEGORIES, "Music"));
		assertFalse(MySql.checkIfBookmarkExist(mContext, PageType.CHANNEL, "Music"));
		MySql.removeFromBookmark(mContext, "YOUTUBE", PageType.CATEGORIES.name(), "Music");
		assertFalse(MySql.checkIfBookmarkExist(mContext, PageType.CATEGORIES, "Music"));
	}

	@Test
	public void initTrackRebuildsTheSavedTrack() {
		// A thumbnail URL is set so initTrack has a non-empty value to restore, and each field of
		// the rebuilt track is compared.
		Track saved = SavedListsTest.video(3);
		saved.setThumbnailURL("http://127.0.0.1/img/vid00000003.jpg");
		MySql.addFavorite(mContext, saved, "Favorites");
		Cursor c = mContext.getContentResolver().query(MyProvider.FAVORITE_URI, null, null, null, null);
		c.moveToFirst();
		Track track = MySql.initTrack(c);
		c.close();
		assertEquals(saved.getId(), track.getId());
		assertEquals(saved.getTitle(), track.getTitle());
		assertEquals(saved.getType(), track.getType());
		assertEquals(saved.getThumbnailURL(), track.getThumbnailURL());
		assertEquals(saved.getDuration(), track.getDuration());
		assertEquals(saved.getPublishedAt(), track.getPublishedAt());
		assertEquals(saved.getChannelId(), track.getChannelId());
		assertEquals(saved.getChannelTitle(), track.getChannelTitle());
		assertEquals(saved.getCommentCount(), track.getCommentCount());
	}
}
