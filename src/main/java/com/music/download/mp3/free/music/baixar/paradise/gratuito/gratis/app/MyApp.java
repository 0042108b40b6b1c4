/*
 * Application subclass that holds process-wide state: a lazily created player engine and its
 * listener, the current track id, an image helper, and an in-memory map from favorite ids to their
 * type. In onCreate it stores itself as the static instance, builds the image helper, copies saved
 * preferences into static fields of BaseActivity and then calls MySql.initFavoriteMap, so
 * getInstance and getMyImageUtil return null until onCreate has run. The favorite map is a
 * ConcurrentHashMap so it can be read and changed from several threads, and the video volume lives
 * in the default shared preferences.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlayerEngine;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.MyPlayerEngineListener;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MyApp extends Application {
	
	private MyImageUtil mMyImageUtil;

	/**
	 * Volatile so an engine set through setPlayer on one thread is seen by reads on another.
	 */
	private volatile MyPlayerEngine mPlayerEngine;
	private MyPlayerEngineListener mPlayerEngineListener;
	/**
	 * Starts as an empty string, so isPlayingSongLocal returns false for any non-empty id until
	 * setCurrentTrackId is called.
	 */
	private volatile String mCurrentTrackId = "";
	private ConcurrentHashMap<String, String> mFavoriteMap;
	
	public void setPlayer(MyPlayerEngine player) {
		mPlayerEngine = player;
	}
	
	public MyPlayerEngine getPlayerEngine() {
		if(mPlayerEngine == null){
			mPlayerEngine = new MyPlayerEngine();
		}
		return mPlayerEngine;
	}
	
	/**
	 * Also hands the listener to the engine, creating the engine first if none exists; an engine
	 * swapped in later through setPlayer does not receive it from here.
	 */
	public void setPlayerEngineListener(MyPlayerEngineListener playerEngineListener) {
		this.mPlayerEngineListener = playerEngineListener;
		getPlayerEngine().setListener(mPlayerEngineListener);
	}
	
	public MyPlayerEngineListener getPlayerEngineListener() {
		return mPlayerEngineListener;
	}
	
	public MyApp() {
		super();
		// Built in the constructor, so the map already exists when initState calls
		// MySql.initFavoriteMap.
		mFavoriteMap = new ConcurrentHashMap<String, String>();
	}
	
	public void setCurrentTrackId(String id) {
		mCurrentTrackId = id;
	}
	
	/**
	 * Plain equals against the stored id, so the id argument must not be null.
	 */
	public boolean isPlayingSongLocal(String id){
		return id.equals(mCurrentTrackId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initState();
	}
	
	public MyImageUtil getMyImageUtil(){
		return mMyImageUtil;
	}
	
	private void initState() {
		// Set before the calls below, so code they reach can already use getInstance.
		instance = this;
		mMyImageUtil = new MyImageUtil(this);
		loadSettings();
		MySql.initFavoriteMap(this);
	}

	/**
	 * Copies the saved settings into the BaseActivity statics.
	 */
	public void loadSettings() {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Each flag defaults to false when its key has never been saved.
		BaseActivity.isHighQuality = pref.getBoolean("high_quality", false);
		BaseActivity.isFullscreenMode = pref.getBoolean("fullscreen_mode", false);
		BaseActivity.isSleepMode = pref.getBoolean("sleep_mode_off", false);
		BaseActivity.sSortOrder = MyUtils.getGlobalPrefInt(this, Constant.PREF_SEARCH_ORDERS, 0);
		// The layout is saved as a string and parsed here; a stored value that is not an integer
		// makes Integer.valueOf throw NumberFormatException.
		BaseActivity.sLayout = Integer.valueOf(pref.getString("layout", "0"));
	}

	private static MyApp instance;

	/**
	 * Gets the instance.
	 */
	public static MyApp getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	public ConcurrentHashMap<String, String> getFavoriteMap() {
		return mFavoriteMap;
	}

	public void addToFavoriteMap(Track track) {
		// putIfAbsent keeps the first type recorded for an id; adding the same id again with
		// another type leaves it unchanged.
		mFavoriteMap.putIfAbsent(track.getId(), track.getType());
	}

	public void removeFromFavoriteMap(Track track) {
		mFavoriteMap.remove(track.getId());
	}

	public boolean isFavorite(Track track) {
		return mFavoriteMap.containsKey(track.getId());
	}

	/**
	 * Same id-keyed lookup as isFavorite, but from a raw id.
	 */
	public boolean isFavoriteChannel(String id) {
		return mFavoriteMap.containsKey(id);
	}

	public void clearFavoriteMap() {
		mFavoriteMap.clear();
	}

	public void addToFavoriteMap(String id, String type) {
		mFavoriteMap.putIfAbsent(id, type);
	}

	public static boolean isShowBanners(BaseActivity baseActivity) {
		// Ignores its argument and always returns true.
		return true;
	}
	
	public void setPlayerVolumeVideo(int progress) {
		// commit writes synchronously on the calling thread; the getter falls back to 100 when
		// nothing was saved.
		getPref(this).edit().putInt("player_volum_video", progress).commit();
	}
	
	public int getPlayerVolumeVideo(){
		return getPref(this).getInt("player_volum_video", 100);
	}
	
	private SharedPreferences getPref(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
