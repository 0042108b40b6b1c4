/*
 * Binds the player's playlist rows and gives the row at the stored position a shadow background
 * and every other row a plain white one.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.ArrayList;

/**
 * The player's horizontal playlist; the row of the playing video is marked.
 */
public class TracksListVideoAdapter extends MyBaseAdapter {

	/**
	 * Starts at 0, so the first row is marked until setPosition is called. Setting it only changes
	 * the field; the mark moves when rows are next drawn.
	 */
	private int mPosition;

	public TracksListVideoAdapter(Context context, ArrayList<Track> list) {
		super(context, list);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_video_playlist, parent, false);
		}
		Track track = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(track.getName());
		ImageView image = convertView.findViewById(R.id.thumbnail);
		// Cleared so a recycled row does not keep the previous track's thumbnail while the new one
		// loads.
		image.setImageBitmap(null);
		mImageUtil.loadImage(track.getThumbnailURL(), image);
		convertView.setBackgroundResource(position == mPosition ? R.drawable.drop_shadow_row : R.drawable.white_background);
		return convertView;
	}
}
