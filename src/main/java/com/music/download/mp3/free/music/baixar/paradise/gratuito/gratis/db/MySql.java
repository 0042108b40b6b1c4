package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.MyApp;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.VideoType;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: favorites (by playlist), last viewed videos, bookmarks and playlists.
 * Reads go straight to the database, writes go through MyProvider so open loaders refresh.
 */
public class MySql extends SQLiteOpenHelper {

	private static final String TAG = "MySql";
	private static final String DB_NAME = "videos.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_FAVORITES = "favorites";
	public static final String TABLE_LAST_VIEW = "last_view";
	public static final String TABLE_BOOKMARKS = "bookmarks";
	public static final String TABLE_PLAYLISTS = "playlists";

	// video columns shared by favorites and last_view
	private static final String TRACK_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "track_id TEXT%s, track_name TEXT, type TEXT, artwork TEXT, stream TEXT, track_duration TEXT, "
			+ "publishedAt TEXT, channel_id TEXT, channel_title TEXT, comment_count TEXT";

	private static MySql sInstance;
	private Context mContext;

	public static synchronized MySql getInstance(Context ctx) {
		if (sInstance == null) {
			Context app = ctx.getApplicationContext();
			sInstance = new MySql(app != null ? app : ctx);
		}
		return sInstance;
	}

	private MySql(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		mContext = ctx;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (" + String.format(TRACK_COLUMNS, "")
				+ ", playlist TEXT, UNIQUE (track_id, playlist))");
		// a new view of the same video replaces its old row, so it gets a new (highest) _id
		db.execSQL("CREATE TABLE " + TABLE_LAST_VIEW + " ("
				+ String.format(TRACK_COLUMNS, " UNIQUE ON CONFLICT REPLACE") + ")");
		db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, type TEXT, video_type TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");

		ContentValues values = new ContentValues();
		values.put("name", mContext.getString(R.string.favorites));
		db.insert(TABLE_PLAYLISTS, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_VIEW);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLISTS);
		onCreate(db);
	}

	// ////////////////////////////////////////////////////////
	// Tracks
	// ////////////////////////////////////////////////////////

	private static ContentValues trackValues(Track track) {
		ContentValues values = new ContentValues();
		values.put("track_id", track.getId());
		values.put("track_name", track.getTitle());
		values.put("type", track.getType());
		values.put("artwork", track.getThumbnailURL());
		values.put("stream", track.getPath());
		values.put("track_duration", track.getDuration());
		values.put("publishedAt", track.getPublishedAt());
		values.put("channel_id", track.getChannelId());
		values.put("channel_title", track.getChannelTitle());
		values.put("comment_count", track.getCommentCount());
		return values;
	}

	/** Null when the cursor has no such column. */
	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 ? null : c.getString(index);
	}

	/** The Track of the favorites row the cursor points at. */
	public static Track initTrack(Cursor c) {
		Track track = new Track();
		track.setId(getString(c, "track_id"));
		track.setTitle(getString(c, "track_name"));
		track.setType(getString(c, "type"));
		track.setThumbnailURL(getString(c, "artwork"));
		track.setPath(getString(c, "stream"));
		track.setDuration(getString(c, "track_duration"));
		track.setPublishedAt(getString(c, "publishedAt"));
		track.setChannelId(getString(c, "channel_id"));
		track.setChannelTitle(getString(c, "channel_title"));
		track.setCommentCount(getString(c, "comment_count"));
		return track;
	}

	/** The Track of the last_view row the cursor points at (same columns, no playlist). */
	public static Track initTrackLastView(Cursor c) {
		return initTrack(c);
	}

	public static void addToLastView(Context ctx, Track track) {
		if (track == null || track.getId() == null) {
			return;
		}
		Log.i(TAG, "addToLastView " + track.getId());
		ctx.getContentResolver().insert(MyProvider.LAST_VIEW_URI, trackValues(track));
	}

	// ////////////////////////////////////////////////////////
	// Favorites
	// ////////////////////////////////////////////////////////

	/** Fills MyApp's favorite map (track id -> type) from the favorites table. */
	public static void initFavoriteMap(Context ctx) {
		MyApp app = MyApp.getInstance();
		if (app == null) {
			return;
		}
		Cursor c = getInstance(ctx).getReadableDatabase().query(TABLE_FAVORITES,
				new String[] { "track_id", "type" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				String id = c.getString(0);
				String type = c.getString(1);
				// the map takes no null values
				if (id != null) {
					app.addToFavoriteMap(id, type != null ? type : "");
				}
			}
			Log.i(TAG, "initFavoriteMap " + app.getFavoriteMap().size());
		} finally {
			c.close();
		}
	}

	private static boolean exists(Context ctx, String table, String selection, String[] args) {
		Cursor c = getInstance(ctx).getReadableDatabase().query(table, new String[] { "_id" }, selection, args,
				null, null, null, "1");
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Saves the track in the playlist; false when it is already there. */
	public static boolean addFavorite(Context ctx, Track track, String playlist) {
		if (track == null || track.getId() == null || playlist == null) {
			return false;
		}
		if (exists(ctx, TABLE_FAVORITES, "track_id = ? AND playlist = ?", new String[] { track.getId(), playlist })) {
			Log.i(TAG, "addFavorite already in " + playlist);
			return false;
		}
		ContentValues values = trackValues(track);
		values.put("playlist", playlist);
		Uri uri = ctx.getContentResolver().insert(MyProvider.FAVORITE_URI, values);
		Log.i(TAG, "addFavorite " + track.getId() + " -> " + playlist + " " + uri);
		MyApp app = MyApp.getInstance();
		if (uri != null && app != null) {
			// the map takes no null values
			if (track.getType() != null) {
				app.addToFavoriteMap(track);
			} else {
				app.addToFavoriteMap(track.getId(), "");
			}
		}
		return uri != null;
	}

	/** Removes the track from the playlist, or from every playlist when it is null or "". */
	public static void removeFavorite(Context ctx, Track track, String playlist) {
		if (track == null || track.getId() == null) {
			return;
		}
		int count;
		ContentResolver resolver = ctx.getContentResolver();
		if (TextUtils.isEmpty(playlist)) {
			count = resolver.delete(MyProvider.FAVORITE_URI, "track_id = ?", new String[] { track.getId() });
		} else {
			count = resolver.delete(MyProvider.FAVORITE_URI, "track_id = ? AND playlist = ?",
					new String[] { track.getId(), playlist });
		}
		Log.i(TAG, "removeFavorite " + track.getId() + " from " + playlist + ": " + count);
		// still a favorite while some playlist holds it
		if (!exists(ctx, TABLE_FAVORITES, "track_id = ?", new String[] { track.getId() })
				&& MyApp.getInstance() != null) {
			MyApp.getInstance().removeFromFavoriteMap(track);
		}
	}

	/** Renames the track in the playlist, or in every playlist when it is null or "". */
	public static void renameFavorite(Context ctx, Track track, String playlist, String newTitle) {
		if (track == null || track.getId() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("track_name", newTitle);
		int count;
		ContentResolver resolver = ctx.getContentResolver();
		if (TextUtils.isEmpty(playlist)) {
			count = resolver.update(MyProvider.FAVORITE_URI, values, "track_id = ?", new String[] { track.getId() });
		} else {
			count = resolver.update(MyProvider.FAVORITE_URI, values, "track_id = ? AND playlist = ?",
					new String[] { track.getId(), playlist });
		}
		Log.i(TAG, "renameFavorite " + track.getId() + ": " + count);
	}

	/**
	 * Moves the track to the playlist. The caller does not know which playlist it came from, so
	 * every playlist holding it gives it up; its oldest row is kept and moved.
	 */
	public static void moveFavorite(Context ctx, Track track, String toPlaylist) {
		if (track == null || track.getId() == null || toPlaylist == null) {
			return;
		}
		Cursor c = getInstance(ctx).getReadableDatabase().query(TABLE_FAVORITES, new String[] { "_id" },
				"track_id = ?", new String[] { track.getId() }, null, null, "_id", "1");
		String rowId = null;
		try {
			if (c.moveToFirst()) {
				rowId = c.getString(0);
			}
		} finally {
			c.close();
		}
		if (rowId == null) {
			// not a favorite any more: just save it there
			addFavorite(ctx, track, toPlaylist);
			return;
		}
		ContentResolver resolver = ctx.getContentResolver();
		resolver.delete(MyProvider.FAVORITE_URI, "track_id = ? AND _id != ?", new String[] { track.getId(), rowId });
		ContentValues values = new ContentValues();
		values.put("playlist", toPlaylist);
		int count = resolver.update(MyProvider.FAVORITE_URI, values, "_id = ?", new String[] { rowId });
		Log.i(TAG, "moveFavorite " + track.getId() + " -> " + toPlaylist + ": " + count);
	}

	// ////////////////////////////////////////////////////////
	// Playlists
	// ////////////////////////////////////////////////////////

	/** Playlist names in the order they were made. */
	public static List<String> getPlaylists(Context ctx) {
		List<String> list = new ArrayList<String>();
		Cursor c = getInstance(ctx).getReadableDatabase().query(TABLE_PLAYLISTS, new String[] { "name" }, null,
				null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The playlists that do not hold the track. */
	public static List<String> getOtherPlaylists(Context ctx, Track track) {
		List<String> list = getPlaylists(ctx);
		Cursor c = getInstance(ctx).getReadableDatabase().query(TABLE_FAVORITES, new String[] { "playlist" },
				"track_id = ?", new String[] { track.getId() + "" }, null, null, null);
		try {
			while (c.moveToNext()) {
				list.remove(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Adds a playlist; false when the name is empty or taken. */
	public static boolean addPlaylist(Context ctx, String name) {
		if (TextUtils.isEmpty(name) || exists(ctx, TABLE_PLAYLISTS, "name = ?", new String[] { name })) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		Uri uri = ctx.getContentResolver().insert(MyProvider.PLAYLIST_URI, values);
		Log.i(TAG, "addPlaylist " + name + " " + uri);
		return uri != null;
	}

	// ////////////////////////////////////////////////////////
	// Bookmarks
	// ////////////////////////////////////////////////////////

	public static boolean checkIfBookmarkExist(Context ctx, PageType type, String title) {
		if (type == null || title == null) {
			return false;
		}
		boolean result = exists(ctx, TABLE_BOOKMARKS, "type = ? AND name = ?", new String[] { type.name(), title });
		Log.i(TAG, "checkIfBookmarkExist " + type + " " + title + ": " + result);
		return result;
	}

	/** True when the bookmark was inserted. */
	public static boolean addToBookmark(Context ctx, String videoType, PageType type, String title, String id) {
		if (type == null || title == null) {
			return false;
		}
		// the bookmarks list shows YOUTUBE rows, so other track types are stored as that
		if (!VideoType.YOUTUBE.name().equals(videoType)) {
			videoType = VideoType.YOUTUBE.name();
		}
		if (exists(ctx, TABLE_BOOKMARKS, "video_type = ? AND type = ? AND name = ?",
				new String[] { videoType, type.name(), title })) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", title);
		values.put("type", type.name());
		values.put("video_type", videoType);
		Uri uri = ctx.getContentResolver().insert(MyProvider.BOOKMARK_URI, values);
		Log.i(TAG, "addToBookmark " + type + " " + title + " " + uri);
		return uri != null;
	}

	public static void removeFromBookmark(Context ctx, String videoType, String type, String title) {
		if (videoType == null || type == null || title == null) {
			return;
		}
		int count = ctx.getContentResolver().delete(MyProvider.BOOKMARK_URI, "video_type = ? AND type = ? AND name = ?",
				new String[] { videoType, type, title });
		Log.i(TAG, "removeFromBookmark " + type + " " + title + ": " + count);
	}
}
