package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * A SimpleCursorAdapter whose rows can be reordered with {@link #drop(int, int)}. The cursor itself
 * is not changed: a list maps each list position to a cursor position.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {
	// List position -> cursor position.
	private ArrayList<Integer> mListMapping = new ArrayList<Integer>();

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		resetMapping(c);
	}

	/** Moves the row at list position "from" to list position "to". */
	public void drop(int from, int to) {
		checkMapping();
		if (from == to || from < 0 || to < 0 || from >= mListMapping.size() || to >= mListMapping.size()) {
			return;
		}
		// Remove, then insert into the shortened list, like LinkedList remove/add.
		Integer cursorPosition = mListMapping.remove(from);
		mListMapping.add(to, cursorPosition);
		notifyDataSetChanged();
	}

	// changeCursor() goes through here too.
	@Override
	public Cursor swapCursor(Cursor c) {
		Cursor previous = getCursor();
		Cursor old = super.swapCursor(c);
		if (c != previous) {
			resetMapping(c);
		}
		return old;
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(mapPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(mapPosition(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(mapPosition(position), convertView, parent);
	}

	private void resetMapping(Cursor c) {
		if (mListMapping == null) {
			// Called from the super constructor, before the field is set.
			mListMapping = new ArrayList<Integer>();
		}
		mListMapping.clear();
		int count = c == null || c.isClosed() ? 0 : c.getCount();
		for (int i = 0; i < count; i++) {
			mListMapping.add(i);
		}
	}

	// Starts over if the cursor's row count changed (e.g. after a requery).
	private void checkMapping() {
		Cursor c = getCursor();
		int count = c == null || c.isClosed() ? 0 : c.getCount();
		if (mListMapping.size() != count) {
			resetMapping(c);
		}
	}

	private int mapPosition(int position) {
		checkMapping();
		if (position >= 0 && position < mListMapping.size()) {
			return mListMapping.get(position);
		}
		return position;
	}
}
