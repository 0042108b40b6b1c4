package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

/**
 * A page listing database rows: subclasses give the CursorLoader and take its cursor in
 * onLoadFinished.
 */
@SuppressWarnings("deprecation")
public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	protected AbsListView grid;

	protected abstract Loader<Cursor> getCursorLoader(int id, Bundle bundle);

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Log.i("onCreateLoader", getClass().getSimpleName() + " " + id);
		return getCursorLoader(id, bundle);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// the loader's cursor is about to close, so the list lets go of it
		if (grid != null) {
			ListAdapter adapter = grid.getAdapter();
			if (adapter instanceof CursorAdapter) {
				((CursorAdapter) adapter).swapCursor(null);
			}
		}
	}
}
