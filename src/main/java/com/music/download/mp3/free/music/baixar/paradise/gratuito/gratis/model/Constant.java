package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model;

/**
 * Keys of the values the app keeps in its preferences.
 */
public class Constant {

	public static final String PREF_LAST_OPEN_PAGE = "PREF_LAST_OPSEN_PAGE";
	public static final String PREF_SEARCH_ORDERS = "PREF_SEARCH_ORDERS";
	public static final String PREF_SEARCH_VIDEO_CHANNEL = "PREF_SEARCH_VIDEO_CHANNEL";
	/**
	 * Base address (scheme, host and port) that stands in for the YouTube and MP3 lookup hosts.
	 * Empty means the real hosts.
	 */
	public static final String PREF_SERVER_URL = "PREF_SERVER_URL";
}
