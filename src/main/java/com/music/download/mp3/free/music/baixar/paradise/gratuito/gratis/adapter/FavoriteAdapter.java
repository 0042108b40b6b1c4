/*
 * Binds favorite or playlist tracks from a database cursor into list or grid rows, and opens
 * MenuActivity for the row whose menu button is tapped. The constructor switches to the grid
 * layout when BaseActivity.sLayout is non-zero. bindView lets SimpleCursorAdapter fill the mapped
 * columns, then sets the duration, the publish date and the artwork. Each menu button carries its
 * cursor position as a tag, so onClick can rebuild the Track from that row.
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

public class FavoriteAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private int row;
	private Context ctx;
	private boolean isGrid;
	private MyImageUtil mMyImageUtil;
	private String mPlaylistName;

	public FavoriteAdapter(FragmentActivity context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo,
			String playlistName) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		this.mPlaylistName = playlistName;
		this.ctx = context;
		this.mInflater = LayoutInflater.from(context);
		this.mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// sLayout is read only here, so a later layout switch needs a new adapter. In grid mode
		// the row layout passed in is replaced.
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
		final TextView time = row.findViewById(R.id.time);
		final TextView publishedAt = row.findViewById(R.id.titlePublishedAt);

		String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
		String duration =  cursor.getString(cursor.getColumnIndex("track_duration"));
		String publishedDate = cursor.getString(cursor.getColumnIndex("publishedAt"));

		// Rebinding a recycled row replaces the tag with the current position, so a tap always
		// refers to the row now shown.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener(this);

		time.setVisibility(View.VISIBLE);
		time.setText(duration);
		
		ImageView image = row.findViewById(R.id.thumbnail);
		// Clears the image first, so a recycled row does not keep its previous thumbnail until
		// loadImage sets the new one.
		image.setImageBitmap(null);
		mMyImageUtil.loadImage(artwork, image);

		publishedAt.setText(publishedDate);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer position = (Integer) v.getTag();
			Cursor cursor = this.getCursor();
			// This moves the adapter's shared cursor, and initTrack reads the Track from the row
			// it now points at.
			cursor.moveToPosition(position);

			Track track = MySql.initTrack(cursor);

			// The playlist name is passed on together with the favorite flag.
			ctx.startActivity(new Intent(ctx, MenuActivity.class)
					.putExtra("EXTRA_TRACK", track)
					.putExtra("EXTRA_IS_FAVORITE", true)
					.putExtra("EXTRA_PLAYLIST_NAME", mPlaylistName));
		}
	}

}
