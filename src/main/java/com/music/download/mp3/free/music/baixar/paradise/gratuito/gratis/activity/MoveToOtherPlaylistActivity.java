/*
 * Lists the playlists that do not yet hold the track passed in the intent. A tap moves the
 * favorite to the picked playlist through MySql.moveFavorite, then the activity finishes with
 * RESULT_OK. It shares its layout with MoveToPlaylistActivity but hides the bar for naming a new
 * playlist. A missing track extra ends the activity before any view is filled.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.List;

/**
 * Dialog that moves a favorite to one of the playlists not holding it yet; RESULT_OK after a
 * move.
 */
public class MoveToOtherPlaylistActivity extends Activity {

	public static final String EXTRA_TRACK = "EXTRA_TRACK";

	private Track mTrack;
	private List<String> mPlaylists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_to_playlist);

		mTrack = getIntent().getParcelableExtra(EXTRA_TRACK);
		if (mTrack == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.title)).setText(R.string.move_favorite);
		// no new playlists here
		findViewById(R.id.newPlaylistBar).setVisibility(View.GONE);

		// Kept in a field so the click listener maps the tapped position back to the same name the
		// adapter shows. The list is empty when every playlist already holds the track.
		mPlaylists = MySql.getOtherPlaylists(this, mTrack);
		ListView list = findViewById(R.id.playlists);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPlaylists));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String playlist = mPlaylists.get(position);
				MySql.moveFavorite(getApplicationContext(), mTrack, playlist);
				Log.i("MoveToOtherPlaylist", mTrack.getId() + " -> " + playlist);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
