/*
 * Registers handlers on NewsServer for article pages, their big pictures, comment listing and
 * posting, and short links. Articles are looked up by id on every request in home.json and in each
 * column of list.json. Comments posted in this run are kept newest first in a synchronized map,
 * listed ahead of those in review.json, and cleared by reset. A short link is the article id in
 * base 36 under /s/; 1001 gives rt.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Endpoints of the stand-in for the article pages, comments (review, pinglun) and short links of articles. */
class ArticleApi {
	/** Comments clients posted, per article id, newest first. */
	private static final Map<String, List<Object>> posted = Collections.synchronizedMap(new HashMap<String, List<Object>>());

	static void install(final NewsServer s) {
		// article.php?nid=..&fontsize=s|m|b: the article page, built from the list items' data.
		s.route(NewsServer.NEWS + "/article.php", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				JSONObject a = find(s, r.get("nid"));
				return a == null ? NewsServer.notFound(r) : page(a, r.get("fontsize"));
			}
		});
		// The article's big picture, which the page shows and the app shares.
		s.route(NewsServer.NEWS + "/upload/big/", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				File f = new File(System.getProperty("stubs.data", "stubs/data"), "images/" + new File(r.path).getName());
				return f.isFile() ? NewsServer.file(f, "image/png") : NewsServer.notFound(r);
			}
		});
		// review&wid=..&offset=&count=: {code:"1", count, list:[{uid,name,content,adddate,client}]}, code "0" for an empty page.
		s.action(NewsServer.NEWS + "/api_v2.php", "review", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				JSONArray all = comments(r.get("wid"));
				JSONArray given = ((JSONObject) s.read("review.json")).optJSONArray(r.get("wid"));
				for (int i = 0; given != null && i < given.length(); i++)
					all.put(given.get(i));
				JSONArray list = NewsServer.page(all, r);
				return NewsServer.Reply.json(new JSONObject().put("code", list.length() == 0 ? "0" : "1")
						.put("count", String.valueOf(all.length())).put("list", list));
			}
		});
		// pinglun: id, content, name -> {code:"1"}; the comment is kept and listed by review.
		s.action(NewsServer.NEWS + "/api_v2.php", "pinglun", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				if (r.get("id").length() == 0 || r.get("content").trim().length() == 0)
					return NewsServer.Reply.json(new JSONObject().put("code", "0"));
				JSONObject c = new JSONObject().put("uid", "0").put("name", r.get("name")).put("content", r.get("content"))
						.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("client", "手机客户端");
				synchronized (posted) {
					if (!posted.containsKey(r.get("id")))
						posted.put(r.get("id"), new ArrayList<Object>());
					posted.get(r.get("id")).add(0, c);
				}
				return NewsServer.Reply.json(new JSONObject().put("code", "1"));
			}
		});
		// The short link of an article: WeiboDao sends aid with no action -> {code:1, shorturl}.
		s.action(NewsServer.PUSH + "/wb/api_v2.php", "", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				if (find(s, r.get("aid")) == null)
					return NewsServer.Reply.json(new JSONObject().put("code", 0).put("msg", "文章不存在"));
				return NewsServer.Reply.json(new JSONObject().put("code", 1)
						.put("shorturl", "http://" + NewsServer.NEWS + "/s/" + Long.toString(Long.parseLong(r.get("aid")), 36)));
			}
		});
	}

	/** Comments posted to one article, newest first (none: empty). */
	static JSONArray comments(String wid) {
		synchronized (posted) {
			return new JSONArray(posted.get(wid));
		}
	}

	/** Forgets what clients posted. */
	static void reset() {
		posted.clear();
	}

	/** The item with this id in the home list or a column list (head or row), or null. */
	private static JSONObject find(NewsServer s, String nid) throws Exception {
		JSONArray items = (JSONArray) s.read("home.json");
		JSONObject columns = (JSONObject) s.read("list.json");
		for (Iterator<String> it = columns.keys(); it.hasNext();) {
			JSONObject column = columns.getJSONObject(it.next());
			items.put(column.opt("head"));
			JSONArray list = column.getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
				items.put(list.get(i));
		}
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null && nid.equals(o.opt("id")))
				return o;
		}
		return null;
	}

	/** The page: title, source, picture and text, with the functions the app calls. */
	private static NewsServer.Reply page(JSONObject a, String fontsize) {
		String icon = a.optString("icon", null);
		String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(a.opt("title")) + "</title>"
				+ "<style>body{margin:12px;background:#fff;color:#222}.s{font-size:15px}.m{font-size:17px}.b{font-size:19px}"
				+ "h1{font-size:20px}img{width:100%}.info{color:#888;font-size:13px}</style>"
				+ "<script>function fontSize(s){document.getElementById('text').className=s;}"
				+ "function nightMode(){document.body.style.background='#000';document.body.style.color='#ccc';}"
				+ "function dayMode(){document.body.style.background='#fff';document.body.style.color='#222';}"
				+ "function ms(){nightMode();}function mc(){dayMode();}</script></head>"
				+ "<body><h1>" + esc(a.opt("title")) + "</h1><p class=\"info\">" + esc(a.opt("author")) + " " + esc(a.opt("adddate")) + "</p>"
				+ "<div id=\"text\" class=\"" + ("s".equals(fontsize) || "b".equals(fontsize) ? fontsize : "m") + "\">"
				+ (icon == null ? "" : "<img src=\"/upload/big/" + new File(icon).getName() + "\">")
				+ "<p>" + esc(a.opt("des")) + "</p></div>"
				// a cached copy is opened as file://...?fontsize=x
				+ "<script>var f=location.search.match(/fontsize=([smb])/);if(f)fontSize(f[1]);</script></body></html>";
		return new NewsServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
