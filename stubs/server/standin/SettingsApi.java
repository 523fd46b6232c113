package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Endpoints of the stand-in for feedback and the other settings calls. */
public class SettingsApi {
	private static final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void install(NewsServer s) {
		// ClientInfo.senduser_feedback posts uid, pid, email, content; kept, then {"code":1}.
		s.action(NewsServer.PUSH + "/api_v2.php", "feedback", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) throws Exception {
				feedbacks.add(new LinkedHashMap<String, String>(r.params));
				return NewsServer.Reply.json(new JSONObject().put("code", 1));
			}
		});
	}

	/** Params of each feedback taken. */
	public static List<Map<String, String>> feedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<Map<String, String>>(feedbacks);
		}
	}

	/** Forgets what clients posted. */
	static void reset() {
		feedbacks.clear();
	}
}
