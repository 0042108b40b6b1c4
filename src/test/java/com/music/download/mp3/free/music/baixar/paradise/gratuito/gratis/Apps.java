package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MainActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** The name of the drawable resource an image view shows. */
	public static String drawableName(ImageView view) {
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		return context().getResources().getResourceEntryName(id);
	}
}
