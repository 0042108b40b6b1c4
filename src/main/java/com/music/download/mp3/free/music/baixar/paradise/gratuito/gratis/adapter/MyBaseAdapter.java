/*
 * Base ArrayAdapter of Track for subclasses, giving them the host BaseActivity, a layout inflater,
 * the application instance and its shared image loader. Both constructors pass 0 as the row
 * resource, so subclasses build their own row views.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;

import java.util.ArrayList;

public class MyBaseAdapter extends ArrayAdapter<Track> {
	protected BaseActivity ctx;
	protected LayoutInflater mInflater;

	protected MyApp app;
	protected MyImageUtil mImageUtil;
	protected static final String TAG = "MyBaseAdapter";

	public MyBaseAdapter(Context context) {
		super(context, 0);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		this.ctx = (BaseActivity) context;
		this.mInflater = LayoutInflater.from(context);
		this.app = MyApp.getInstance();
		this.mImageUtil = app.getMyImageUtil();
	}
	
	public MyBaseAdapter(Context context, ArrayList<Track> list) {
		// ArrayAdapter keeps this list itself as its backing data.
		super(context, 0, list);
		this.ctx = (BaseActivity) context;
		this.mInflater = LayoutInflater.from(context);
		this.app = MyApp.getInstance();
		this.mImageUtil = app.getMyImageUtil();
	}
}
