/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it keeps the calls the app makes and
 * shows no ad. Not the vendor's code.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

	public static void init(Activity activity, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "ad stand-in: init " + appId + ", no ads are served");
	}
}
