package standin;

/** Endpoints of the stand-in for feedback and the other settings calls. */
class SettingsApi {
	static void install(NewsServer s) {
	}

	/** Forgets what clients posted. */
	static void reset() {
	}
}
