package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Endpoints of the stand-in for feedback and the other settings calls. */
public class SettingsApi {
	private static final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static void install(NewsServer s) {
		// ClientInfo.senduser_feedback posts uid, pid, email, content; kept, then {"code":1}.
		s.action(NewsServer.PUSH + "/api_v2.php", "feedback", new NewsServer.Handler() {
			public NewsServer.Reply handle(NewsServer.Request r) {
				feedbacks.add(new LinkedHashMap<String, String>(r.params));
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("code", 1);
				return NewsServer.Reply.json(reply);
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
