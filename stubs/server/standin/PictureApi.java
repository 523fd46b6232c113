package standin;

/** Endpoints of the stand-in for the picture lists and albums. */
class PictureApi {
	static void install(NewsServer s) {
	}

	/** Forgets what clients posted. */
	static void reset() {
	}
}
