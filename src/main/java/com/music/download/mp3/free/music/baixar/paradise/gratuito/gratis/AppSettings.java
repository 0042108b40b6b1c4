/*
 * Compile-time settings read across the app: the ad and video-search keys, whether the top and
 * bottom ad banners show, and the download folder name.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

public class AppSettings {

	public static final String STARTAPP_ID = "YOUR_STARTAPP_ID";
	public static final String YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY";

	public static final boolean IS_SHOW_TOP_BANNER = true;
	public static final boolean IS_SHOW_BOTTOM_BANNER = true;

	public static final String DOWNLOAD_FOLDER = "YouTube To Mp3";
}
