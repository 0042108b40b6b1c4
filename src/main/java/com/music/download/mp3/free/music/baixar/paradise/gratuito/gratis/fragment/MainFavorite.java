/*
 * Shows the favorites of one playlist and lets the user switch playlists with a spinner. Playlist
 * names come from MySql into a list that backs the spinner adapter. Picking a name stores it in
 * mPlaylistName, and initList then builds a new FavoriteAdapter and restarts the loader, whose
 * query filters favorites by that name. A broadcast that arrives while the view exists refreshes
 * both the names and the list. mPlaylistName must be set before restartLoader, because
 * getCursorLoader reads it when the new loader is created.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.FavoriteAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites tab: a playlist picker above the favorites of the picked playlist.
 */
public class MainFavorite extends DBFragment {

	/**
	 * A fixed string's hash gives a stable id. It is used on the activity's LoaderManager, not the
	 * fragment's, so it shares that manager with the activity's other loaders.
	 */
	protected static int LOADER_ID = "MainFavorite".hashCode();
	private FavoriteAdapter mAdapter;
	private Spinner mPlaylistSpinner;
	private ArrayAdapter<String> mPlaylistAdapter;
	private List<String> mPlaylists = new ArrayList<String>();
	/**
	 * Holds the picked playlist name. It is empty when no playlists exist, and it is passed
	 * unchanged as the query argument.
	 */
	private String mPlaylistName = "";

	private IntentFilter mBroadcastFilterUpdate = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");

	private BroadcastReceiver mOnUpdate = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MainFavorite", "ACTION_UPDATE_MAIN_FAVORITE");
			// nothing to reload before the view exists
			if (grid != null && isAdded()) {
				loadPlaylists();
				initList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, so the receiver lives for the whole fragment, not only while its
		// view exists.
		getActivity().registerReceiver(mOnUpdate, mBroadcastFilterUpdate);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mOnUpdate);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
		grid = rootView.findViewById(R.id.grid);
		mPlaylistSpinner = rootView.findViewById(R.id.playlistSpinner);

		// The adapter wraps mPlaylists itself. That is why loadPlaylists edits the list in place
		// and calls notifyDataSetChanged instead of building a new adapter.
		mPlaylistAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mPlaylists);
		mPlaylistAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPlaylistSpinner.setAdapter(mPlaylistAdapter);
		// The spinner is filled before the selection listener is attached. The listener's name
		// check still ignores the first selection the spinner reports later.
		loadPlaylists();

		mPlaylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mPlaylists, the same list the spinner adapter shows.
				String name = mPlaylists.get(position);
				// the spinner also reports the selection it starts with
				if (!name.equals(mPlaylistName)) {
					// Example: with playlists [A, B] and A picked, choosing B sets the name to B
					// and reloads. The initial report of A is ignored because it already equals
					// mPlaylistName.
					mPlaylistName = name;
					initList();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// BaseActivity gets the AdapterView itself rather than the adapter, and plays from the
		// clicked row.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((BaseActivity) getActivity()).playVideosDB(parent, position);
			}
		});

		// Runs after loadPlaylists, so the first query already uses the picked name.
		initList();
		return rootView;
	}

	/** Refills the picker; the picked playlist stays picked while it exists. */
	private void loadPlaylists() {
		// The list is cleared and refilled in place, keeping the same object the spinner adapter
		// holds.
		mPlaylists.clear();
		mPlaylists.addAll(MySql.getPlaylists(getActivity()));
		mPlaylistAdapter.notifyDataSetChanged();

		// Example: if C was picked and the playlists are now [A, B], indexOf gives -1, so A is
		// picked. With no playlists the name becomes empty and no selection is set.
		int index = mPlaylists.indexOf(mPlaylistName);
		if (index < 0) {
			index = 0;
			mPlaylistName = mPlaylists.isEmpty() ? "" : mPlaylists.get(0);
		}
		if (!mPlaylists.isEmpty()) {
			mPlaylistSpinner.setSelection(index);
		}
		Log.i("MainFavorite", "playlists " + mPlaylists + ", picked " + mPlaylistName);
	}

	/** A new adapter for the picked playlist (the adapter keeps its name) and a fresh query. */
	protected void initList() {
		// Only the track_name column is bound, into the row's title view.
		String[] uiBindFrom = { "track_name" };
		int[] uiBindTo = { R.id.title };
		mAdapter = new FavoriteAdapter(getActivity(), R.layout.row_search_video, null, uiBindFrom, uiBindTo,
				mPlaylistName);
		// The fresh adapter starts with no cursor, so the grid stays empty until onLoadFinished
		// swaps one in.
		grid.setAdapter(mAdapter);
		// restartLoader drops any earlier loader under this id and builds a new one through
		// getCursorLoader, so the query sees the current mPlaylistName.
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// mAdapter is the adapter from the latest initList. A null cursor is skipped rather than
		// swapped in.
		if (mAdapter != null && cursor != null) {
			mAdapter.swapCursor(cursor);
			Log.i("onLoadFinished", mPlaylistName + " " + cursor.getCount());
		}
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle bundle) {
		// The name is a bound argument, not pasted into the selection text. Rows come back in
		// ascending _id order.
		String selection = "playlist = ?";
		String[] args = { mPlaylistName };
		return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null, selection, args, "_id");
	}
}
