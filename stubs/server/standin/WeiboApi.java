package standin;

/** Endpoints of the stand-in for the weibo server calls (push.cms.example/wb, push.example/wb, api.example/wb). */
class WeiboApi {
	static void install(NewsServer s) {
	}

	/** Forgets what clients posted. */
	static void reset() {
	}
}
