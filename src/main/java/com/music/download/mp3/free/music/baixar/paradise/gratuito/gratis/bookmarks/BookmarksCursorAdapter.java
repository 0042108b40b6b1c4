/*
 * Cursor adapter for bookmark rows: the base class binds the name into the title, and bindView
 * adds an icon chosen by the row's page type and wires a menu button. Tapping the button shows a
 * confirmation dialog; on OK the bookmark, identified by video_type, type and name, is removed
 * through MySql on a new thread. Each button carries a Track tag whose id field holds video_type,
 * which the shared click listener reads back.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

public class BookmarksCursorAdapter extends SimpleCursorAdapter {

	private int row;
	private Context ctx;
	private Handler mHandler;
	protected LayoutInflater mInflater;

	public BookmarksCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
		// Flag 0 registers no content observer; new data shows only when the owner swaps in
		// another cursor.
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		// new Handler() binds to the calling thread's Looper, so the adapter has to be built on a
		// thread that has one, such as the UI thread.
		mHandler = new Handler();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with a null parent, so the row root's layout parameters are not applied.
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		ImageButton image = view.findViewById(R.id.image);
		ImageButton menuButton = view.findViewById(R.id.menuButton);
		
		TextView title = view.findViewById(R.id.title);
		
		String videoType = cursor.getString(cursor.getColumnIndex("video_type"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// Clears the icon a recycled view may still show; a row whose type matches no case below
		// stays blank.
		image.setImageBitmap(null);
		
		if(!TextUtils.isEmpty(type)){
			if(PageType.CATEGORIES.name().equals(type)){
				image.setImageResource(R.drawable.ic_cat_small);
			} else if(PageType.CHANNEL.name().equals(type)){
				image.setImageResource(R.drawable.ic_channel_smallr);
			} else if(PageType.RELATED_VIDEOS.name().equals(type)){
				image.setImageResource(R.drawable.ic_related_small);
			} else if(PageType.COMMENTS.name().equals(type)){
				image.setImageResource(R.drawable.ic_comment_small);
			}
		}
		title.setText(name);
		
		Track track = new Track();
		// The Track is only a carrier: id holds video_type and type holds the page type, and
		// onClick reads them from the same slots.
		track.setId(videoType);
		track.setType(type);
		track.setTitle(name);
		menuButton.setTag(track);
		// One listener serves every row; the tag tells rows apart.
		menuButton.setOnClickListener(mMenuListener);
	}
	
	private View.OnClickListener mMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Track track = (Track) v.getTag();
			final String type = track.getType();
			final String title = track.getTitle();
			final String videoType = track.getId();
			// Uses the context passed to the constructor, not the clicked view's.
			final Context context = ctx;
			if(context != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// The resource text is followed directly by the title and " ?".
				String msg = context.getString(R.string.remove_to_bookmark_msg)+title+" ?";
				builder.setTitle(R.string.remove_to_bookmark_title);
				builder.setMessage(msg);
				
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	// The delete runs off the UI thread, and nothing here refreshes the list
		            	// afterwards.
		            	new Thread(new Runnable() {
							@Override
							public void run() {
								MySql.removeFromBookmark(context, videoType, type, title);
								
							}
						}).start();
		            }
		        });
				
		        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.dismiss();
		            }
		        });
		        AlertDialog dialog = builder.create();
		        dialog.show();
			}
		}
	};
}
