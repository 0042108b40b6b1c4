/*
 * Stand-in server for local runs and tests only: it replaces YouTube's Data API v3 (/youtube/v3/...),
 * its video-info host (/get_video_info) and the MP3 lookup server (/api, /media), plus thumbnails (/img).
 * Every answer is computed from the data file (stubs/data/youtube.json): filtered, ordered and paged.
 * Only the JDK (com.sun.net.httpserver) and org.json are used.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	private static final String JSON = "application/json; charset=UTF-8";
	private static final int MP3_SIZE = 48 * 1024, MP4_SIZE = 64 * 1024;

	/** An HTTP error, answered as {"error":{"code":..,"message":..}}. */
	private static class HttpError extends RuntimeException {
		final int code;

		HttpError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final List<JSONObject> channels, videos, comments, categories;
	private final Map<String, JSONObject> videoById = new HashMap<>(), channelById = new HashMap<>();
	private final byte[] png;

	private StandInServer(File dataFile, int port) throws IOException {
		JSONObject data;
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			channels = list(data, "channels");
			videos = list(data, "videos");
			comments = list(data, "comments");
			categories = list(data, "categories");
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
		}
		for (JSONObject v : videos) videoById.put(v.optString("id"), v);
		for (JSONObject c : channels) channelById.put(c.optString("id"), c);
		png = makePng();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static StandInServer start(File dataFile) throws IOException {
		return start(dataFile, 0);
	}

	public static StandInServer start(File dataFile, int port) throws IOException {
		StandInServer s = new StandInServer(dataFile, port);
		s.http.start();
		return s;
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		File f = new File(args.length > 0 ? args[0] : "stubs/data/youtube.json");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		System.out.println(start(f, port).getBaseUrl());
		Thread.currentThread().join();
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/media/")) {
				media(ex, path.substring(7));
				return;
			}
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png);
				return;
			}
			switch (path) {
				case "/youtube/v3/search": json(ex, search(q)); break;
				case "/youtube/v3/videos": json(ex, videosList(q)); break;
				case "/youtube/v3/channels": json(ex, channelsList(q)); break;
				case "/youtube/v3/playlistItems": json(ex, playlistItems(q)); break;
				case "/youtube/v3/commentThreads": json(ex, commentThreads(q)); break;
				case "/youtube/v3/videoCategories": json(ex, videoCategories()); break;
				case "/get_video_info": videoInfo(ex, q); break;
				case "/api": json(ex, mp3Lookup(q)); break;
				default: throw new HttpError(404, "Not found: " + path);
			}
		} catch (HttpError e) {
			error(ex, e.code, e.getMessage());
		} catch (Exception e) {
			error(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---- Data API v3 ----

	private JSONObject search(Map<String, String> q) throws JSONException {
		// Matches an item only when every word of q appears in its title, ignoring case; the real
		// search also looks beyond titles and ranks what it finds.
		String[] words = words(q.get("q"));
		if ("channel".equals(q.get("type"))) {
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject c : channels) if (matches(c.optString("title"), words)) hits.add(c);
			return page(hits, q, c -> obj("id", obj("channelId", c.optString("id"))));
		}
		String cat = q.get("videoCategoryId"), related = q.get("relatedToVideoId");
		JSONObject rel = related == null ? null : videoById.get(related);
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject v : videos) {
			if (!matches(v.optString("title"), words)) continue;
			if (cat != null && !cat.isEmpty() && !cat.equals(v.optString("categoryId"))) continue;
			if (related != null && (rel == null || rel == v || !rel.optString("categoryId").equals(v.optString("categoryId")))) continue;
			hits.add(v);
		}
		Comparator<JSONObject> cmp = null;
		switch (q.getOrDefault("order", "relevance")) {
			case "viewCount": cmp = Comparator.comparingLong((JSONObject v) -> v.optLong("viewCount")).reversed(); break;
			case "rating": cmp = Comparator.comparingLong((JSONObject v) -> v.optLong("likeCount")).reversed(); break;
			case "date": cmp = Comparator.comparing((JSONObject v) -> v.optString("publishedAt")).reversed(); break;
			// Relevance keeps the order of the data file, whereas the real API ranks results by
			// relevance.
			default: break; // relevance: data order
		}
		if (cmp != null) hits.sort(cmp);
		return page(hits, q, v -> obj("id", obj("videoId", v.optString("id"))));
	}

	private JSONObject videosList(Map<String, String> q) throws JSONException {
		if (!"mostPopular".equals(q.get("chart"))) return byIds(videoById, q, this::video);
		String cat = q.get("videoCategoryId");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject v : videos)
			if (cat == null || cat.isEmpty() || cat.equals(v.optString("categoryId"))) hits.add(v);
		hits.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("viewCount")).reversed());
		return page(hits, q, this::video);
	}

	private JSONObject channelsList(Map<String, String> q) throws JSONException {
		// Looks channels up by id only; the real endpoint also accepts filters such as
		// forUsername, which are ignored here.
		return byIds(channelById, q, c -> {
			String id = c.optString("id");
			return obj("id", id,
					"snippet", obj("title", c.optString("title"), "publishedAt", c.optString("publishedAt"),
							"localized", obj("title", c.optString("title")),
							"thumbnails", thumbs(base + c.optString("thumbnail"))),
					"contentDetails", obj("relatedPlaylists", obj("uploads", "UU" + id.substring(2))));
		});
	}

	private JSONObject playlistItems(Map<String, String> q) throws JSONException {
		String pl = q.getOrDefault("playlistId", "");
		JSONObject c = pl.startsWith("UU") ? channelById.get("UC" + pl.substring(2)) : null;
		if (c == null) throw new HttpError(404, "Playlist not found: " + pl);
		List<JSONObject> uploads = new ArrayList<>();
		for (JSONObject v : videos) if (c.optString("id").equals(v.optString("channelId"))) uploads.add(v);
		uploads.sort(Comparator.comparing((JSONObject v) -> v.optString("publishedAt")).reversed());
		return page(uploads, q, v -> obj("contentDetails", obj("videoId", v.optString("id"))));
	}

	private JSONObject commentThreads(Map<String, String> q) throws JSONException {
		String vid = q.get("videoId");
		if (!videoById.containsKey(vid)) throw new HttpError(404, "Video not found: " + vid);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments) if (vid.equals(c.optString("videoId"))) list.add(c);
		return page(list, q, c -> obj("snippet", obj("topLevelComment", obj("snippet", obj(
				"textDisplay", c.optString("text"), "authorDisplayName", c.optString("author"),
				"authorProfileImageUrl", base + c.optString("avatar"), "channelId", c.optString("authorChannelId"),
				"publishedAt", c.optString("publishedAt"))))));
	}

	private JSONObject videoCategories() throws JSONException {
		// The request's parameters are never read: every category is listed with one fixed
		// channelId, while the real endpoint answers only for the id or regionCode asked.
		return obj("items", items(categories, c -> obj("id", c.optString("id"),
				"snippet", obj("title", c.optString("title"), "channelId", "UCBR8-60-B28hp2BmDPdntcQ"))));
	}

	private JSONObject video(JSONObject v) throws JSONException {
		JSONObject c = channelById.get(v.optString("channelId"));
		return obj("id", v.optString("id"),
				"snippet", obj("title", v.optString("title"), "channelId", v.optString("channelId"),
						"channelTitle", c == null ? "" : c.optString("title"), "publishedAt", v.optString("publishedAt"),
						"thumbnails", thumbs(base + "/img/" + v.optString("id") + ".jpg")),
				"contentDetails", obj("duration", v.optString("duration")),
				// Hidden likes and disabled comments leave their counts out, as the API does.
				"statistics", obj("viewCount", String.valueOf(v.optLong("viewCount")),
						"likeCount", v.has("likeCount") ? String.valueOf(v.optLong("likeCount")) : null,
						"commentCount", v.has("commentCount") ? String.valueOf(v.optLong("commentCount")) : null));
	}

	private static JSONObject thumbs(String url) throws JSONException {
		return obj("medium", obj("url", url));
	}

	// ---- paging ----

	/** One page of items from the offset in pageToken ("P<offset>"), maxResults long (default 5). */
	private static JSONObject page(List<JSONObject> all, Map<String, String> q, Fn item) throws JSONException {
		String tok = q.get("pageToken"), max = q.get("maxResults");
		// Page tokens here are "P" plus a plain offset, whereas real tokens are opaque, so the app
		// must send back the token it was given and never build one itself.
		int from = tok == null || tok.isEmpty() ? 0 : Integer.parseInt(tok.substring(1));
		int to = Math.min(all.size(), from + (max == null || max.isEmpty() ? 5 : Integer.parseInt(max.trim())));
		JSONObject r = obj("items", items(all.subList(from, to), item));
		if (to < all.size()) r.put("nextPageToken", "P" + to);
		return r;
	}

	/** Lists asked for by id (comma-separated "id"): the items found, in request order. */
	private static JSONObject byIds(Map<String, JSONObject> byId, Map<String, String> q, Fn item) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (String id : q.getOrDefault("id", "").split(",")) {
			JSONObject o = byId.get(id.trim());
			if (o != null) found.add(o);
		}
		return obj("items", items(found, item));
	}

	private static JSONArray items(List<JSONObject> list, Fn item) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) a.put(item.apply(o));
		return a;
	}

	private interface Fn {
		JSONObject apply(JSONObject o) throws JSONException;
	}

	// ---- video info, mp3 lookup, media ----

	private void videoInfo(HttpExchange ex, Map<String, String> q) throws IOException {
		String id = q.getOrDefault("video_id", "");
		JSONObject v = videoById.get(id);
		JSONArray fm = v == null ? null : v.optJSONArray("formats");
		String body = "status=fail";
		if (fm != null && fm.length() > 0) {
			StringBuilder map = new StringBuilder();
			for (int i = 0; i < fm.length(); i++) {
				int itag = fm.optInt(i);
				if (i > 0) map.append(',');
				map.append("itag=").append(itag).append("&type=").append(enc(mime(itag)))
						.append("&url=").append(enc(base + "/media/" + id + "_" + itag + ".mp4"));
			}
			body = "status=ok&title=" + enc(v.optString("title")) + "&url_encoded_fmt_stream_map=" + enc(map.toString());
		}
		send(ex, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject mp3Lookup(Map<String, String> q) throws JSONException {
		String id = q.getOrDefault("v", "");
		JSONObject v = videoById.get(id);
		if (v == null) throw new HttpError(404, "Video not found: " + id);
		JSONArray audio = new JSONArray(), abrs = v.optJSONArray("audio");
		for (int i = 0; abrs != null && i < abrs.length(); i++)
			audio.put(obj("abr", abrs.optString(i), "url", base + "/media/" + id + "_" + abrs.optString(i) + ".mp3"));
		return obj("audio", audio);
	}

	/** Deterministic bytes for "ID_ITAG.mp4" / "ID_ABR.mp3". */
	private void media(HttpExchange ex, String name) throws IOException {
		Matcher m = Pattern.compile("(.+)_(\\d+)\\.(mp4|mp3)").matcher(name);
		JSONObject v = m.matches() ? videoById.get(m.group(1)) : null;
		boolean mp3 = v != null && m.group(3).equals("mp3");
		if (v == null || !contains(v.optJSONArray(mp3 ? "audio" : "formats"), m.group(2)))
			throw new HttpError(404, "No media: " + name);
		byte[] b = new byte[mp3 ? MP3_SIZE : MP4_SIZE];
		// After the short file header, the bytes are random numbers seeded by the file name. The
		// same URL therefore always gets the same bytes, but unlike a real stream they are no
		// playable audio or video.
		new Random(name.hashCode()).nextBytes(b);
		byte[] head = mp3 ? new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}
				: new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
		System.arraycopy(head, 0, b, 0, head.length);
		send(ex, 200, mp3 ? "audio/mpeg" : mime(Integer.parseInt(m.group(2))), b);
	}

	private static String mime(int itag) {
		return itag == 17 || itag == 36 ? "video/3gpp" : "video/mp4";
	}

	private static boolean contains(JSONArray a, String s) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
		return false;
	}

	// ---- helpers ----

	private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	/** Builds a JSONObject from key/value pairs, keeping their order. */
	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static String[] words(String q) {
		String t = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
		return t.isEmpty() ? new String[0] : t.split("\\s+");
	}

	private static boolean matches(String title, String[] words) {
		String t = title.toLowerCase(Locale.ROOT);
		for (String w : words) if (!t.contains(w)) return false;
		return true;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int eq = p.indexOf('=');
			m.put(dec(eq < 0 ? p : p.substring(0, eq)), eq < 0 ? "" : dec(p.substring(eq + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void error(HttpExchange ex, int code, String message) throws IOException {
		String body = "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}";
		send(ex, code, JSON, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** A 2x2 solid blue PNG served for every /img/ path. */
	private static byte[] makePng() throws IOException {
		BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) img.setRGB(x, y, 0x3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
