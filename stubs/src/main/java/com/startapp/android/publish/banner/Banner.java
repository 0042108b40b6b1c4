/*
 * Stand-in for the StartApp ad SDK's banner: an empty view of no height. Not the vendor's code.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.view.View;

public class Banner extends View {

	public Banner(Activity activity) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}
}
