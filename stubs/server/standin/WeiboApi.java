package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of the stand-in for the weibo server calls (push.cms.example/wb, push.example/wb,
 * api.example/wb). Binds are kept per uid and sname: bind_v2.php hands out a token behind an
 * "authorize" link, bind_ok.php?token= makes the bind, unbind_v2.php drops it. Every api_v2.php
 * action of an unbound uid/sname answers {"code":2}. Statuses and comments come from
 * stubs/data/weibo.json; posted comments, forwards and shares are kept (posts()).
 */
public class WeiboApi {
	/** Statuses and comments per page. */
	static final int PAGE = 15;
	static final String[] HOSTS = { NewsServer.PUSH, "push.example", "api.example" };
	static final String[] ACTIONS = { "userinfo", "weiboinfo", "comments", "comment", "transmit", "share" };

	private static NewsServer server;
	/** uid + "/" + sname -> {token, wbid, name} */
	private static final Map<String, Map<String, String>> binds = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** token -> the bind it makes once the user authorizes */
	private static final Map<String, Map<String, String>> pending = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	private static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final AtomicInteger nextId = new AtomicInteger(1);

	static void install(NewsServer s) {
		server = s;
		NewsServer.Handler bindPage = new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) {
				return bindPage(r);
			}
		};
		NewsServer.Handler bindOk = new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) {
				Map<String, String> b = pending.remove(r.get("token"));
				if (b == null)
					return html("绑定失败，请重试");
				binds.put(b.get("uid") + "/" + b.get("sname"), b);
				return html("绑定成功");
			}
		};
		NewsServer.Handler api = new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return api(r);
			}
		};
		for (String host : HOSTS) {
			s.route(host + "/wb/bind_v2.php", bindPage);
			s.route(host + "/wb/bind_ok.php", bindOk);
			for (String action : ACTIONS)
				s.action(host + "/wb/api_v2.php", action, api);
		}
		s.route(NewsServer.PUSH + "/wb/unbind_v2.php", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return code(binds.remove(r.get("uid") + "/" + r.get("sname")) != null ? 1 : 2);
			}
		});
		s.route(NewsServer.PUSH + "/wb/sug2weibo_v2.php", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return code(1);
			}
		});
		// The avatar: profile_image_url + "/<size>"
		s.route("api.example/wb/head/", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return NewsServer.file(new File(System.getProperty("stubs.data", "stubs/data"), "images/a01.png"), "image/png");
			}
		});
	}

	/** Forgets what clients posted and every bind. */
	static void reset() {
		binds.clear();
		pending.clear();
		posts.clear();
	}

	/** Whether uid has sname bound on the server. */
	public static boolean bound(String uid, String sname) {
		return binds.containsKey(uid + "/" + sname);
	}

	/** Params of each comment, forward and share posted (action comment, transmit or share). */
	public static List<Map<String, String>> posts() {
		synchronized (posts) {
			return new ArrayList<Map<String, String>>(posts);
		}
	}

	/** The authorize page of a platform: its link carries a new token to bind_ok.php. */
	static NewsServer.Reply bindPage(NewsServer.Request r) {
		String token = "t" + nextId.getAndIncrement();
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("uid", r.get("uid"));
		b.put("sname", r.get("sname"));
		b.put("token", token);
		b.put("wbid", r.get("sname") + r.get("uid"));
		b.put("name", "网友" + r.get("uid"));
		pending.put(token, b);
		String ok = "http://" + r.host + "/wb/bind_ok.php?sname=" + b.get("sname") + "&token=" + token + "&wbid=" + b.get("wbid");
		return html("太原新闻请求使用你的" + r.get("sname") + "账号 <a href=\"" + ok + "\">授权</a>");
	}

	static NewsServer.Reply api(NewsServer.Request r) throws Exception {
		String action = r.get("action");
		Map<String, String> b = binds.get(r.get("uid") + "/" + r.get("sname"));
		if (b == null)
			return code(2);
		JSONObject data = (JSONObject) server.read("weibo.json");
		JSONObject reply = new JSONObject().put("code", 1);
		switch (action) {
		case "userinfo":
			reply.put("name", b.get("name"));
			return NewsServer.Reply.json(reply);
		case "weiboinfo": {
			// {"statuses":[...]}: the first page (pageflag 0), or the ones after lastid (pageflag 1)
			JSONArray out = after(data.getJSONArray("statuses"), r.get("pageflag"), r.get("lastid"), PAGE);
			for (int i = 0; i < out.length(); i++)
				status(out.getJSONObject(i), data.optJSONObject("user"), data);
			reply.put("statuses", out);
			return NewsServer.Reply.json(reply);
		}
		case "comments": {
			// {"data":{"info":[...]}}: posted ones first, reqnum per page, pageflag 1 goes on after twitterid
			JSONArray info = comments(r.get("sid"), data);
			for (int i = 0; i < info.length(); i++)
				info.getJSONObject(i).put("head", "http://api.example/wb/head");
			JSONArray page = after(info, r.get("pageflag"), r.get("twitterid"), r.getInt("reqnum", PAGE));
			reply.put("data", new JSONObject().put("info", page));
			return NewsServer.Reply.json(reply);
		}
		case "comment":
		case "transmit":
		case "share": {
			Map<String, String> kept = new LinkedHashMap<String, String>(r.params);
			kept.put("id", "p" + nextId.getAndIncrement());
			kept.put("nick", b.get("name"));
			kept.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			posts.add(kept);
			return NewsServer.Reply.json(reply);
		}
		}
		return NewsServer.notFound(r);
	}

	/** The items of list after the one with id last (pageflag "1"), else from the start; at most n. */
	static JSONArray after(JSONArray list, String pageflag, String last, int n) {
		int from = 0;
		if ("1".equals(pageflag)) {
			from = list.length();
			for (int i = 0; i < list.length(); i++)
				if (last.equals(String.valueOf(list.optJSONObject(i).opt("id"))))
					from = i + 1;
		}
		return NewsServer.slice(list, from, Math.min(from + n, list.length()));
	}

	/** Posted comments on sid (newest first), then those of the data file. */
	static JSONArray comments(String sid, JSONObject data) throws Exception {
		JSONArray all = new JSONArray();
		List<Map<String, String>> posts = posts();
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, String> p = posts.get(i);
			if ("comment".equals(p.get("action")) && sid.equals(p.get("sid")))
				all.put(new JSONObject().put("id", p.get("id")).put("timestamp", p.get("timestamp"))
						.put("nick", p.get("nick")).put("text", p.get("comment")));
		}
		JSONArray file = data.getJSONObject("comments").optJSONArray(sid);
		for (int i = 0; file != null && i < file.length(); i++)
			all.put(file.get(i));
		return all;
	}

	/** Makes status s (read afresh) as the client reads it: created_at from its timestamp, its user, counts. */
	static void status(JSONObject s, JSONObject user, JSONObject data) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		s.put("created_at", f.format(new Date(s.getLong("timestamp") * 1000)));
		s.put("source", "腾讯微博");
		if (user != null) {
			s.put("user", user);
			s.put("comments_count", comments(String.valueOf(s.get("id")), data).length());
			int forwards = 0;
			for (Map<String, String> p : posts())
				if ("transmit".equals(p.get("action")) && s.get("id").equals(p.get("sid")))
					forwards++;
			s.put("reposts_count", s.getInt("reposts_count") + forwards);
		}
		JSONObject re = s.optJSONObject("retweeted_status");
		if (re != null) {
			status(re, null, data);
			re.put("user", new JSONObject().put("id", re.opt("name")).put("name", re.opt("name"))
					.put("profile_image_url", "http://api.example/wb/head"));
		}
	}

	static NewsServer.Reply code(int code) throws Exception {
		JSONObject m = new JSONObject().put("code", code);
		if (code == 2)
			m.put("msg", "未绑定");
		return NewsServer.Reply.json(m);
	}

	static NewsServer.Reply html(String body) {
		return new NewsServer.Reply(200, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
