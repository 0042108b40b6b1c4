/*
 * Robolectric tests of how MainActivity starts and switches pages. The first test checks that a
 * first launch shows the categories page with a "Music" tag, and that after the favourite tab is
 * chosen a fresh launch reopens that page. The second test clicks every tab in turn, checks the
 * page shown in the main container, and checks that only that tab's icon is marked.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.SettingsActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.bookmarks.Bookmarks;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainFavorite;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainLastView;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainSearch;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeCategories;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.SongsMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Order matters: the second test pairs TABS[i] with pages[i] and icons[i].
	 */
	private static final int[] TABS = { R.id.searchButton, R.id.categoriesButton, R.id.favoriteButton,
			R.id.lastViewButton, R.id.bookmarkButton, R.id.audioButton };

	private static Fragment page(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	private static List<String> activeIcons(MainActivity activity) {
		List<String> active = new ArrayList<String>();
		for (int id : TABS) {
			String name = Apps.drawableName((ImageView) activity.findViewById(id));
			// An icon counts as marked when its drawable name ends in "_blue" or "_active"; every
			// match is collected, so the tests can assert there is exactly one.
			if (name.endsWith("_blue") || name.endsWith("_active")) {
				active.add(name);
			}
		}
		return active;
	}

	@Test
	public void firstStartShowsCategoriesAndNextStartReopensTheLastTab() throws Exception {
		MainActivity first = Apps.launch();
		assertTrue(page(first) instanceof YouTubeCategories);
		assertTrue(Apps.texts(first.findViewById(R.id.tag_group)).contains("Music"));

		first.findViewById(R.id.favoriteButton).performClick();
		// Idling lets the tab switch finish; the second launch builds a new activity instance, so
		// it can only show the favourite page if the choice outlives the first instance.
		Apps.idle();

		MainActivity second = Apps.launch();
		assertTrue(page(second) instanceof MainFavorite);
	}

	@Test
	public void eachTabShowsItsPageAndMarksOnlyItsIcon() throws Exception {
		Apps.useMediaStore();
		MainActivity activity = Apps.launch();
		Class<?>[] pages = { MainSearch.class, YouTubeCategories.class, MainFavorite.class, MainLastView.class,
				Bookmarks.class, SongsMedia.class };
		String[] icons = { "ic_search_blue", "ic_cat_blue", "ic_favorite_blue", "ic_menu_watch_active",
				"ic_bookmark_active", "ic_mp3_blue" };
		for (int i = 0; i < TABS.length; i++) {
			activity.findViewById(TABS[i]).performClick();
			Apps.idle();
			assertEquals(pages[i], page(activity).getClass());
			// Comparing against "[name]" requires exactly one marked icon, and the expected one;
			// two marked icons would give a string such as "[ic_search_blue, ic_cat_blue]".
			assertEquals("[" + icons[i] + "]", activeIcons(activity).toString());
		}

		// Settings opens a separate activity: only the started intent's target is checked, and the
		// main container must still hold the page of the last tab clicked.
		activity.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SongsMedia.class, page(activity).getClass());
	}
}
