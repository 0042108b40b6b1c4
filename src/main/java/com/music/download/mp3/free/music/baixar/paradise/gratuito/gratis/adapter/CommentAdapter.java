/*
 * Binds comment rows from Track items, reusing a recycled row when the list hands one in, and
 * loads each avatar through the base adapter's image helper.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

/**
 * Comment rows: the author is the track's channel title, the text its title.
 */
public class CommentAdapter extends MyBaseAdapter {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_comment, parent, false);
		}
		Track comment = getItem(position);
		((TextView) convertView.findViewById(R.id.channelTitle)).setText(comment.getChannelTitle());
		((TextView) convertView.findViewById(R.id.title)).setText(comment.getTitle());
		((TextView) convertView.findViewById(R.id.titlePublishedAt)).setText(comment.getPublishedAt());
		ImageView avatar = convertView.findViewById(R.id.thumbnail);
		// A recycled row still shows the previous comment's avatar, so it is cleared rather than
		// left visible until the new image arrives.
		avatar.setImageBitmap(null);
		mImageUtil.loadImage(comment.getThumbnailURL(), avatar);
		return convertView;
	}
}
