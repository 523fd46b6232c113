/*
 * NewsServer: a stand-in for the app's own servers (news.cms.example, push.cms.example and the
 * other names in stubs/hosts), which can't be had here. stubs/hosts points those names at
 * 127.0.0.1 (-Djdk.net.hosts.file), and this server answers them on 127.0.0.1:80 inside the JVM:
 * the start and the tests call NewsServer.start(). It does the real work from the data files in
 * stubs/data (-Dstubs.data=<folder> overrides the path, which is relative to the project root):
 * it pages lists by offset and count, hands out a new uid per registration and keeps in memory
 * what clients post, for the tests to read.
 *
 * Adding endpoints: each job area has its own class (ArticleApi, SettingsApi,
 * WeiboApi, ExtrasApi) whose install(server) calls route("<host><path>", handler) (a key ending in
 * "/" serves a whole folder) or action("<host><path>", "<action>", handler).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsServer {
	public static final String NEWS = "news.cms.example";
	public static final String PUSH = "push.cms.example";
	/** The app's own version (pom and manifest); the version check announces it by default. */
	public static final String APP_VERSION = "1.0.0";
	/** Time of the column file for class.php: newer than the "000000000" of a first run. */
	public static final String CLASS_LASTUPDATE = "1367800000";

	static final String JSON = "application/json; charset=utf-8";
	static final String TEXT = "text/plain; charset=utf-8";

	/** Answers one host + path. */
	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	/** One request: host (no port), path, and the params of the query string and form body. */
	public static class Request {
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(HttpExchange ex) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.toLowerCase();
			host = h.indexOf(':') >= 0 ? h.substring(0, h.indexOf(':')) : h;
			path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}

		private void parseForm(String form) {
			if (form == null || form.length() == 0)
				return;
			for (String pair : form.split("&")) {
				if (pair.length() == 0)
					continue;
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** The param, or "" when it was not sent. */
		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** host + path + "?k=v&k=v" (decoded): the form requests() keeps. */
		public String toString() {
			StringBuilder sb = new StringBuilder(host + path);
			char sep = '?';
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
				sep = '&';
			}
			return sb.toString();
		}
	}

	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		/** A JSONObject or JSONArray as the body. */
		public static Reply json(Object o) {
			return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(int status, String text) {
			return new Reply(status, TEXT, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	// What clients posted, kept for the tests (reset() forgets it).
	private static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<Map<String, String>> versionChecks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final AtomicInteger nextUid = new AtomicInteger(10001);
	private static volatile String latestVersion = APP_VERSION;
	private static volatile boolean force;

	private static NewsServer running;

	private final File data = new File(System.getProperty("stubs.data", "stubs/data"));
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Handler> actions = new HashMap<String, Handler>();
	private final ExecutorService executor;
	private final HttpServer server;

	private NewsServer() throws IOException {
		routes.put(NEWS + "/class.php", new Handler() {
			public Reply handle(Request r) throws Exception {
				return columnCheck(r);
			}
		});
		routes.put(NEWS + "/class.txt", new Handler() {
			public Reply handle(Request r) throws IOException {
				return file(new File(data, "class.txt"), TEXT);
			}
		});
		routes.put(NEWS + "/api_v2.php", new Handler() {
			public Reply handle(Request r) throws Exception {
				return newsApi(r);
			}
		});
		routes.put(NEWS + "/images/", new Handler() {
			public Reply handle(Request r) throws IOException {
				return image(r);
			}
		});
		routes.put(PUSH + "/api_v2.php", new Handler() {
			public Reply handle(Request r) throws Exception {
				return pushApi(r);
			}
		});

		ArticleApi.install(this);
		SettingsApi.install(this);
		WeiboApi.install(this);
		ExtrasApi.install(this);

		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable job) {
				Thread t = new Thread(job, "stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		// Listens where stubs/hosts sends the app's host names (127.0.0.1).
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(NEWS), 80), 0);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Serves host + path (a key ending in "/" serves a whole folder). */
	public void route(String hostPath, Handler h) {
		routes.put(hostPath, h);
	}

	/** Serves one action of host + path (an api_v2.php), before the built-in ones. */
	public void action(String hostPath, String action, Handler h) {
		actions.put(hostPath + "#" + action, h);
	}

	/** Starts the stand-in once per JVM (later calls return the running one). */
	public static synchronized NewsServer start() {
		if (running == null) {
			try {
				running = new NewsServer();
			} catch (IOException e) {
				throw new IllegalStateException("stand-in cannot listen on 127.0.0.1:80", e);
			}
		}
		return running;
	}

	/** Stops it (the servers are then unreachable); start() brings up a new one. */
	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	/** Forgets what clients posted and registered, and announces the app's own version again, not forced. */
	public static void reset() {
		ArticleApi.reset();
		SettingsApi.reset();
		WeiboApi.reset();
		ExtrasApi.reset();
		registrations.clear();
		versionChecks.clear();
		requests.clear();
		latestVersion = APP_VERSION;
		force = false;
	}

	/** Params of each registration, plus the "uid" it was given. */
	public static List<Map<String, String>> registrations() {
		synchronized (registrations) {
			return new ArrayList<Map<String, String>>(registrations);
		}
	}

	public static int registrationCount() {
		return registrations.size();
	}

	/** Params of each version check. */
	public static List<Map<String, String>> versionChecks() {
		synchronized (versionChecks) {
			return new ArrayList<Map<String, String>>(versionChecks);
		}
	}

	/** Every request so far, as Request.toString() gives it. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The latestversion the version check announces (reset() sets APP_VERSION again). */
	public static void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** Whether the version check announces the update as forced ("force":"1"; reset() clears it). */
	public static void setForce(boolean forced) {
		force = forced;
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request r = new Request(ex);
			requests.add(r.toString());
			Handler h = actions.get(r.host + r.path + "#" + r.get("action"));
			if (h == null)
				h = routes.get(r.host + r.path);
			if (h == null)
				h = routes.get(r.host + r.path.substring(0, r.path.lastIndexOf('/') + 1));
			reply = h == null ? notFound(r) : h.handle(r);
		} catch (Exception e) {
			reply = Reply.text(500, "stand-in error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	// news.cms.example/api_v2.php
	private Reply newsApi(Request r) throws Exception {
		switch (r.get("action")) {
		case "home":
			// {"list":[...]}: HomeFragment (the main screen's first tab) and JsonDao (HomeActivity) read it.
			return Reply.json(listReply(page((JSONArray) read("home.json"), r), null));
		case "list": {
			// {"list":[...]} per sa, with "head" on the first page of a list that has one.
			JSONObject column = ((JSONObject) read("list.json")).optJSONObject(r.get("sa"));
			if (column == null)
				return Reply.json(listReply(page(null, r), null));
			Object head = r.getInt("offset", 0) == 0 ? column.opt("head") : null;
			return Reply.json(listReply(page(column.optJSONArray("list"), r), head));
		}
		case "draw_list":
			// The albums of a picture column: {"list":[{id,title,icon,des}]}.
			return Reply.json(listReply(page(((JSONObject) read("draw_list.json")).optJSONArray(r.get("sa")), r), null));
		case "draw_content": {
			// The pictures of one album (nid): a top-level array of {title,des,icon,author}; an album
			// it does not know gets the 404 text.
			JSONArray album = ((JSONObject) read("draw_content.json")).optJSONArray(r.get("nid"));
			return album == null ? notFound(r) : Reply.json(page(album, r));
		}
		default:
			return notFound(r);
		}
	}

	// push.cms.example/api_v2.php
	private Reply pushApi(Request r) throws Exception {
		switch (r.get("action")) {
		case "register": {
			String uid = String.valueOf(nextUid.getAndIncrement());
			Map<String, String> kept = new LinkedHashMap<String, String>(r.params);
			kept.put("uid", uid);
			registrations.add(kept);
			return Reply.json(new JSONObject().put("code", 1).put("uid", uid));
		}
		case "version": {
			versionChecks.add(new LinkedHashMap<String, String>(r.params));
			JSONObject reply = (JSONObject) read("version.json");
			reply.put("latestversion", latestVersion);
			if (force)
				reply.put("force", "1");
			return Reply.json(reply);
		}
		default:
			return notFound(r);
		}
	}

	/** class.php?lastupdate=t: names the column file when it is newer than t. */
	private Reply columnCheck(Request r) throws Exception {
		long since;
		try {
			since = Long.parseLong(r.get("lastupdate").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		if (since < Long.parseLong(CLASS_LASTUPDATE))
			return Reply.json(new JSONObject().put("code", 1).put("lastupdate", CLASS_LASTUPDATE).put("class_file", "class.txt"));
		return Reply.json(new JSONObject().put("code", 0));
	}

	/** /images/<name>: the PNG files in stubs/data/images. */
	private Reply image(Request r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		File f = new File(data, "images/" + name);
		if (name.startsWith(".") || !f.isFile())
			return notFound(r);
		return file(f, name.endsWith(".png") ? "image/png" : "application/octet-stream");
	}

	/** The items from offset on, at most count of them (all when count is not sent). */
	static JSONArray page(JSONArray all, Request r) {
		if (all == null)
			return new JSONArray();
		int from = Math.min(Math.max(r.getInt("offset", 0), 0), all.length());
		int count = r.getInt("count", all.length());
		return slice(all, from, Math.min(from + Math.max(count, 0), all.length()));
	}

	/** The items of a from index from up to (not including) to. */
	static JSONArray slice(JSONArray a, int from, int to) {
		JSONArray out = new JSONArray();
		for (int i = from; i < to; i++)
			out.put(a.opt(i));
		return out;
	}

	static JSONObject listReply(JSONArray list, Object head) throws Exception {
		return new JSONObject().put("list", list).putOpt("head", head);
	}

	/** A data file of stubs/data (a JSONObject or JSONArray), read afresh on each request. */
	Object read(String name) throws Exception {
		return new JSONTokener(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)).nextValue();
	}

	static Reply file(File f, String type) throws IOException {
		return new Reply(200, type, Files.readAllBytes(f.toPath()));
	}

	static Reply notFound(Request r) {
		String action = r.params.containsKey("action") ? " action=" + r.get("action") : "";
		return Reply.text(404, "not found: " + r.host + r.path + action);
	}
}
