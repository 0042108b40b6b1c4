/*
 * Fetches the info reply for the video id, which is the text after "v=" in the link, and parses
 * the reply as a query string. When the status is ok, each entry of the stream map becomes a
 * YtFile keyed by its itag. load() ends with exactly one call to onUrisAvailable, made on the
 * calling thread.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Asks the video-info host for a video's title and stream formats. load() blocks, so callers run
 * it off the UI thread; the result, or null files on failure, goes to onUrisAvailable.
 */
public abstract class YouTubeUriExtractor {

	private static final String VIDEO_INFO_HOST = "https://www.youtube.com";

	private Context mContext;

	public YouTubeUriExtractor(Context context) {
		mContext = context.getApplicationContext();
	}

	public void load(String youtubeLink) {
		String videoId = youtubeLink.substring(youtubeLink.indexOf("v=") + 2);
		String title = null;
		SparseArray<YtFile> files = null;
		try {
			String infoUrl = MyUtils.getServerUrl(mContext, VIDEO_INFO_HOST) + "/get_video_info?video_id="
					+ URLEncoder.encode(videoId, "UTF-8");
			HttpURLConnection c = (HttpURLConnection) new URL(infoUrl).openConnection();
			c.setReadTimeout(10000);
			InputStream is = c.getInputStream();
			Map<String, String> info = parseQuery(IOUtils.toString(is, "UTF-8"));
			c.disconnect();
			Log.i("YouTubeUriExtractor", "status " + info.get("status"));
			// Any other status leaves both the title and the files null.
			if ("ok".equals(info.get("status"))) {
				title = info.get("title");
				files = new SparseArray<YtFile>();
				// Formats are comma-separated, each one a query string of its own.
				for (String format : info.get("url_encoded_fmt_stream_map").split(",")) {
					Map<String, String> fmt = parseQuery(format);
					// A later format with the same itag replaces the earlier one in the
					// SparseArray.
					int itag = Integer.parseInt(fmt.get("itag"));
					files.put(itag, new YtFile(new Meta(itag), fmt.get("url")));
				}
			}
		} catch (Exception e) {
			// Any exception lands here, including a missing stream map or itag. files becomes
			// null, but a title read before the failure is still passed on.
			e.printStackTrace();
			files = null;
		}
		onUrisAvailable(videoId, title, files);
	}

	private static Map<String, String> parseQuery(String query) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// Skips pairs with no '=' and pairs with an empty key. Each value is URL-decoded, so
			// the stream map is decoded once here and its formats once more in the inner call.
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);
}
