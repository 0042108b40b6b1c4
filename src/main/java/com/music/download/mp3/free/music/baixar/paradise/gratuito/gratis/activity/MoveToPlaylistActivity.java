/*
 * Lets the user save the track from the intent into an existing playlist tapped in the list, or
 * into one typed in the name field, which is created first. Both paths end in save(), which calls
 * MySql.addFavorite and closes the dialog. Without a track extra the activity finishes at once.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.List;

/**
 * Dialog that saves the track as a favorite in a picked playlist or in a newly named one.
 */
public class MoveToPlaylistActivity extends Activity {

	public static final String EXTRA_TRACK = "EXTRA_TRACK";

	private Track mTrack;
	private List<String> mPlaylists;
	private EditText mPlaylistName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_to_playlist);

		mTrack = getIntent().getParcelableExtra(EXTRA_TRACK);
		if (mTrack == null) {
			finish();
			return;
		}

		((TextView) findViewById(R.id.title)).setText(R.string.add_to_playlist);
		mPlaylistName = findViewById(R.id.playlistName);

		mPlaylists = MySql.getPlaylists(this);
		ListView list = findViewById(R.id.playlists);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPlaylists));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				save(mPlaylists.get(position));
			}
		});

		findViewById(R.id.addPlaylist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, so input of only spaces counts as empty and is refused with
				// a toast, and the dialog stays open.
				String name = mPlaylistName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(MoveToPlaylistActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
					return;
				}
				// an existing name just gets the track
				MySql.addPlaylist(getApplicationContext(), name);
				save(name);
			}
		});
	}

	/**
	 * Finishes whether or not the insert happened. addFavorite returns false when the track is
	 * already in that playlist, but that outcome only reaches the log; no result is set for the
	 * caller.
	 */
	private void save(String playlist) {
		boolean result = MySql.addFavorite(getApplicationContext(), mTrack, playlist);
		Log.i("MoveToPlaylistActivity", "save " + mTrack.getId() + " -> " + playlist + ": " + result);
		finish();
	}
}
