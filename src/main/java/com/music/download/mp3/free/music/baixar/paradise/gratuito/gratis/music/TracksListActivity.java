/*
 * Shows the player engine's current playlist, with the selected track's name as a heading and the
 * list scrolled to that track. Tapping a row sends its index to MyPlayerService as a skip_to
 * action and closes the screen; the close label also closes it. While the screen is open, the
 * ACTION_UPDATE_PLAYING_ROW broadcast refreshes the heading, the scroll position and the rows.
 * When the engine has no playlist or no selected track, the screen closes at once.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

public class TracksListActivity extends Activity {

	protected static final String TAG = "ListTracksActivity";

	protected ListView mList;

	protected ArrayAdapter<Track> adapter;

	/**
	 * Index of the selected track in the playlist, used to scroll the list and refreshed on each
	 * broadcast.
	 */
	protected int position;

	protected IntentFilter mBroadcastFilter = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");

	protected TextView mTitle;
	
	protected TextView mClose;

	protected BroadcastReceiver mOnResponseRequest = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive");

			MyPlaylist pl = MyApp.getInstance().getPlayerEngine().getPlaylist();
			// mTitle is unset when onCreate closed the screen at once.
			if (pl != null && pl.getSelectedTrack() != null && mTitle != null) {
				position = pl.getSelectedIndex();

				mTitle.setText(pl.getSelectedTrack().getName());

				mList.setSelection(position);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mOnResponseRequest);

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tracks_list);

		// Registered before the checks below, so the unregister in onDestroy has a match even when
		// the screen finishes right away.
		registerReceiver(mOnResponseRequest, mBroadcastFilter);

		MyPlaylist pl = MyApp.getInstance().getPlayerEngine().getPlaylist();

		if (pl == null) {
			finish();
		} else {

			Track track = pl.getSelectedTrack();

			if (track == null) {
				finish();
			} else {
				position = pl.getSelectedIndex();

				mTitle = findViewById(R.id.title);
				mTitle.setBackgroundResource(R.color.blue);
				mTitle.setText(track.getName());
				mList = findViewById(R.id.list);

				mClose = findViewById(R.id.close);
				mClose.setTextColor(getResources().getColor(R.color.blue));
				mClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				adapter = new TracksListAdapter(this);

				// Rows are added in playlist order, so a row's position is both the index sent as
				// EXTRA_INDEX and the index passed to setSelection.
				for (Track playlistTrack : pl.getPlaylistCopy()) {
					adapter.add(playlistTrack);
				}

				mList.setAdapter(adapter);

				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						startService(new Intent(TracksListActivity.this, MyPlayerService.class).setAction(
								"com.tricode.media_music_player.player.skip_to").putExtra("EXTRA_INDEX",
								position));

						finish();
					}
				});

				mList.setSelection(position);
			}
		}
	}
}
