/*
 * Shows recently viewed tracks from a database cursor as list or grid rows, and opens MenuActivity
 * for the row whose menu button is tapped. The constructor chooses the grid layout when
 * BaseActivity.sLayout is non-zero. bindView relies on SimpleCursorAdapter for the mapped columns,
 * then sets the duration, the publish date and the artwork itself. The menu button's tag holds the
 * cursor position, which onClick uses to rebuild the Track from the last-view columns through
 * MySql.initTrackLastView.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;

public class LastViewAdapter extends SimpleCursorAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private int row;
	private Context ctx;
	private boolean isGrid;
	private MyImageUtil mMyImageUtil;

	public LastViewAdapter(FragmentActivity context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// sLayout is read only at construction, and any non-zero value swaps in the grid row
		// layout.
		this.isGrid = BaseActivity.sLayout != 0;
		if (isGrid) {
			this.row = R.layout.row_video_grid;
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return this.mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		super.bindView(row, context, cursor);

		final ImageButton menuToggleButton = row.findViewById(R.id.menuButton);
		final TextView publishedAt = row.findViewById(R.id.titlePublishedAt);
		final TextView time = row.findViewById(R.id.time);
		String publishedDate = cursor.getString(cursor.getColumnIndex("publishedAt"));
		String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
		boolean isVideo = true;
		String duration =  cursor.getString(cursor.getColumnIndex("track_duration"));

		// The tag is rewritten on every bind, so a recycled row's button points at the position
		// now shown.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener(this);

		if(isVideo) {
			menuToggleButton.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			time.setText(duration);
		}else {
			menuToggleButton.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}
		
		ImageView image = row.findViewById(R.id.thumbnail);
		// Clearing the image before loading keeps a recycled row from showing the previous row's
		// artwork.
		image.setImageBitmap(null);
		mMyImageUtil.loadImage(artwork, image);

		publishedAt.setText(publishedDate);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer position = (Integer) v.getTag();
			Cursor cursor = this.getCursor();
			// This repositions the adapter's own cursor, and initTrackLastView reads from that
			// row.
			cursor.moveToPosition(position);
			
			Track track = MySql.initTrackLastView(cursor);
			
			// The flags mark the track as coming from the recently viewed list rather than from
			// favorites.
			ctx.startActivity(new Intent(ctx, MenuActivity.class)
					.putExtra("EXTRA_TRACK", track).putExtra("EXTRA_IS_FAVORITE", false)
					.putExtra("EXTRA_FROM_LAST_VIEW", true));
		}
	}

}
