/*
 * Lists the music files on external storage whose path contains the app's download folder, newest
 * first, and plays them. A CursorLoader queries MediaStore, onLoadFinished swaps the result into a
 * SimpleCursorAdapter, and bindView shades the row whose id the app reports as playing. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, redraws the rows when the
 * playing track changes. Tapping a row turns the whole cursor into Track objects, reorders them to
 * start at the tapped one, opens them in the shared player engine and starts the player service.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.AppSettings;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SongsMedia extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Derived from the class's simple name, so the id is the same on every run and restartLoader
	 * replaces this list's loader rather than adding another.
	 */
	protected static int LOADER_ID = SongsMedia.class.getSimpleName().hashCode();
	
	public static final String RECORDER = "Recorder";
	private AbsListView grid;
	
	protected String mPlaylistName = "";
	protected boolean mIsFavorite;
	
	private IntentFilter mBroadcastFilterUpdate = new IntentFilter("ACTION_UPDATE_PLAYING_ROW");
	
	private BroadcastReceiver mOnResponseRequestUpdate = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The adapter may not exist yet, because the receiver is registered in onCreate while
			// initList builds the adapter later, in onCreateView; notifyDataSetChanged reruns
			// bindView so the shading follows the new playing track.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; without it the activity would keep delivering
		// broadcasts to this destroyed fragment.
		getActivity().unregisterReceiver(mOnResponseRequestUpdate);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		
		getActivity().registerReceiver(mOnResponseRequestUpdate, mBroadcastFilterUpdate);
	}
	
	protected void initList(){
		String[] uiBindFrom = { "title" };
		int[] uiBindTo = { R.id.title };
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.row_audio, null, uiBindFrom, uiBindTo, 0) {
			@Override
			public View newView( Context context, Cursor cursor, ViewGroup parent ) {
				return LayoutInflater.from(context).inflate(R.layout.row_audio, null);
			}
			
			@Override
			public void bindView(View row, Context context, Cursor cursor)
			{
				// The superclass fills R.id.title from the title column; the background is then
				// set on both branches because rows are reused and must not keep another row's
				// shading.
				super.bindView(row, context, cursor);

				TextView songText = row.findViewById(R.id.title);

				String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				
				songText.setText(title);
				
				if (MyApp.getInstance().isPlayingSongLocal(id)) {
					row.setBackgroundResource(R.drawable.drop_shadow_row);
				} else {
					row.setBackgroundResource(R.drawable.white_background);
				}
			}
		};
		grid.setAdapter(mAdapter);
		
		grid.setTextFilterEnabled(true);
		
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The item is the adapter's cursor moved to the tapped row; getTracks then walks
				// it from the first row, so position also indexes the returned list.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				
				ArrayList<Track> tracks = getTracks(position, cursor);

				runPlayer(tracks, position);
				
			}

		});
	}
	
	
	private SimpleCursorAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		
		grid = rootView.findViewById(R.id.grid);
		
		initList();
		
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
		
		return rootView;
	}
	
	protected ArrayList<Track> getTracks(int currentPositionArg, Cursor cursor) {
		
		ArrayList<Track> list = new ArrayList<Track>();
		
		// Reads every row from the first, ignoring currentPositionArg, so the list keeps the
		// on-screen order; an empty cursor gives an empty list, and the cursor is left past its
		// last row.
		if (cursor.moveToFirst()) {
		    do {
		    	Track track = new Track();
		    	
		        String trackName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		        String trackPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
		        String trackId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		        String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
		        int millis = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
		        // Integer division turns milliseconds into whole seconds and drops the remainder:
		        // 185999 ms becomes 185.
		        millis = millis/1000;
		        
		        track.setId(trackId);
		        track.setTitle(trackName);
		        track.setAlbumId(albumId);
		        track.setPath(trackPath);
		        track.setDuration(String.valueOf(millis));
		        
		        list.add(track);

		    } while (cursor.moveToNext());
		}
		
		return list;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Keeps only rows flagged as music whose file path contains the download folder; the
		// folder goes in as a bind argument wrapped in %, so it may match anywhere in the path.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0"
				+ " AND " + MediaStore.Audio.Media.DATA + " LIKE ?";
        
		String[] selArg = new String[] { "%" + AppSettings.DOWNLOAD_FOLDER + "%" };

    	// A null projection returns every column, which covers the _ID, TITLE, DATA, ALBUM_ID and
    	// DURATION reads elsewhere; DATE_ADDED DESC puts the newest file first.
    	return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selArg, 
    			MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is ignored, so the previous rows stay on screen.
		if (mAdapter != null && cursor != null) {
			mAdapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		if (mAdapter != null)
		mAdapter.swapCursor( null );
	}
	
	protected void runPlayer(List<Track> tracks, int indexOfPlay){

		MyPlaylist playlist = new MyPlaylist();
		
		// Start with the tapped track; the tracks before it go to the end
		if (indexOfPlay == 0) {
			playlist.addTracks(tracks);
		} else {
			// For tracks A, B, C, D and index 2, sub1 is A, B and sub2 is C, D, so the playlist
			// becomes C, D, A, B and the tapped track C comes first.
			List<Track>  sub1 = tracks.subList(0, indexOfPlay);
			List<Track>  sub2 = tracks.subList(indexOfPlay, tracks.size());
			
			playlist.addTracks(sub2);
			playlist.addTracks(sub1);
		}
		
		// The engine is the one held by the application instance, the same one TracksListActivity
		// asks for its playlist.
		MyPlayerEngine pl = MyApp.getInstance().getPlayerEngine();
		pl.openPlaylist(playlist);
		
		getActivity().startService(new Intent(getActivity(), MyPlayerService.class)
		.setAction("com.tricode.media_music_player.player.play"));
	}
}
