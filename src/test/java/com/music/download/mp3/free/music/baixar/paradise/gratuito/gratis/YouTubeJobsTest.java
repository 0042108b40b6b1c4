/*
 * Runs the app's YouTube screens end to end under Robolectric against the local server whose data
 * the lists come from. The tests cover category and search lists that page as they scroll, the
 * sort dialog, an empty query, channel pages, the video menu, comments, link sharing and the video
 * player with its controller. Each test reaches a screen through the Apps helpers, waits until a
 * list holds a given number of rows, then checks shown texts, player state or stored rows. The app
 * asks for pages of 25, so every list first reaches 25 and then its full count after one scroll.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.VideoControllerView;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class YouTubeJobsTest {

	@Before
	public void setUp() throws Exception {
		Apps.useServer();
		Apps.useMediaPlayer();
	}

	@Test
	public void browseCategoryListsMostPopularAndPagesUpToTheLimit() throws Exception {
		NewWindowActivity page = Apps.category(Apps.launch(), "Music");
		assertEquals("Music", Apps.text(page, R.id.title));

		AbsListView list = Apps.list(page, 25);
		assertEquals("[Ambient music for sleep, 05:41, 1.1 m, 27.7 k, 2023-06-04]",
				Apps.texts(list.getAdapter().getView(0, null, list)).toString());
		// Scrolling to the end asks for the next page, because the first answer carried a
		// next-page token: the Music category has 30 videos, so the list grows from 25 to 30.
		Apps.scrollToEnd(list);
		Apps.list(page, 30);
		// The server has no further page, so the end of the list loads nothing more.
		Apps.scrollToEnd(list);
		// Gives any load that wrongly started time to land, so the unchanged count of 30 shows
		// that no further page was fetched.
		Thread.sleep(300);
		Apps.list(page, 30);

		// A count past two billion shows whole, and a video with hidden likes and comments still lists.
		AbsListView games = Apps.list(Apps.category(Apps.launch(), "Gaming"), 3);
		assertEquals("3.0 g", Apps.item(games, 0).getViewCount());
		assertEquals("3.0 g", Apps.item(Apps.list(Apps.search("arcade", R.id.radioVideo), 1), 0).getViewCount());
	}

	@Test
	public void searchVideosPagesSortsAndTakesAnEmptyQuery() throws Exception {
		NewWindowActivity page = Apps.search("music", R.id.radioVideo);
		assertEquals("music", Apps.text(page, R.id.title));
		AbsListView list = Apps.list(page, 25);
		assertEquals("Morning jazz music mix", Apps.item(list, 0).getTitle());
		Apps.scrollToEnd(list);
		// The count is 31 because the second page adds 6 to the first 25; YouTubeRulesTest checks
		// the same split at the API level.
		Apps.list(page, 31);
		// The second page was the last: the end of the list loads nothing more.
		Apps.scrollToEnd(list);
		Thread.sleep(300);
		Apps.list(page, 31);

		page.findViewById(R.id.menuSorting).performClick();
		ListView orders = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid);
		// Picking the second entry stores order index 1 in the global prefs and restarts the
		// search, so the list drops back to a first page of 25 in the new order.
		orders.performItemClick(orders.getChildAt(1), 1, 1);
		Apps.idle();
		assertEquals(1, MyUtils.getGlobalPrefInt(page, Constant.PREF_SEARCH_ORDERS, 0));
		list = Apps.list(page, 25);
		assertEquals("Ambient music for sleep", Apps.item(list, 0).getTitle());

		NewWindowActivity empty = Apps.search("", R.id.radioVideo);
		assertEquals("---", Apps.text(empty, R.id.title));
		// An empty query has no words, so every title matches on the server and a full page of 25
		// still lists.
		Apps.list(empty, 25);
	}

	@Test
	public void searchChannelsAndOpenOnePagedByToken() throws Exception {
		NewWindowActivity page = Apps.search("music", R.id.radioChannel);
		// Only two channel titles contain "music", so the list settles at 2 and has no next page.
		AbsListView list = Apps.list(page, 2);
		assertEquals("Harbor Music Hall", Apps.item(list, 0).getTitle());

		Apps.tap(list, 0);
		NewWindowActivity channel = Apps.next(page, NewWindowActivity.class);
		assertEquals("Harbor Music Hall", Apps.text(channel, R.id.title));
		AbsListView uploads = Apps.list(channel, 25);
		assertEquals("Blues music night", Apps.item(uploads, 0).getTitle());
		Apps.scrollToEnd(uploads);
		// The channel's uploads come page by page through the returned token: 25 first, then the
		// last 2.
		Apps.list(channel, 27);
	}

	@Test
	public void videoMenuOpensRelatedCommentsChannelAndSharesTheLink() throws Exception {
		MenuActivity menu = Apps.jazzVideoMenu();
		assertEquals("Morning jazz music mix", Apps.text(menu, R.id.title));
		assertEquals("Harbor Music Hall", Apps.text(menu, R.id.menuChannel));

		menu.findViewById(R.id.menuRelatedVideos).performClick();
		NewWindowActivity related = Apps.next(menu, NewWindowActivity.class);
		AbsListView videos = Apps.list(related, 25);
		Apps.scrollToEnd(videos);
		// Related videos share the tapped video's category but leave out the video itself, which
		// gives 29 in all.
		Apps.list(related, 29);
		// The second page was the last: the end of the list loads nothing more.
		Apps.scrollToEnd(videos);
		Thread.sleep(300);
		Apps.list(related, 29);

		menu.findViewById(R.id.menuComments).performClick();
		NewWindowActivity comments = Apps.next(menu, NewWindowActivity.class);
		AbsListView rows = Apps.list(comments, 50);
		// Each comment row shows three texts.
		assertEquals(3, Apps.texts(rows.getAdapter().getView(0, null, rows)).size());
		Apps.scrollToEnd(rows);
		Apps.list(comments, 60);

		menu.findViewById(R.id.menuChannel).performClick();
		Apps.list(Apps.next(menu, NewWindowActivity.class), 25);

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new android.content.pm.ActivityInfo();
		sharer.activityInfo.packageName = "share.app";
		sharer.activityInfo.name = "Share";
		// Registers one app that takes a text/plain ACTION_SEND, so the share intent has a target
		// to resolve.
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(send, sharer);
		menu.findViewById(R.id.menuShareLink).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		// The started intent is a chooser, so the real share intent is read from its EXTRA_INTENT.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Morning jazz music mix\nhttps://www.youtube.com/watch?v=vid00000001",
				shared.getStringExtra(Intent.EXTRA_TEXT));
		// The menu finishes itself once the link has been sent.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void commentsOfAVideoWithoutCommentsShowTheFailedLoad() throws Exception {
		Track track = new Track();
		track.setId("vid00000003");
		track.setTitle("no comments");
		// Builds the comments page directly from a track and PageType.COMMENTS, without going
		// through the video menu.
		final NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class,
				new Intent(Apps.context(), NewWindowActivity.class).putExtra("EXTRA_TRACK", (android.os.Parcelable) track)
						.putExtra("EXTRA_TYPE", PageType.COMMENTS)).setup().get();
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Apps.texts(page.findViewById(R.id.main)).contains("Nothing found");
			}
		});
	}

	@Test
	public void playTheTappedVideoAndDriveTheController() throws Exception {
		NewWindowActivity page = Apps.category(Apps.launch(), "Music");
		AbsListView list = Apps.list(page, 25);
		Track second = Apps.item(list, 2);
		Apps.tap(list, 2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoContainer).getVisibility());
		// "18" is the format tag used while high quality is off; the last test expects "22" when
		// it is on.
		Apps.playing(page, second.getId(), "18");
		assertEquals(second.getTitle(), Apps.text(page, R.id.titleVideo));
		assertEquals(View.GONE, page.findViewById(R.id.backgroundOverlay).getVisibility());

		// Reads private fields by name, so renaming mPlayer or mController in the activity breaks
		// this test.
		MediaPlayer player = Apps.field(page, "mPlayer");
		VideoControllerView controller = Apps.field(page, "mController");
		// A touch shows the controller; its time moves on with the video while it shows.
		page.findViewById(R.id.videoContainer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TextView time = (TextView) controller.findViewById(R.id.time_current);
		String shownTime = time.getText().toString();
		// Moves the main looper 2.5 seconds ahead, which lets the controller refresh its time
		// display while it stays shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(controller.isShowing());
		assertNotEquals(shownTime, time.getText().toString());
		controller.findViewById(R.id.pause).performClick();
		assertFalse(player.isPlaying());
		controller.findViewById(R.id.pause).performClick();
		assertTrue(player.isPlaying());
		controller.findViewById(R.id.ffwd).performClick();
		Apps.idle();
		// Fast-forward must land at 10 seconds or later, and rewind must bring the position back
		// below that mark.
		assertTrue(player.getCurrentPosition() >= 10000);
		controller.findViewById(R.id.rew).performClick();
		Apps.idle();
		assertTrue(player.getCurrentPosition() < 10000);
		SeekBar seek = (SeekBar) controller.findViewById(R.id.mediacontroller_progress);
		// Calls the seek listener directly with fromUser true, as a drag by the user would.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		Apps.idle();
		assertTrue(player.getCurrentPosition() >= 50000);
		ImageView repeat = (ImageView) controller.findViewById(R.id.repeat);
		repeat.performClick();
		assertEquals("ic_repeat_active_white", Apps.drawableName(repeat));
		assertTrue(player.isLooping());
		repeat.performClick();
		assertEquals("ic_repeat_blue", Apps.drawableName(repeat));
		assertFalse(player.isLooping());

		// The list is rotated to start at the tapped video. Only the new track's controller may show.
		VideoControllerView previous = controller;
		controller.findViewById(R.id.next).performClick();
		Apps.playing(page, Apps.item(list, 3).getId(), "18");
		controller = Apps.field(page, "mController");
		assertFalse(previous.isShowing());
		// The old controller must be hidden and detached, so no controller of the previous track
		// remains on screen.
		assertEquals(null, previous.getParent());
		controller.findViewById(R.id.prev).performClick();
		Apps.playing(page, second.getId(), "18");

		controller = Apps.field(page, "mController");
		controller.findViewById(R.id.playlist).performClick();
		android.widget.AdapterView<?> hlv = (android.widget.AdapterView<?>) page.findViewById(R.id.hlv);
		assertEquals(View.VISIBLE, hlv.getVisibility());
		// The playlist starts at the tapped item 2, so position 4 in it is list item 2 + 4 = 6.
		hlv.performItemClick(null, 4, 4);
		Apps.playing(page, Apps.item(list, 6).getId(), "18");
		assertEquals(View.GONE, hlv.getVisibility());

		final NewWindowActivity window = page;
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Cursor lastView = window.getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null);
				int count = lastView.getCount();
				lastView.close();
				// Plays so far were items 2, 3, 2 again and 6, so three rows means a replayed
				// video is not stored twice.
				return count == 3;
			}
		});

		// The controller's "Full size" toggles full size both ways.
		View container = page.findViewById(R.id.videoContainer);
		controller = Apps.field(page, "mController");
		controller.findViewById(R.id.fullscreen).performClick();
		assertTrue(page.isFullScreen());
		assertEquals(View.GONE, page.findViewById(R.id.videoTopContainer).getVisibility());
		controller.findViewById(R.id.fullscreen).performClick();
		assertFalse(page.isFullScreen());
		assertEquals(View.VISIBLE, page.findViewById(R.id.videoTopContainer).getVisibility());
		// Leaving full size restores the container's height of 250 dp converted to pixels with the
		// screen density.
		assertEquals((int) (250 * page.getResources().getDisplayMetrics().density), container.getLayoutParams().height);

		page.findViewById(R.id.resizeVideo).performClick();
		assertTrue(page.isFullScreen());
		page.findViewById(R.id.closeVideo).performClick();
		assertEquals(View.GONE, container.getVisibility());
		assertFalse(page.isFullScreen());
		Apps.tap(list, 0);
		// The first back press only closes the open video; the second one finishes the page.
		page.onBackPressed();
		assertEquals(View.GONE, page.findViewById(R.id.videoContainer).getVisibility());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aStreamThatCannotBeSetSaysSoAndClosingWhileLoadingPlaysNothing() throws Exception {
		NewWindowActivity page = Apps.category(Apps.launch(), "Music");
		AbsListView list = Apps.list(page, 25);
		// Makes the media player throw when it is given the stream of item 1 in format 18, which
		// simulates a failed network.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Apps.stream(Apps.item(list, 1).getId(), "18")),
				new IOException("network is down"));
		Apps.tap(list, 1);
		final View overlay = page.findViewById(R.id.backgroundOverlay);
		Apps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Cannot load video".equals(ShadowToast.getTextOfLatestToast()) && overlay.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());

		// Closed while its stream is still looked up, the player stays closed.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		page.findViewById(R.id.closeVideo).performClick();
		// Gives the lookup time to finish after the close, so the check shows that its late result
		// starts nothing.
		Thread.sleep(500);
		Apps.idle();
		MediaPlayer player = Apps.field(page, "mPlayer");
		assertFalse(player.isPlaying());
	}

	@Test
	public void highQualityTakesFormat22AndAVideoWithoutFormatsCannotLoad() throws Exception {
		// The flag is static, so the finally block resets it and later tests in the same run are
		// not played in high quality.
		BaseActivity.isHighQuality = true;
		try {
			NewWindowActivity page = Apps.category(Apps.launch(), "Music");
			AbsListView list = Apps.list(page, 25);
			int noFormats = -1;
			int only18 = -1;
			// Finds where the two special videos sit among the first 25; a missing one leaves -1
			// and the taps below would fail.
			for (int i = 0; i < 25; i++) {
				noFormats = "vid00000007".equals(Apps.item(list, i).getId()) ? i : noFormats;
				only18 = "vid00000006".equals(Apps.item(list, i).getId()) ? i : only18;
			}
			Apps.tap(list, 0);
			Apps.playing(page, Apps.item(list, 0).getId(), "22");
			Apps.tap(list, only18);
			// A video that offers only format 18 falls back to it even in high quality.
			Apps.playing(page, "vid00000006", "18");

			// A video with no formats at all makes the lookup fail, and the app shows the same
			// toast as a failed stream.
			Apps.tap(list, noFormats);
			Apps.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "Cannot load video".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			BaseActivity.isHighQuality = false;
		}
	}
}
