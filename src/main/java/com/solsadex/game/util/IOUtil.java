package com.solsadex.game.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes c, ignoring null and any IOException, for finally blocks.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
