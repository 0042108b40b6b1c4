/*
 * Wraps Picasso with a stored context so that callers load artwork into an ImageView in one call;
 * an empty or null URL leaves the view untouched.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class MyImageUtil {

	public MyImageUtil(Context ctx) {
		mContext = ctx;
	}

	private Context mContext;

	public void loadImage(String artworkUrl, ImageView image) {

		if (!TextUtils.isEmpty(artworkUrl)) {
			Picasso.with(mContext).load(artworkUrl).into(image);
		}

	}

}
