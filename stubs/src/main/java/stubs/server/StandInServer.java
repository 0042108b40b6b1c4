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
import java.io.OutputStream;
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

	/** An HTTP error answered as a JSON body. */
	private static class HttpError extends RuntimeException {
		final int code;
		final String body;

		HttpError(int code, String message) {
			this(code, message, apiError(code, message));
		}

		HttpError(int code, String message, String body) {
			super(message);
			this.code = code;
			this.body = body;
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
				case "/youtube/v3/videoCategories": json(ex, videoCategories(q)); break;
				case "/get_video_info": videoInfo(ex, q); break;
				case "/api": json(ex, mp3Lookup(q)); break;
				default: throw new HttpError(404, "Not found: " + path);
			}
		} catch (HttpError e) {
			send(ex, e.code, JSON, e.body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, JSON, apiError(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- Data API v3 ----

	private JSONObject search(Map<String, String> q) throws JSONException {
		String[] words = words(q.get("q"));
		if ("channel".equals(q.get("type"))) {
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject c : channels) if (matches(c.optString("title"), words)) hits.add(c);
			return page("youtube#searchListResponse", hits, q, 5, 50, c -> obj(
					"kind", "youtube#searchResult",
					"id", obj("kind", "youtube#channel", "channelId", c.optString("id")),
					"snippet", obj("title", c.optString("title"), "channelId", c.optString("id"),
							"publishedAt", c.optString("publishedAt"), "thumbnails", thumbs(base + c.optString("thumbnail")))));
		}
		String cat = q.get("videoCategoryId"), related = q.get("relatedToVideoId"), channel = q.get("channelId");
		JSONObject rel = related == null ? null : videoById.get(related);
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject v : videos) {
			if (!matches(v.optString("title"), words)) continue;
			if (cat != null && !cat.isEmpty() && !cat.equals(v.optString("categoryId"))) continue;
			if (channel != null && !channel.equals(v.optString("channelId"))) continue;
			if (related != null && (rel == null || rel == v || !rel.optString("categoryId").equals(v.optString("categoryId")))) continue;
			hits.add(v);
		}
		String order = q.getOrDefault("order", "relevance");
		Comparator<JSONObject> cmp = null;
		switch (order) {
			case "viewCount": cmp = Comparator.comparingLong((JSONObject v) -> v.optLong("viewCount")).reversed(); break;
			case "rating": cmp = Comparator.comparingLong((JSONObject v) -> v.optLong("likeCount")).reversed(); break;
			case "date": cmp = Comparator.comparing((JSONObject v) -> v.optString("publishedAt")).reversed(); break;
			case "title": cmp = Comparator.comparing((JSONObject v) -> v.optString("title"), String.CASE_INSENSITIVE_ORDER); break;
			default: break; // relevance: data order
		}
		if (cmp != null) hits.sort(cmp);
		return page("youtube#searchListResponse", hits, q, 5, 50, v -> obj(
				"kind", "youtube#searchResult",
				"id", obj("kind", "youtube#video", "videoId", v.optString("id")),
				"snippet", videoSnippet(v)));
	}

	private JSONObject videosList(Map<String, String> q) throws JSONException {
		if (q.containsKey("id")) {
			List<JSONObject> found = new ArrayList<>();
			for (String id : q.get("id").split(",")) {
				JSONObject v = videoById.get(id.trim());
				if (v != null) found.add(v);
			}
			return byIds("youtube#videoListResponse", found, q, this::video);
		}
		if (!"mostPopular".equals(q.get("chart"))) throw new HttpError(400, "Need id or chart=mostPopular");
		String cat = q.get("videoCategoryId");
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject v : videos)
			if (cat == null || cat.isEmpty() || "0".equals(cat) || cat.equals(v.optString("categoryId"))) hits.add(v);
		hits.sort(Comparator.comparingLong((JSONObject v) -> v.optLong("viewCount")).reversed());
		return page("youtube#videoListResponse", hits, q, 5, 50, this::video);
	}

	private JSONObject channelsList(Map<String, String> q) throws JSONException {
		if (!q.containsKey("id")) throw new HttpError(400, "Need id");
		List<JSONObject> found = new ArrayList<>();
		for (String id : q.get("id").split(",")) {
			JSONObject c = channelById.get(id.trim());
			if (c != null) found.add(c);
		}
		return byIds("youtube#channelListResponse", found, q, c -> {
			String id = c.optString("id");
			long views = 0, count = 0;
			for (JSONObject v : videos)
				if (id.equals(v.optString("channelId"))) {
					views += v.optLong("viewCount");
					count++;
				}
			return obj("kind", "youtube#channel", "id", id,
					"snippet", obj("title", c.optString("title"), "description", "", "publishedAt", c.optString("publishedAt"),
							"localized", obj("title", c.optString("title"), "description", ""),
							"thumbnails", thumbs(base + c.optString("thumbnail"))),
					"contentDetails", obj("relatedPlaylists", obj("uploads", "UU" + id.substring(2))),
					"statistics", obj("viewCount", String.valueOf(views), "videoCount", String.valueOf(count),
							"hiddenSubscriberCount", true));
		});
	}

	private JSONObject playlistItems(Map<String, String> q) throws JSONException {
		String pl = q.getOrDefault("playlistId", "");
		JSONObject c = pl.startsWith("UU") ? channelById.get("UC" + pl.substring(2)) : null;
		if (c == null) throw new HttpError(404, "Playlist not found: " + pl);
		List<JSONObject> uploads = new ArrayList<>();
		for (JSONObject v : videos) if (c.optString("id").equals(v.optString("channelId"))) uploads.add(v);
		uploads.sort(Comparator.comparing((JSONObject v) -> v.optString("publishedAt")).reversed());
		return page("youtube#playlistItemListResponse", uploads, q, 5, 50, v -> {
			JSONObject s = videoSnippet(v);
			s.put("playlistId", pl);
			s.put("position", uploads.indexOf(v));
			s.put("resourceId", obj("kind", "youtube#video", "videoId", v.optString("id")));
			return obj("kind", "youtube#playlistItem", "id", "PI" + v.optString("id"), "snippet", s,
					"contentDetails", obj("videoId", v.optString("id"), "videoPublishedAt", v.optString("publishedAt")));
		});
	}

	private JSONObject commentThreads(Map<String, String> q) throws JSONException {
		String vid = q.get("videoId");
		if (vid == null) throw new HttpError(400, "Need videoId");
		if (!videoById.containsKey(vid)) throw new HttpError(404, "Video not found: " + vid);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : comments) if (vid.equals(c.optString("videoId"))) list.add(c);
		return page("youtube#commentThreadListResponse", list, q, 5, 100, c -> {
			String cid = vid + "_" + (list.indexOf(c) + 1);
			JSONObject top = obj("kind", "youtube#comment", "id", "C" + cid, "snippet", obj(
					"videoId", vid, "textDisplay", c.optString("text"), "textOriginal", c.optString("text"),
					"authorDisplayName", c.optString("author"), "authorProfileImageUrl", base + c.optString("avatar"),
					"authorChannelId", obj("value", c.optString("authorChannelId")),
					"channelId", c.optString("authorChannelId"), "publishedAt", c.optString("publishedAt"),
					"updatedAt", c.optString("publishedAt"), "likeCount", 0));
			return obj("kind", "youtube#commentThread", "id", "CT" + cid, "snippet", obj(
					"videoId", vid, "topLevelComment", top, "totalReplyCount", 0, "canReply", false, "isPublic", true));
		});
	}

	private JSONObject videoCategories(Map<String, String> q) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		String ids = q.get("id");
		for (JSONObject c : categories)
			if (ids == null || ("," + ids + ",").contains("," + c.optString("id") + ",")) list.add(c);
		return byIds("youtube#videoCategoryListResponse", list, q, c -> obj("kind", "youtube#videoCategory",
				"id", c.optString("id"), "snippet", obj("title", c.optString("title"),
						"channelId", "UCBR8-60-B28hp2BmDPdntcQ", "assignable", true)));
	}

	private JSONObject video(JSONObject v) throws JSONException {
		return obj("kind", "youtube#video", "id", v.optString("id"), "snippet", videoSnippet(v),
				"contentDetails", obj("duration", v.optString("duration"), "definition", "hd", "caption", "false"),
				"statistics", obj("viewCount", String.valueOf(v.optLong("viewCount")),
						"likeCount", String.valueOf(v.optLong("likeCount")),
						"commentCount", String.valueOf(v.optLong("commentCount"))));
	}

	private JSONObject videoSnippet(JSONObject v) throws JSONException {
		JSONObject c = channelById.get(v.optString("channelId"));
		return obj("title", v.optString("title"), "description", "", "channelId", v.optString("channelId"),
				"channelTitle", c == null ? "" : c.optString("title"), "publishedAt", v.optString("publishedAt"),
				"categoryId", v.optString("categoryId"), "thumbnails", thumbs(base + "/img/" + v.optString("id") + ".jpg"));
	}

	private static JSONObject thumbs(String url) throws JSONException {
		return obj("default", obj("url", url, "width", 120, "height", 90),
				"medium", obj("url", url, "width", 320, "height", 180),
				"high", obj("url", url, "width", 480, "height", 360));
	}

	// ---- paging ----

	/** One page of items from the offset in pageToken ("P<offset>"), at most maxResults (default def, capped). */
	private static JSONObject page(String kind, List<JSONObject> all, Map<String, String> q, int def, int cap,
			Fn item) throws JSONException {
		int max = maxResults(q, def, cap), from = 0;
		String tok = q.get("pageToken");
		if (tok != null && !tok.isEmpty()) {
			try {
				if (!tok.startsWith("P")) throw new NumberFormatException();
				from = Integer.parseInt(tok.substring(1));
			} catch (NumberFormatException e) {
				throw new HttpError(400, "Invalid pageToken: " + tok);
			}
			if (from < 0 || from > all.size()) throw new HttpError(400, "Invalid pageToken: " + tok);
		}
		int to = Math.min(all.size(), from + max);
		JSONArray items = new JSONArray();
		for (JSONObject o : all.subList(from, to)) items.put(item.apply(o));
		JSONObject r = obj("kind", kind, "pageInfo", obj("totalResults", all.size(), "resultsPerPage", max), "items", items);
		if (to < all.size() && max > 0) r.put("nextPageToken", "P" + to);
		if (from > 0) r.put("prevPageToken", "P" + Math.max(0, from - max));
		return r;
	}

	/** Lists asked for by id: all found items (in request order), honoring maxResults when given. */
	private static JSONObject byIds(String kind, List<JSONObject> found, Map<String, String> q, Fn item)
			throws JSONException {
		List<JSONObject> sub = found.subList(0, Math.min(found.size(), maxResults(q, 50, 50)));
		JSONArray items = new JSONArray();
		for (JSONObject o : sub) items.put(item.apply(o));
		return obj("kind", kind, "pageInfo", obj("totalResults", found.size(), "resultsPerPage", sub.size()), "items", items);
	}

	private static int maxResults(Map<String, String> q, int def, int cap) {
		try {
			String m = q.get("maxResults");
			return m == null || m.isEmpty() ? def : Math.max(0, Math.min(cap, Integer.parseInt(m.trim())));
		} catch (NumberFormatException e) {
			throw new HttpError(400, "Invalid maxResults");
		}
	}

	private interface Fn {
		JSONObject apply(JSONObject o) throws JSONException;
	}

	// ---- video info, mp3 lookup, media ----

	private void videoInfo(HttpExchange ex, Map<String, String> q) throws IOException {
		String id = q.getOrDefault("video_id", "");
		JSONObject v = videoById.get(id);
		JSONArray fm = v == null ? null : v.optJSONArray("formats");
		String body;
		if (fm == null || fm.length() == 0) {
			body = "status=fail&errorcode=150&reason=" + enc("This video is unavailable.");
		} else {
			StringBuilder map = new StringBuilder();
			for (int i = 0; i < fm.length(); i++) {
				int itag = fm.optInt(i);
				if (i > 0) map.append(',');
				map.append("itag=").append(itag).append("&type=").append(enc(mime(itag)))
						.append("&url=").append(enc(base + "/media/" + id + "_" + itag + ".mp4"));
			}
			JSONObject c = channelById.get(v.optString("channelId"));
			body = "status=ok&video_id=" + enc(id) + "&title=" + enc(v.optString("title"))
					+ "&author=" + enc(c == null ? "" : c.optString("title"))
					+ "&length_seconds=" + seconds(v.optString("duration"))
					+ "&url_encoded_fmt_stream_map=" + enc(map.toString());
		}
		send(ex, 200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject mp3Lookup(Map<String, String> q) throws JSONException {
		String id = q.getOrDefault("v", "");
		JSONObject v = videoById.get(id);
		if (v == null) throw new HttpError(404, "not found", new JSONObject().put("error", "not found").toString());
		JSONArray audio = new JSONArray(), abrs = v.optJSONArray("audio");
		for (int i = 0; abrs != null && i < abrs.length(); i++)
			audio.put(obj("abr", abrs.optString(i), "url", base + "/media/" + id + "_" + abrs.optString(i) + ".mp3"));
		return obj("title", v.optString("title"), "audio", audio);
	}

	/** Deterministic bytes for "ID_ITAG.mp4" / "ID_ABR.mp3"; supports a single "Range: bytes=a-b". */
	private void media(HttpExchange ex, String name) throws IOException {
		Matcher m = Pattern.compile("(.+)_(\\d+)\\.(mp4|mp3)").matcher(name);
		JSONObject v = m.matches() ? videoById.get(m.group(1)) : null;
		boolean mp3 = v != null && m.group(3).equals("mp3");
		if (v == null || !contains(v.optJSONArray(mp3 ? "audio" : "formats"), m.group(2)))
			throw new HttpError(404, "No media: " + name);
		byte[] b = new byte[mp3 ? MP3_SIZE : MP4_SIZE];
		new Random(name.hashCode()).nextBytes(b);
		byte[] head = mp3 ? new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}
				: new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
		System.arraycopy(head, 0, b, 0, head.length);
		String type = mp3 ? "audio/mpeg" : mime(Integer.parseInt(m.group(2)));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (r.matches()) {
			int from = Integer.parseInt(r.group(1));
			int to = r.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r.group(2)));
			if (from >= b.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				send(ex, 416, type, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			send(ex, 206, type, java.util.Arrays.copyOfRange(b, from, to + 1));
			return;
		}
		send(ex, 200, type, b);
	}

	private static String mime(int itag) {
		return itag == 17 || itag == 36 ? "video/3gpp" : "video/mp4";
	}

	private static boolean contains(JSONArray a, String s) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
		return false;
	}

	private static long seconds(String iso) {
		Matcher m = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(iso);
		if (!m.matches()) return 0;
		long s = 0;
		for (int i = 1; i <= 3; i++) s = s * 60 + (m.group(i) == null ? 0 : Long.parseLong(m.group(i)));
		return s;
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

	private static String apiError(int code, String message) {
		try {
			return obj("error", obj("code", code, "message", message, "errors", new JSONArray().put(
					obj("domain", "global", "reason", code == 404 ? "notFound" : "badRequest", "message", message)))).toString();
		} catch (JSONException e) {
			return "{\"error\":{\"code\":" + code + "}}";
		}
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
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
