/*
 * Checks YouTubeApi paging, the stream-format extractor and the endless-scroll trigger one at a
 * time, without any screens, against the same local server. The Page subclass gives the tests read
 * access to the flag through which the API reports whether a next page exists.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.widget.ListView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeApi;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeUriExtractor;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YtFile;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeSearch;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.EndlessScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubeRulesTest {

	/** A page that tells what the API last said about a next page. */
	public static class Page extends YouTubeSearch {
		boolean hasNext() {
			// Exposes the flag that YouTubeApi sets on the page it was given after each request.
			return isHasNext;
		}
	}

	private String mBase;

	@Before
	public void setUp() throws Exception {
		// Keeps the server's base URL, so the expected media links can be built from it.
		mBase = Apps.useServer();
	}

	private static List<String> ids(List<Track> tracks) {
		List<String> ids = new ArrayList<String>();
		for (Track track : tracks) {
			ids.add(track.getId());
		}
		return ids;
	}

	@Test
	public void searchShowsTwentyFiveAndKeepsTheRestForPageTwo() {
		Page page = new Page();
		YouTubeApi api = new YouTubeApi(Apps.context(), page);
		List<Track> first = api.search(0, "music");
		assertEquals(25, first.size());
		assertTrue(page.hasNext());
		List<Track> second = api.search(25, "music");
		// The second call starts at offset 25 and returns the remaining 6 of 31, none of them
		// repeated from the first page.
		assertEquals(6, second.size());
		assertFalse(ids(first).contains(second.get(0).getId()));
		assertEquals("vid00000038", second.get(5).getId());

		assertEquals(3, new YouTubeApi(Apps.context(), page).search(0, "guitar").size());
		// Only 3 titles match "guitar", fewer than a page, so the flag goes back to false after
		// the earlier true.
		assertFalse(page.hasNext());
	}

	@Test
	public void channelPagesFollowTheToken() {
		Page page = new Page();
		YouTubeApi api = new YouTubeApi(Apps.context(), page);
		List<Track> first = api.getChannel(0, "UCstandin000000000000001");
		assertEquals(25, first.size());
		assertTrue(page.hasNext());
		List<Track> second = api.getChannel(25, "UCstandin000000000000001");
		assertEquals(2, second.size());
		assertFalse(page.hasNext());
		assertFalse(ids(first).contains(second.get(0).getId()));
	}

	private static SparseArray<YtFile> extract(String id) {
		final List<SparseArray<YtFile>> result = new ArrayList<SparseArray<YtFile>>();
		new YouTubeUriExtractor(Apps.context()) {
			@Override
			public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
				result.add(ytFiles);
			}
		}.load("http://youtube.com/watch?v=" + id);
		// Relies on load having called onUrisAvailable before it returns; otherwise the list is
		// empty and get(0) throws.
		return result.get(0);
	}

	@Test
	public void extractorGivesEachFormatOrNullWhenThereIsNone() {
		SparseArray<YtFile> files = extract("vid00000001");
		assertEquals(4, files.size());
		// Each URL is built like the server's video info answer: base + "/media/" + id + "_" +
		// format tag + ".mp4".
		assertEquals(mBase + "/media/vid00000001_22.mp4", files.get(22).getUrl());
		assertEquals(1, extract("vid00000006").size());
		// A video without formats and an unknown id both get "status=fail" from the server, and
		// the extractor then hands over null.
		assertNull(extract("vid00000007"));
		assertNull(extract("unknown"));
	}

	@Test
	public void endlessScrollAsksOncePerBatchNearTheEnd() {
		final List<String> calls = new ArrayList<String>();
		EndlessScrollListener listener = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				calls.add(page + "/" + totalItemsCount);
			}
		};
		ListView view = new ListView(Apps.context());
		listener.onScroll(view, 0, 5, 25);
		listener.onScroll(view, 14, 5, 25);
		assertEquals(0, calls.size());
		// With 25 items, a first visible item of 14 leaves 6 below the window and asks for
		// nothing, while 15 leaves 5 and triggers page 2.
		listener.onScroll(view, 15, 5, 25);
		// A second scroll near the same end asks for nothing more, because the total is still 25.
		listener.onScroll(view, 20, 5, 25);
		assertEquals("[2/25]", calls.toString());
		// Only once the total has grown to 50 does a position 5 from the end ask again, now for
		// page 3.
		listener.onScroll(view, 40, 5, 50);
		assertEquals("[2/25, 3/50]", calls.toString());
	}
}
