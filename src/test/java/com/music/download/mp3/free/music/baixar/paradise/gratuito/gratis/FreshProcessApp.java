package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;

import java.lang.reflect.Field;

/**
 * MyApp as a new process starts it. Robolectric keeps the app's own static fields from one test
 * to the next, where a phone starts each process afresh; the database helper is one of them.
 */
public class FreshProcessApp extends MyApp {

	@Override
	public void onCreate() {
		try {
			Field helper = MySql.class.getDeclaredField("sInstance");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
