package standin;

/** Endpoints of the stand-in for the article pages, comments (review, pinglun) and short links of articles. */
class ArticleApi {
	static void install(NewsServer s) {
	}

	/** Forgets what clients posted. */
	static void reset() {
	}
}
