/*
 * Maps each URI to one table name, runs the query or write on the shared MySql helper and returns
 * the raw result. An insert notifies observers only when it succeeds. Deletes and updates notify
 * only when at least one row changed, so observers are not woken for writes that did nothing.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider over MySql's tables, one URI per table. Query cursors watch their table URI
 * and every write notifies it, so CursorLoaders refresh.
 */
public class MyProvider extends ContentProvider {

	private static final String TAG = "MyProvider";

	public static final String AUTHORITY = "com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MyProvider";

	public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/" + MySql.TABLE_BOOKMARKS);
	public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + "/" + MySql.TABLE_FAVORITES);
	public static final Uri LAST_VIEW_URI = Uri.parse("content://" + AUTHORITY + "/" + MySql.TABLE_LAST_VIEW);
	public static final Uri PLAYLIST_URI = Uri.parse("content://" + AUTHORITY + "/" + MySql.TABLE_PLAYLISTS);

	private static final String[] TABLES = { MySql.TABLE_BOOKMARKS, MySql.TABLE_FAVORITES, MySql.TABLE_LAST_VIEW,
			MySql.TABLE_PLAYLISTS };

	// the match code is the index in TABLES
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Each table URI gets its index as the match code. For example, FAVORITE_URI matches 1 and
		// getTable then reads TABLES[1].
		for (int i = 0; i < TABLES.length; i++) {
			sMatcher.addURI(AUTHORITY, TABLES[i], i);
		}
	}

	private MySql mSql;

	@Override
	public boolean onCreate() {
		mSql = MySql.getInstance(getContext());
		return true;
	}

	/**
	 * An unknown URI throws IllegalArgumentException before any database access, so every entry
	 * point fails the same way.
	 */
	private static String getTable(Uri uri) {
		int match = sMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return TABLES[match];
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mSql.getReadableDatabase();
		Cursor c = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Without this, a CursorLoader holding the cursor would not see the notifyChange calls
		// from later writes to the same URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		Log.i(TAG, "query " + uri + ": " + c.getCount());
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mSql.getWritableDatabase();
		long id = db.insert(getTable(uri), null, values);
		Log.i(TAG, "insert " + uri + ": " + id);
		// SQLite reports a failed insert, such as a UNIQUE clash, as -1. Returning null then tells
		// callers nothing was added, and no observer is notified.
		if (id == -1) {
			return null;
		}
		notifyChange(uri);
		// The result is the table URI with the new row id appended.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSql.getWritableDatabase();
		int count = db.delete(getTable(uri), selection, selectionArgs);
		Log.i(TAG, "delete " + uri + ": " + count);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSql.getWritableDatabase();
		int count = db.update(getTable(uri), values, selection, selectionArgs);
		Log.i(TAG, "update " + uri + ": " + count);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}
