package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.views.TagGroup;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.media.StandInMediaStore;
import stubs.server.StandInServer;

/**
 * What the start and the tests share: the stand-in server and media store, the launcher start,
 * waiting for background work, and reading the screen.
 */
public class Apps {

	private static StandInServer sServer;

	/** Starts the stand-in server once and points the app's server setting at it. */
	public static String useServer() throws Exception {
		if (sServer == null) {
			sServer = StandInServer.start(new File("stubs/data/youtube.json"));
		}
		MyUtils.putGlobalPrefString(context(), Constant.PREF_SERVER_URL, sServer.getBaseUrl());
		return sServer.getBaseUrl();
	}

	/** The phone's decoder is the host's part: the stand-in's streams are known media here. */
	public static void useMediaPlayer() {
		for (int i = 1; i <= 40; i++) {
			for (String itag : new String[] { "18", "22" }) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(String.format("vid%08d", i), itag)),
						new ShadowMediaPlayer.MediaInfo(100000, 0));
			}
		}
	}

	public static String stream(String id, String itag) {
		return sServer.getBaseUrl() + "/media/" + id + "_" + itag + ".mp4";
	}

	public static NewWindowActivity category(MainActivity main, String name) {
		TagGroup group = (TagGroup) main.findViewById(R.id.tag_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (texts(group.getChildAt(i)).contains(name)) {
				group.getChildAt(i).performClick();
			}
		}
		return next(main, NewWindowActivity.class);
	}

	public static NewWindowActivity search(String query, int radio) {
		MainActivity main = launch();
		main.findViewById(R.id.searchButton).performClick();
		idle();
		((RadioButton) main.findViewById(radio)).setChecked(true);
		((TextView) main.findViewById(R.id.searchText)).setText(query);
		main.findViewById(R.id.searchAction).performClick();
		return next(main, NewWindowActivity.class);
	}

	/** The menu of the one video that a search for "jazz" finds. */
	public static MenuActivity jazzVideoMenu() throws Exception {
		NewWindowActivity page = search("jazz", R.id.radioVideo);
		AbsListView list = list(page, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.menuButton).performClick();
		return next(page, MenuActivity.class);
	}

	public static Track item(AbsListView list, int position) {
		return (Track) list.getItemAtPosition(position);
	}

	public static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	public static void playing(final BaseActivity activity, final String id, String itag) throws Exception {
		final MediaPlayer player = field(activity, "mPlayer");
		final DataSource source = DataSource.toDataSource(stream(id, itag));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return source.equals(shadowOf(player).getDataSource())
						&& shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
			}
		});
		idle();
	}

	public static void useMediaStore() {
		ProviderInfo info = new ProviderInfo();
		info.authority = StandInMediaStore.AUTHORITY;
		Robolectric.buildContentProvider(StandInMediaStore.class).create(info);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** MainActivity as the launcher starts it. */
	public static MainActivity launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs what the main looper has due, one frame on, so layout passes run too. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** The activity that from started last, created as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Waits for the page's list to hold count rows. */
	public static AbsListView list(Activity activity, final int count) throws Exception {
		final AbsListView list = (AbsListView) activity.findViewById(R.id.grid);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	/** Scrolls the list to its last row, as a finger would. */
	public static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the visible text views below root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A private field of the app's object, read as the test needs it. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
			}
		}
	}

	/** The text of a text view of the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The name of the drawable resource an image view shows. */
	public static String drawableName(ImageView view) {
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		return context().getResources().getResourceEntryName(id);
	}
}
