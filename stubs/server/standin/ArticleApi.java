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
import java.util.Map;

/** Endpoints of the stand-in for the article pages, comments (review, pinglun) and short links of articles. */
class ArticleApi {
	/** Comments clients posted, per article id, newest first. */
	private static final Map<String, List<Object>> posted = Collections.synchronizedMap(new HashMap<String, List<Object>>());

	static void install(final NewsServer s) {
		// article.php?nid=..&fontsize=s|m|b: the article page, built from the list items' data.
		s.route(NewsServer.NEWS + "/article.php", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				Map<String, Object> a = find(s, r.get("nid"));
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
			@SuppressWarnings("unchecked")
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				List<Object> all = new ArrayList<Object>(comments(r.get("wid")));
				List<Object> given = (List<Object>) ((Map<String, Object>) s.read("review.json")).get(r.get("wid"));
				if (given != null)
					all.addAll(given);
				List<Object> list = NewsServer.page(all, r);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("code", list.isEmpty() ? "0" : "1");
				m.put("count", String.valueOf(all.size()));
				m.put("list", list);
				return NewsServer.Reply.json(m);
			}
		});
		// pinglun: id, content, name -> {code:"1"}; the comment is kept and listed by review.
		s.action(NewsServer.NEWS + "/api_v2.php", "pinglun", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (r.get("id").length() == 0 || r.get("content").trim().length() == 0) {
					m.put("code", "0");
					return NewsServer.Reply.json(m);
				}
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("uid", "0");
				c.put("name", r.get("name"));
				c.put("content", r.get("content"));
				c.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				c.put("client", "手机客户端");
				synchronized (posted) {
					if (!posted.containsKey(r.get("id")))
						posted.put(r.get("id"), new ArrayList<Object>());
					posted.get(r.get("id")).add(0, c);
				}
				m.put("code", "1");
				return NewsServer.Reply.json(m);
			}
		});
		// The short link of an article: WeiboDao sends aid with no action -> {code:1, shorturl}.
		s.action(NewsServer.PUSH + "/wb/api_v2.php", "", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (find(s, r.get("aid")) == null) {
					m.put("code", 0);
					m.put("msg", "文章不存在");
				} else {
					m.put("code", 1);
					m.put("shorturl", "http://" + NewsServer.NEWS + "/s/" + Long.toString(Long.parseLong(r.get("aid")), 36));
				}
				return NewsServer.Reply.json(m);
			}
		});
	}

	/** Comments posted to one article, newest first. */
	static List<Object> comments(String wid) {
		synchronized (posted) {
			List<Object> l = posted.get(wid);
			return l == null ? new ArrayList<Object>() : new ArrayList<Object>(l);
		}
	}

	/** Forgets what clients posted. */
	static void reset() {
		posted.clear();
	}

	/** The item with this id in the home list or a column list (head or row), or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> find(NewsServer s, String nid) throws Exception {
		List<Object> items = new ArrayList<Object>((List<Object>) s.read("home.json"));
		for (Object column : ((Map<String, Object>) s.read("list.json")).values()) {
			items.add(((Map<String, Object>) column).get("head"));
			items.addAll((List<Object>) ((Map<String, Object>) column).get("list"));
		}
		for (Object o : items) {
			if (o != null && nid.equals(((Map<String, Object>) o).get("id")))
				return (Map<String, Object>) o;
		}
		return null;
	}

	/** The page: title, source, picture and text, with the functions the app calls. */
	private static NewsServer.Reply page(Map<String, Object> a, String fontsize) {
		String icon = (String) a.get("icon");
		String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(a.get("title")) + "</title>"
				+ "<style>body{margin:12px;background:#fff;color:#222}.s{font-size:15px}.m{font-size:17px}.b{font-size:19px}"
				+ "h1{font-size:20px}img{width:100%}.info{color:#888;font-size:13px}</style>"
				+ "<script>function fontSize(s){document.getElementById('text').className=s;}"
				+ "function nightMode(){document.body.style.background='#000';document.body.style.color='#ccc';}"
				+ "function dayMode(){document.body.style.background='#fff';document.body.style.color='#222';}"
				+ "function ms(){nightMode();}function mc(){dayMode();}</script></head>"
				+ "<body><h1>" + esc(a.get("title")) + "</h1><p class=\"info\">" + esc(a.get("author")) + " " + esc(a.get("adddate")) + "</p>"
				+ "<div id=\"text\" class=\"" + ("s".equals(fontsize) || "b".equals(fontsize) ? fontsize : "m") + "\">"
				+ (icon == null ? "" : "<img src=\"/upload/big/" + new File(icon).getName() + "\">")
				+ "<p>" + esc(a.get("des")) + "</p></div>"
				// a cached copy is opened as file://...?fontsize=x
				+ "<script>var f=location.search.match(/fontsize=([smb])/);if(f)fontSize(f[1]);</script></body></html>";
		return new NewsServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
