package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Endpoints of the stand-in for push, app-time statistics and the ad server. */
public class ExtrasApi {
	public static final String ADS = "adms.ads.example";
	public static final String DBMS = "dbms.api.example";

	// The app-time rows clients uploaded (reset() forgets them).
	private static final List<Object> apptimeRows = Collections.synchronizedList(new ArrayList<Object>());
	private static volatile boolean noAds;

	static void install(final NewsServer s) {
		s.action(NewsServer.PUSH + "/api_v2.php", "push", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return push(s, r);
			}
		});
		s.action(DBMS + "/api/dbms2.php", "appdata_collection", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				JSONArray rows = new JSONArray(r.get("data"));
				for (int i = 0; i < rows.length(); i++)
					apptimeRows.add(rows.get(i));
				return NewsServer.Reply.json(new JSONObject().put("code", "1"));
			}
		});
		s.route(ADS + "/adshow.php", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				return adPage(s, r);
			}
		});
	}

	/** Forgets what clients posted. */
	static void reset() {
		apptimeRows.clear();
		noAds = false;
	}

	/** The app-time rows received so far, each a JSONObject of the fields the app sent. */
	public static List<Object> apptimeRows() {
		synchronized (apptimeRows) {
			return new ArrayList<Object>(apptimeRows);
		}
	}

	/** While set, every ad page answers the error title {"msg":"no ad"} (reset() clears it). */
	public static void setNoAds(boolean none) {
		noAds = none;
	}

	/** The news of push.json published after endtime, and the newest publish time. */
	private static NewsServer.Reply push(NewsServer s, NewsServer.Request r) throws Exception {
		long since;
		try {
			since = Long.parseLong(r.get("endtime").trim());
		} catch (NumberFormatException e) {
			since = 0;
		}
		long newest = since;
		JSONArray all = (JSONArray) s.read("push.json");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			long time = Long.parseLong((String) item.remove("time"));
			if (time > since) {
				list.put(item);
				newest = Math.max(newest, time);
			}
		}
		return NewsServer.Reply.json(NewsServer.listReply(list, null).put("endtime", String.format("%013d", newest)));
	}

	/** adshow.php?...&type=&pos=: a page whose title is the JSON of that place's ad (ads.json "type_pos"). */
	private static NewsServer.Reply adPage(NewsServer s, NewsServer.Request r) throws Exception {
		JSONObject ad = noAds ? null : ((JSONObject) s.read("ads.json")).optJSONObject(r.get("type") + "_" + r.get("pos"));
		String title = ad == null ? "{\"msg\":\"no ad\"}" : ad.get("title").toString();
		String body = ad == null ? "" : "<a href=\"" + ad.opt("link") + "\">" + ad.opt("text") + "</a>";
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		return new NewsServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
