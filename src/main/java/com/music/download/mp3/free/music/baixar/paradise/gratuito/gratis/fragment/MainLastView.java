/*
 * Lists tracks viewed before and plays from the tapped row. onCreateView inflates the list and
 * calls initList, which sets a fresh LastViewAdapter with no cursor and restarts the loader.
 * onLoadFinished then swaps the loaded cursor in, and DBFragment's onLoaderReset takes it out
 * again when the loader resets.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.LastViewAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;

/**
 * The last-viewed tab: videos played before, newest first.
 */
public class MainLastView extends DBFragment {

	/**
	 * The hash of a fixed string gives a stable id for this page's loader on the activity's
	 * LoaderManager.
	 */
	protected static int LOADER_ID = "MainLastView".hashCode();
	private LastViewAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		grid = rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	protected void initList() {
		String[] uiBindFrom = { "track_name" };
		int[] uiBindTo = { R.id.title };
		// The adapter starts with a null cursor and gets rows only when the load finishes.
		mAdapter = new LastViewAdapter(getActivity(), R.layout.row_search_video, null, uiBindFrom, uiBindTo);
		grid.setAdapter(mAdapter);
		// Restarting rather than initializing makes every initList call run a fresh query.
		getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);

		// The listener is set on every initList call, and each one replaces the previous listener.
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((BaseActivity) getActivity()).playVideosDB(parent, position);
			}
		});
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is skipped, so the adapter keeps whatever it showed before.
		if (mAdapter != null && cursor != null) {
			mAdapter.swapCursor(cursor);
			Log.i("onLoadFinished", "last view " + cursor.getCount());
		}
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle bundle) {
		// There is no projection or selection, so the provider's whole result comes back, highest
		// _id first.
		return new CursorLoader(getActivity(), MyProvider.LAST_VIEW_URI, null, null, null, "_id DESC");
	}
}
