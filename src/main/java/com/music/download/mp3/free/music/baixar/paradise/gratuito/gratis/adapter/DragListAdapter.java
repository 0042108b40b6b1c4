/*
 * Adapter for a drag-sortable list backed by a cursor, which keeps its own ordered list of each
 * row's _id so callers can read the order the user has dragged into place. The constructor fills
 * that list once from the cursor. drop lets the parent adapter reorder first and then moves the
 * same entry in the list. getView fills rows from the track_name and artwork columns.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.dragsortlist.SimpleDragSortCursorAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyImageUtil;

import java.util.LinkedList;

public class DragListAdapter extends SimpleDragSortCursorAdapter {
	/**
	 * getDragModel returns this same list rather than a copy, so callers see every later drop.
	 */
	final LinkedList<String> dragModels = new LinkedList<String>();
	protected LayoutInflater mInflater;

	private int mLayoutId;
	private Context ctx;
	private MyImageUtil mMyImageUtil;

	private static final String TAG = "DragListAdapter";

	public DragListAdapter(Context context, int layout, Cursor c, String[] cols, int[] ids, int flags) {
		super(context, layout, c, cols, ids, flags);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mLayoutId = layout;
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();

		// An empty cursor makes moveToFirst return false, which leaves the list empty.
		if (c.moveToFirst()) {
			do {
				dragModels.add(c.getString(c.getColumnIndex("_id")));
			} while (c.moveToNext());
		}
	}

	public LinkedList<String> getDragModel() {
		return dragModels;
	}

	@Override
	public void drop(int from, int to) {
		super.drop(from, to);
		Log.i("drop old", dragModels.toString());

		// Remove, then insert at the target index. For example, [a, b, c] with drop(0, 2) becomes
		// [b, c] and then [b, c, a].
		String dm = dragModels.remove(from);
		dragModels.add(to, dm);
		Log.i("drop new", dragModels.toString());
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		ViewHolder viewHolder;

		if (row == null) {
			row = mInflater.inflate(mLayoutId, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.title = row.findViewById(R.id.title);
			viewHolder.image = row.findViewById(R.id.image);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// getItem gives the cursor positioned for this row, so the two columns read next belong to
		// this row.
		final Cursor c = (Cursor) getItem(position);
		final String title = c.getString(c.getColumnIndex("track_name"));
		final String artwork = c.getString(c.getColumnIndex("artwork"));

		viewHolder.title.setText(title);
		mMyImageUtil.loadImage(artwork, viewHolder.image);

		return row;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView desc;
		private ImageView image;
	}
}
