/*
 * Stand-in for the phone's media store, for Robolectric runs and tests only (on a device the
 * system's MediaStore provider answers). Register it for the authority "media", e.g.
 *   ProviderInfo info = new ProviderInfo(); info.authority = "media";
 *   Robolectric.buildContentProvider(StandInMediaStore.class).create(info);
 * It answers MediaStore.Audio.Media.EXTERNAL_CONTENT_URI queries from the .mp3 files in
 * <external storage>/YouTube To Mp3, applying the "_data LIKE ?" argument and the date_added order.
 * It stores nothing: insert, update and delete change nothing.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StandInMediaStore extends ContentProvider {

	public static final String AUTHORITY = "media";

	private static final String[] COLUMNS = { "_id", "title", "mime_type", "_data", "album", "album_id",
			"artist", "duration", "is_music", "date_added" };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		File dir = new File(Environment.getExternalStorageDirectory(), "YouTube To Mp3");
		File[] files = dir.listFiles();
		List<File> list = new ArrayList<File>();
		// The selection's only argument is the pattern of "_data LIKE ?"
		Pattern like = selectionArgs != null && selectionArgs.length > 0 ? likeToRegex(selectionArgs[0]) : null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(".mp3")
						&& (like == null || like.matcher(f.getAbsolutePath()).matches())) {
					list.add(f);
				}
			}
		}
		if (sortOrder != null && sortOrder.contains("date_added")) {
			final boolean desc = sortOrder.toUpperCase(Locale.US).contains("DESC");
			Collections.sort(list, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					int c = Long.compare(a.lastModified() / 1000, b.lastModified() / 1000);
					if (c == 0) {
						c = a.getName().compareTo(b.getName());
					}
					return desc ? -c : c;
				}
			});
		}

		String[] cols = projection != null ? projection : COLUMNS;
		MatrixCursor cursor = new MatrixCursor(cols);
		for (File f : list) {
			String name = f.getName();
			Object[] all = { (long) (f.getAbsolutePath().hashCode() & 0x7fffffff),
					name.substring(0, name.length() - 4), "audio/mpeg", f.getAbsolutePath(), "YouTube To Mp3",
					1L, "<unknown>", f.length() / 16 /* ms at 128 kbit/s */, 1, f.lastModified() / 1000 };
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				for (int j = 0; j < COLUMNS.length; j++) {
					if (COLUMNS[j].equals(cols[i])) {
						row[i] = all[j];
					}
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	// SQL LIKE: % any run, _ one character, case-insensitive
	private static Pattern likeToRegex(String like) {
		StringBuilder sb = new StringBuilder();
		for (char c : like.toCharArray()) {
			if (c == '%') {
				sb.append(".*");
			} else if (c == '_') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/audio";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
