/*
 * Fragment listing saved bookmarks from MyProvider.BOOKMARK_URI whose video_type is YOUTUBE.
 * initList attaches a BookmarksCursorAdapter with no cursor and restarts the loader;
 * onLoadFinished then swaps the loaded cursor into the adapter, and filter forwards text to the
 * adapter's filter. Clicking a row builds a Track from the row's id, name and video_type and opens
 * the page named by its type column through startPage.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.bookmarks;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.DBFragment;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.VideoType;

public class Bookmarks extends DBFragment {
	
	/**
	 * Derived from a fixed string, so every instance uses the same loader slot in the activity's
	 * LoaderManager.
	 */
	protected static int LOADER_ID = "Bookmarks".hashCode();
	private BookmarksCursorAdapter mAdapter;
	private int mType;

	// params
	public static final String EXTRA_INDEX = "EXTRA_INDEX";
	
	/**
	 * The type is read back in onCreate into mType.
	 */
	public static Bookmarks createInstance(int type) {
		Bookmarks frag = new Bookmarks();
		Bundle args = new Bundle();
		args.putInt(EXTRA_INDEX, type);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle arg = getArguments();
		if (arg != null) {
			mType = arg.getInt(EXTRA_INDEX);
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Before initList the adapter is null and the cursor is ignored; swapCursor does not close
		// the previous cursor, leaving that to the loader.
		if (mAdapter != null && cursor != null) {
			mAdapter.swapCursor(cursor);
			Log.i("onLoadFinished", cursor.getCount()+"");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		// grid is inherited and must be set before initList uses it.
		grid = rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	public void filter(String query) {
		// Does nothing until initList has created the adapter.
		if (mAdapter != null) {
			Log.i("filter", String.valueOf(query));
			mAdapter.getFilter().filter(query);
		}
	}
	
	protected void initList() {
		// Only the name column is bound automatically, to R.id.title; the icon and menu button are
		// set in bindView.
		String uiBindFrom[] = { "name" };
		int uiBindTo[] = { R.id.title };
	    // Starts with a null cursor; rows arrive later through onLoadFinished.
	    mAdapter = new BookmarksCursorAdapter(getActivity(),
	    		R.layout.row_bookmarks, null, uiBindFrom, uiBindTo);
	    grid.setAdapter(mAdapter);
	    grid.setTextFilterEnabled(true);
	    // restartLoader runs a fresh query on every view creation, hosted by the activity's
	    // LoaderManager rather than the fragment's.
	    getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
	    
	    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// The concatenation turns a null id into the string "null".
				String bookmarkId = cursor.getString(cursor.getColumnIndex("id")) + "";
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String videoType = cursor.getString(cursor.getColumnIndex("video_type"));
				Track t = new Track();
				t.setType(videoType);
				t.setId(bookmarkId);
				t.setTitle(name);
				// The bookmark id and name fill both the track and the channel fields, so the
				// opened page can use either.
				t.setChannelId(bookmarkId);
				t.setChannelTitle(name);
				// A non-empty type matching no case stays CHANNEL; for example "CATEGORIES" opens
				// CATEGORIES, while "X" opens CHANNEL.
				PageType pageTypeTo = PageType.CHANNEL;
				// A null or empty type opens no page.
				if(!TextUtils.isEmpty(type)){
					if(PageType.COMMENTS.name().equals(type)){
						pageTypeTo = PageType.COMMENTS;
					} else if(PageType.CHANNEL.name().equals(type)) {
						pageTypeTo = PageType.CHANNEL;
					} else if(PageType.CATEGORIES.name().equals(type)){
						pageTypeTo = PageType.CATEGORIES;
					} else if(PageType.RELATED_VIDEOS.name().equals(type)){
						pageTypeTo = PageType.RELATED_VIDEOS;
					}
					startPage(pageTypeTo, t);
				}
			}
		});
	}
	
	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle bundle) {
		// Ordered by the type column, so bookmarks of the same page type are grouped together.
		String selection = "video_type = ?";
        String[] args = { VideoType.YOUTUBE.name() };
		return new CursorLoader(getActivity(), MyProvider.BOOKMARK_URI, null, selection, args, "type");
	}
}
