/*
 * Runs queued download jobs on one background worker. For each Track intent it asks a lookup API
 * for the track's audio entries, picks one URL, and streams it into an .mp3 file in the download
 * folder. onCreate posts one ongoing indeterminate notification and takes a partial wake lock.
 * onHandleIntent resolves the link, startDownload copies the bytes while updating that same
 * notification, and onDestroy releases the lock and resets the cancel flag. Cancellation is a
 * static AtomicBoolean polled between buffer reads. On success the notification is cleared and the
 * file goes to the media scanner; on an error it becomes a failure notice.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.AppSettings;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.AbortDownload;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertToMp3Service extends IntentService {
	/**
	 * Intent extra key holding the Track parcelable that onHandleIntent reads.
	 */
	public static final String EXTRA_PARAM = "EXTRA_PARAM";
	private static final String TAG = "ConvertToMp3";
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * One id is shared by the progress, failure and clear calls, so each update replaces the
	 * previous notice instead of adding another.
	 */
	private static final int NOTIFY_ID = 7632341;

	private PowerManager.WakeLock wakeLock;

	/**
	 * The name argument is unused; both constructors name the worker after TAG.
	 */
	public ConvertToMp3Service(String name) {
		super(TAG);

	}

	public ConvertToMp3Service() {
		super(TAG);
	}

	/**
	 * Static, so a request set from any component reaches the running worker loop; atomic because
	 * it is written and read on different threads.
	 */
	private static AtomicBoolean mIsCancelDownload = new AtomicBoolean();

	public static void setCancelDownload(boolean val) {
		mIsCancelDownload.set(val);
	}

	public static boolean isCancelDownload() {
		return mIsCancelDownload.get();
	}

	@Override
	public void onDestroy() {
		// Clears a leftover cancel request so the next service run does not abort its first
		// download.
		setCancelDownload(false);
		// Releases only when onCreate got far enough to create the lock.
		if (wakeLock != null)
			wakeLock.release();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNotifyManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(getString(R.string.downloading))
				.setContentText(getString(R.string.download_in_progress))
				.setSmallIcon(android.R.drawable.stat_sys_download);

		// Tapping the ongoing notification opens AbortDownload.
		Intent notificationIntent = new Intent(this, AbortDownload.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		// A zero max with indeterminate true shows a moving bar until the first 10% step replaces
		// it.
		mBuilder.setProgress(0, 0, true);
		mBuilder.setOngoing(true);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
		// WakeLock
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off, held from here until
		// onDestroy across every intent in the queue.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Track track = intent.getParcelableExtra(EXTRA_PARAM);
		// The track id, turned into a string, becomes the v parameter of the lookup request.
		String link = track.getId() + "";
		try {
			String jsonStr = urlToString(link);

			JSONObject youtubeResponse = new JSONObject(jsonStr);
			JSONArray audios = youtubeResponse.optJSONArray("audio");
			String mp3Link = null;
			// The scan does not break on a match, so when several entries contain 192 the last one
			// wins; e.g. abr values 128, 192, 192k pick the third.
			for (int i = 0; i < audios.length(); i++) {
				JSONObject json = audios.getJSONObject(i);
				String abr = json.optString("abr");
				if (abr.contains("192")) {
					mp3Link = json.optString("url");
					Log.i(TAG, "mp3Link 192");

				}
			}

			// With no 192 entry, falls back to the first audio entry, whatever its bitrate.
			if (TextUtils.isEmpty(mp3Link)) {
				mp3Link = audios.getJSONObject(0).optString("url");
				Log.i(TAG, "mp3Link 320");

			}
			Log.i(TAG, "mp3Link \n" + mp3Link);

			startDownload(track, mp3Link);

		} catch (Exception e) {
			// Errors from the lookup or JSON parsing remove the notification without a failure
			// notice; startDownload reports its own errors.
			e.printStackTrace();
			clearNotification();
		}
	}

	private String urlToString(String link) throws Exception {
		// The host comes from the saved server preference when one is set, and the track id goes
		// into the v query parameter.
		String url = MyUtils.getServerUrl(this, "https://savevideos.xyz") + "/api?v=" + link;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("GET");
		// Only a read timeout is set; connecting keeps the platform default.
		c.setReadTimeout(10000);

		InputStream is = null;
		try {
			c.connect();
			is = c.getInputStream();
			// Reads the whole response body as one string for JSON parsing.
			return IOUtils.toString(is);
		} finally {
			// Runs on both success and exception, so the stream and the connection are freed
			// either way.
			IOUtils.closeQuietly(is);
			c.disconnect();
		}
	}

	/**
	 * The notification is updated only when the integer percentage is a multiple of 10. For
	 * example, 512000 of 1024000 bytes gives 50 and updates, while 51% does not. An unknown size
	 * (-1) leaves the notification's indeterminate bar in place.
	 */
	public void onProgress(int downloadSize, int totalSize, String title) {
		int progress = (int) ((downloadSize * 100L) / totalSize);
		if (totalSize > 0 && progress % 10 == 0)
			notify(progress, title);
	}

	/**
	 * Shows an exact percentage with no 10% filtering.
	 */
	public void onProgress(int progress, String title) {
		notify(progress, title);
	}

	private void notify(int progress, String title) {
		mBuilder.setContentTitle(title);
		mBuilder.setContentText("Total Downloaded " + progress + "%");
		// Every progress update switches the icon to the done glyph.
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		mBuilder.setProgress(100, progress, false);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
	}

	public void clearNotification() {
		mNotifyManager.cancel(NOTIFY_ID);
	}

	public void onFailed(String title) {
		Log.i("onFailed", title + "");
		// No longer ongoing, so the user can swipe the failure notice away.
		mBuilder.setOngoing(false);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(getString(R.string.download_failed));
		// A zero max with indeterminate false hides the bar.
		mBuilder.setProgress(0, 0, false);
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
		mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

	}

	private void scanFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			Context ctx = getApplicationContext();
			String pathScan = file.getAbsolutePath();

			// KITKAT and later scan the single file; older releases get a media-mounted broadcast
			// for its path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				MediaScannerConnection.scanFile(ctx, new String[] { pathScan },
						null, null);

			} else {
				ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + pathScan)));
			}
		}
	}

	public void startDownload(Track track, String mp3Link) throws Exception {
		HttpURLConnection c = null;
		InputStream is = null;
		FileOutputStream fileOutput = null;
		try {
			File path = getPathDestination();
			URL url = new URL(mp3Link);
			c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setReadTimeout(10000);

			c.connect();
			is = c.getInputStream();
			String fileName = cleanFilename(track.getTitle());
			// Creates the download folder and any missing parents on first use.
			if (!path.exists())
				path.mkdirs();
			// getContentLength returns -1 when the server sends no length, and onProgress then
			// skips its updates.
			int totalSize = c.getContentLength();
			int downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// The name is cleaned a second time here; an existing file with the same name is
			// overwritten.
			File newFile = new File(path, cleanFilename(fileName) + ".mp3");
			fileOutput = new FileOutputStream(newFile);
			while ((bufferLength = is.read(buffer)) > 0) {
				// Checked before writing each chunk of up to 1024 bytes; on cancel the flag is
				// reset, the notification is dropped and the partial file is deleted, while the
				// finally block still closes the streams.
				if (isCancelDownload()) {
					setCancelDownload(false);
					clearNotification();
					if (newFile.exists())
						newFile.delete();
					return;
				}
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// Progress notices use the track's name, while failure notices use its title.
				onProgress(downloadedSize, totalSize, track.getName());
			}
			if (newFile.exists()) {
				clearNotification();
				scanFile(newFile.getAbsolutePath());
			} else {
				onFailed(track.getTitle());
			}

		} catch (Exception e) {
			e.printStackTrace();
			onFailed(track.getTitle());
		} finally {
			// Finished, cancelled or failed, the file and the connection are let go.
			IOUtils.closeQuietly(fileOutput);
			IOUtils.closeQuietly(is);
			if (c != null)
				c.disconnect();
		}

	}

	private String cleanFilename(String fileName) {
		// Characters that common file systems do not allow in file names.
		String forbiddenSymbols[] = new String[] { "<", ">", ":", "\"", "/",
				"\\", "|", "?", "*" };
		// XML entities are decoded before stripping, e.g. "A/B &amp; C?" becomes "A/B & C?" and
		// then "AB & C".
		String result = StringEscapeUtils.unescapeXml(fileName);
		for (String forbiddenSymbol : forbiddenSymbols) {
			result = StringUtils.replace(result, forbiddenSymbol, "");
		}
		return result;
	}

	private File getPathDestination() {
		// The folder name under the external storage root comes from AppSettings.DOWNLOAD_FOLDER.
		return new File(Environment.getExternalStorageDirectory(), AppSettings.DOWNLOAD_FOLDER);
	}

}
