package standin;

/** Endpoints of the stand-in for push, app-time statistics and the ad server. */
class ExtrasApi {
	static void install(NewsServer s) {
	}

	/** Forgets what clients posted. */
	static void reset() {
	}
}
