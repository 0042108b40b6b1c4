/*
 * Stand-in for the StartApp ad SDK's interstitial: showAd() shows nothing. Not the vendor's code.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public boolean showAd() {
		Log.i("StartAppAd", "ad stand-in: no ad shown");
		return false;
	}
}
