/*
 * Static helpers used across the app: preference access at two scopes, connectivity and intent
 * checks, keyboard toggling, text shadows, and duration and date formatting. Activity-scoped
 * values come from getPreferences, global ones from the default shared preferences, and every
 * write uses commit, which blocks until the value is saved. getServerUrl builds on the global
 * string preference. addToLastView hands tracks to MySql unless the last-view screen is showing.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainLastView;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyUtils {

	public static void restartApplication(Activity ctx) {
		Intent startIntent = ctx.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
		// CLEAR_TOP removes any activities above an existing instance of the launch activity when
		// the app is restarted.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(startIntent);
	}

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// Returns true as soon as any network reports CONNECTED; a missing manager or an empty
			// network list gives false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	public static void putPrefString(Activity ctx, String key, String value) {
		// Mode 0 is MODE_PRIVATE, and these values belong to the calling activity, separate from
		// the global helpers below.
		ctx.getPreferences(0).edit().putString(key, value).commit();
	}

	public static void putPrefInt(Activity ctx, String key, int value) {
		ctx.getPreferences(0).edit().putInt(key, value).commit();
	}

	public static String getPrefString(Activity ctx, String key, String defaultValue) {
		return ctx.getPreferences(0).getString(key, defaultValue);
	}

	public static int getPrefInt(Activity ctx, String key, int defaultValue) {
		return ctx.getPreferences(0).getInt(key, defaultValue);
	}

	public static void putGlobalPrefString(Context ctx, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String getGlobalPrefString(Context ctx, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, defaultValue);
	}

	/**
	 * The stand-in server set under PREF_SERVER_URL, or the real host when none is set.
	 */
	public static String getServerUrl(Context ctx, String realHost) {
		String server = getGlobalPrefString(ctx, Constant.PREF_SERVER_URL, "");
		// A missing value and an empty value both fall back to realHost.
		return TextUtils.isEmpty(server) ? realHost : server;
	}

	public static void putGlobalPrefInt(Context ctx, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).commit();
	}

	public static int getGlobalPrefInt(Context ctx, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, defaultValue);
	}

	public static void putGlobalPrefBoolean(Context ctx, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	public static boolean getGlobalPrefBoolean(Context ctx, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, defaultValue);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setShadows(int color, TextView txt) {
		// Switches the view to a software layer, then sets a shadow of radius 1, offset one pixel
		// right and down, in the given color.
		txt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		txt.setShadowLayer(1, 1, 1, color);
	}

	public static String secondsToString(long seconds) {
		StringBuilder builder = new StringBuilder("");
		// Splits the total into h:mm:ss, with hours shown only when non-zero and minutes always
		// two digits; e.g. 3725 gives "1:02:05" and 65 gives "01:05".
		int hours = (int) seconds / 3600;
		int remainder = (int) seconds - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;

		if (hours > 0) {
			builder.append(String.valueOf(hours)).append(":");
		}
		builder.append((mins < 10 ? ("0" + mins) : mins)).append(":");
		builder.append((secs < 10 ? ("0" + secs) : secs));
		return builder.toString();
	}

	public static String convertDateToString(long date) {
		// The input is Unix seconds, multiplied to milliseconds; formatting in UTC gives the same
		// day in every time zone.
		Date d = new Date(date * 1000);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(d);
	}

	public static boolean isCanLaunchIntent(Context ctx, Intent intent) {
		final PackageManager manager = ctx.getPackageManager();
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		// True when at least one activity can handle the intent.
		return infos.size() > 0;
	}

	public static void hideQwerty(Context ctx, EditText autocomplete) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
	}

	public static void showQwerty(Context ctx, EditText autocomplete) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(autocomplete, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void addToLastView(BaseActivity ctx, Track track) {
		if (track != null) {
			Fragment frag = ctx.getSupportFragmentManager().findFragmentById(R.id.main);
			// Skips recording while the fragment in R.id.main is a MainLastView.
			if (!(frag instanceof MainLastView)) {
				MySql.addToLastView(ctx, track);

			}
		}

	}

	public static String secondsToString(int duration) {
		// Minutes are not wrapped into hours, e.g. 125 gives "2:05" and 3725 gives "62:05".
		String result = duration / 60 + ":";
		int seconds = duration % 60;
		result += (seconds < 10 ? ("0" + seconds) : seconds);
		return result;
	}

	public static int stringToSeconds(String duration) {
		int time = 0;
		if (!TextUtils.isEmpty(duration)) {
			// Expects "m:ss", e.g. "3:07" gives 3*60+7 = 187; an empty or null string gives 0.
			String[] info = duration.split(":");
			int minutes = Integer.valueOf(info[0]);
			int seconds = Integer.valueOf(info[1]);
			time = minutes * 60 + seconds;
		}

		return time;
	}
}
