/*
 * Tests favorites, playlists, the last-viewed list and bookmarks under Robolectric by driving the
 * app's screens. setUp calls Apps.useServer and Apps.useMediaPlayer before each test. video builds
 * the fixture tracks and is shared with SavedListsRulesTest. favoritesTab seeds a Rock playlist
 * with videos 1 to 3 and Favorites with video 4, then opens the favorites tab on Rock. Tests
 * follow started intents from one activity to the next with Apps.next, confirm the latest
 * AlertDialog through its positive button, then check visibility, extras and database rows.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MoveToOtherPlaylistActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MoveToPlaylistActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {

	@Before
	public void setUp() throws Exception {
		Apps.useServer();
		Apps.useMediaPlayer();
	}

	/** A video as the lists build it. */
	static Track video(int number) {
		// The number is used in several fields: 2 gives id vid00000002, title "Video 2" and
		// duration "03:02". Duration and published text append a single digit, so only numbers 1
		// to 9 give well-formed values.
		Track track = new Track();
		track.setId(String.format("vid%08d", number));
		track.setTitle("Video " + number);
		track.setType("YOUTUBE");
		track.setDuration("03:0" + number);
		track.setPublishedAt("2020-01-0" + number);
		track.setChannelId("UCstandin000000000000001");
		track.setChannelTitle("Harbor Music Hall");
		track.setCommentCount("3");
		return track;
	}

	private static MenuActivity menu(Activity from) {
		return Apps.next(from, MenuActivity.class);
	}

	/**
	 * Clicks the positive button of the latest dialog and lets queued work run before the caller
	 * checks the result.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle();
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void addToFavoritesFromTheMenuIntoANewPlaylist() throws Exception {
		MenuActivity menu = Apps.jazzVideoMenu();
		menu.findViewById(R.id.menuAddToFavorite).performClick();
		MoveToPlaylistActivity picker = Apps.next(menu, MoveToPlaylistActivity.class);
		// At the start only one playlist exists.
		assertEquals(1, ((ListView) picker.findViewById(R.id.playlists)).getCount());

		// An empty name shows "The field is empty" and keeps the picker open.
		picker.findViewById(R.id.addPlaylist).performClick();
		assertEquals("The field is empty", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		((EditText) picker.findViewById(R.id.playlistName)).setText("Jazz");
		picker.findViewById(R.id.addPlaylist).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("[Favorites, Jazz]", MySql.getPlaylists(picker).toString());

		// The same video's menu rebuilt from its intent now offers remove, edit and move instead
		// of add.
		MenuActivity again = Robolectric.buildActivity(MenuActivity.class, menu.getIntent()).setup().get();
		assertFalse(shown(again.findViewById(R.id.menuAddToFavorite)));
		assertTrue(shown(again.findViewById(R.id.menuRemoveToFavorite)));
		assertTrue(shown(again.findViewById(R.id.menuEditFavorite)));
		assertTrue(shown(again.findViewById(R.id.moveFavorite)));
	}

	private static MainActivity favoritesTab() {
		MySql.addPlaylist(Apps.context(), "Rock");
		for (int i = 1; i <= 3; i++) {
			MySql.addFavorite(Apps.context(), video(i), "Rock");
		}
		MySql.addFavorite(Apps.context(), video(4), "Favorites");
		MainActivity main = Apps.launch();
		main.findViewById(R.id.favoriteButton).performClick();
		Apps.idle();
		((Spinner) main.findViewById(R.id.playlistSpinner)).setSelection(1);
		Apps.idle();
		return main;
	}

	@Test
	public void favoritesTabShowsThePickedPlaylistAndPlaysFromTheRow() throws Exception {
		MainActivity main = favoritesTab();
		AbsListView list = Apps.list(main, 3);
		// Row 1 is Video 2, so the Rock rows keep the order in which they were added.
		assertEquals("[Video 2, 03:02, 2020-01-02]", Apps.texts(list.getAdapter().getView(1, null, list)).toString());

		Apps.tap(list, 1);
		Apps.playing(main, "vid00000002", "18");
		assertEquals("Video 2", Apps.text(main, R.id.titleVideo));

		// A row's menu carries the favorite flag and the playlist name the row came from.
		list.getAdapter().getView(2, null, list).findViewById(R.id.menuButton).performClick();
		MenuActivity menu = menu(main);
		assertTrue(menu.getIntent().getBooleanExtra("EXTRA_IS_FAVORITE", false));
		assertEquals("Rock", menu.getIntent().getStringExtra("EXTRA_PLAYLIST_NAME"));
		assertEquals("Video 3", Apps.text(menu, R.id.title));
	}

	@Test
	public void favoriteMenuRemovesRenamesAndMoves() throws Exception {
		MainActivity main = favoritesTab();
		AbsListView list = Apps.list(main, 3);

		list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
		MenuActivity menu = menu(main);
		menu.findViewById(R.id.menuRemoveToFavorite).performClick();
		// Removing row 0 leaves two rows in Rock.
		confirm();
		assertTrue(menu.isFinishing());
		list = Apps.list(main, 2);

		list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
		menu = menu(main);
		menu.findViewById(R.id.menuEditFavorite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.titleEdit)).setText("  ");
		confirm();
		assertEquals("The field is empty", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.menuEditFavorite).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.titleEdit)).setText("Renamed");
		confirm();
		// The list is copied into a final variable so the anonymous Callable can read it.
		final AbsListView rows = list;
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Apps.texts(rows.getAdapter().getView(0, null, rows)).contains("Renamed");
			}
		});

		// Row 1 now holds Video 3, which is moved from Rock to Favorites.
		list.getAdapter().getView(1, null, list).findViewById(R.id.menuButton).performClick();
		menu = menu(main);
		menu.findViewById(R.id.moveFavorite).performClick();
		Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
		MoveToOtherPlaylistActivity mover = Robolectric.buildActivity(MoveToOtherPlaylistActivity.class, request)
				.setup().get();
		ListView others = (ListView) mover.findViewById(R.id.playlists);
		// The mover lists Favorites at position 0.
		assertEquals("Favorites", others.getItemAtPosition(0));
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		assertTrue(mover.isFinishing());
		// Feeding RESULT_OK back to the menu finishes it. After that Rock has one row and
		// Favorites has two.
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(menu.isFinishing());
		Apps.list(main, 1);
		((Spinner) main.findViewById(R.id.playlistSpinner)).setSelection(0);
		Apps.idle();
		Apps.list(main, 2);
	}

	@Test
	public void playerMenuAsksToRemoveAFavoriteAndOffersPlaylistsForAnother() throws Exception {
		NewWindowActivity page = Apps.category(Apps.launch(), "Music");
		AbsListView list = Apps.list(page, 25);
		final Track first = Apps.item(list, 0);
		Apps.tap(list, 0);
		Apps.playing(page, first.getId(), "18");
		View controller = Apps.field(page, "mController");

		// While the playing video is not a favorite, the player's menu button opens the playlist
		// picker.
		controller.findViewById(R.id.menuButton).performClick();
		Apps.next(page, MoveToPlaylistActivity.class);

		MySql.addFavorite(page, first, "Favorites");
		// Once the video is a favorite, the same button asks for confirmation and removes it; the
		// test waits until it no longer counts.
		controller.findViewById(R.id.menuButton).performClick();
		confirm();
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MyApp.getInstance().isFavorite(first);
			}
		});
	}

	@Test
	public void lastViewedListsPlayedVideosAndPlaysFromThere() throws Exception {
		NewWindowActivity page = Apps.category(Apps.launch(), "Music");
		AbsListView list = Apps.list(page, 25);
		Track first = Apps.item(list, 0);
		Apps.tap(list, 0);
		Apps.playing(page, first.getId(), "18");

		MainActivity main = Apps.launch();
		main.findViewById(R.id.lastViewButton).performClick();
		Apps.idle();
		AbsListView rows = Apps.list(main, 1);
		assertEquals(first.getTitle(), Apps.texts(rows.getAdapter().getView(0, null, rows)).get(0));
		// The row id is kept so the test can show that replaying from this tab does not replace
		// the row.
		long rowId = rows.getItemIdAtPosition(0);

		Apps.tap(rows, 0);
		Apps.playing(main, first.getId(), "18");
		// Played from the last-viewed tab, the row stays as it was.
		Thread.sleep(200);
		Cursor cursor = main.getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null);
		cursor.moveToFirst();
		// The first row still has the recorded _id.
		assertEquals(rowId, cursor.getLong(cursor.getColumnIndex("_id")));
		cursor.close();

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.menuButton).performClick();
		MenuActivity menu = menu(main);
		// The menu opened from this tab is flagged as coming from the last-viewed list.
		assertTrue(menu.getIntent().getBooleanExtra("EXTRA_FROM_LAST_VIEW", false));
		assertEquals(first.getTitle(), Apps.text(menu, R.id.title));
	}

	@Test
	public void bookmarkAPageListItOpenItAndRemoveIt() throws Exception {
		// A channel page is opened from video 1 with the CHANNEL page type.
		Intent intent = new Intent(Apps.context(), NewWindowActivity.class)
				.putExtra("EXTRA_TRACK", (Parcelable) video(1)).putExtra("EXTRA_TYPE", PageType.CHANNEL);
		final NewWindowActivity channel = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
		Apps.idle();
		assertTrue(shown(channel.findViewById(R.id.bookmarkButton)));
		// After confirming, the bookmark button hides once the bookmark is saved.
		channel.findViewById(R.id.bookmarkButton).performClick();
		confirm();
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shown(channel.findViewById(R.id.bookmarkButton));
			}
		});
		// The same channel reached from a video's menu is bookmarked already.
		MenuActivity videoMenu = Apps.jazzVideoMenu();
		// The channel page reached from the video's menu hides its bookmark button because the
		// bookmark exists.
		videoMenu.findViewById(R.id.menuChannel).performClick();
		NewWindowActivity fromMenu = Apps.next(videoMenu, NewWindowActivity.class);
		assertEquals("Harbor Music Hall", Apps.text(fromMenu, R.id.title));
		assertFalse(shown(fromMenu.findViewById(R.id.bookmarkButton)));

		MainActivity main = Apps.launch();
		main.findViewById(R.id.bookmarkButton).performClick();
		Apps.idle();
		// The bookmarks tab shows one row with the channel title and the ic_channel_smallr icon.
		AbsListView rows = Apps.list(main, 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Harbor Music Hall", Apps.texts(row).get(0));
		assertEquals("ic_channel_smallr", Apps.drawableName((ImageView) row.findViewById(R.id.image)));

		// Opening the bookmark shows the channel page without a bookmark button.
		Apps.tap(rows, 0);
		NewWindowActivity opened = Apps.next(main, NewWindowActivity.class);
		assertEquals("Harbor Music Hall", Apps.text(opened, R.id.title));
		assertFalse(shown(opened.findViewById(R.id.bookmarkButton)));
		Apps.list(opened, 25);

		// The row's menu button removes the bookmark after confirmation, leaving the tab empty.
		row.findViewById(R.id.menuButton).performClick();
		confirm();
		Apps.list(main, 0);
	}

	@Test
	public void aSavedFavoriteStillCountsAfterARestart() {
		MySql.addFavorite(Apps.context(), video(5), "Favorites");
		MyApp app = MyApp.getInstance();
		// Clearing the in-memory favorites and calling onCreate again must reload them from the
		// database. Video 6 was never saved, so it must not count.
		app.clearFavoriteMap();
		app.onCreate();
		assertTrue(MyApp.getInstance().isFavorite(video(5)));
		assertFalse(MyApp.getInstance().isFavorite(video(6)));
	}
}
