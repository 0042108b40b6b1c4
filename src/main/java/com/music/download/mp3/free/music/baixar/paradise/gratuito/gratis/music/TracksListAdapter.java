/*
 * Builds one playlist row per track from the row_audio layout, showing the track's name. It
 * highlights the row whose position equals the selected index of the player engine's playlist. The
 * selection is read only when a row is built, so rows already on screen keep their old background
 * until getView runs for them again.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

/**
 * Rows of the player's playlist; the selected track is marked.
 */
public class TracksListAdapter extends ArrayAdapter<Track> {

	private LayoutInflater mInflater;

	public TracksListAdapter(Activity context) {
		super(context, R.layout.row_audio);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one is inflated only when none is given, with
		// attachToRoot false because the list attaches it.
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.row_audio, parent, false);
		}

		TextView title = row.findViewById(R.id.title);
		title.setText(getItem(position).getName());

		// Both branches set a background because a recycled row may still carry the highlight from
		// another position.
		MyPlaylist pl = MyApp.getInstance().getPlayerEngine().getPlaylist();
		if (pl != null && pl.getSelectedIndex() == position) {
			row.setBackgroundResource(R.drawable.drop_shadow_row);
		} else {
			row.setBackgroundResource(R.drawable.white_background);
		}
		return row;
	}
}
