/*
 * Stand-in for the handset's audio (MMAPI Manager). MicroEmulator plays no AMR, and its
 * createPlayer returns null for "audio/amr"; this Manager hands out silent players instead.
 */
package javax.microedition.media;

import java.io.InputStream;

public final class Manager {
	private Manager() {
	}

	/**
	 * A silent player for any content type; a null stream is refused as MMAPI refuses it.
	 */
	public static Player createPlayer(InputStream stream, String type) throws MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		return new SilentPlayer(type);
	}
}
