/*
 * Reads the first line of ip.conf, found under the path that AssetsLoader returns, and splits it
 * at each colon. For example, a line "a:b" gives {"a", "b"}.
 */
package com.fenrivo.mmo.network;

import com.solsadex.game.util.IOUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ReadServerAddress {
	public static String[] read() {
		BufferedReader reader = null;
		String[] address = null;
		try {
            String assetsPath = AssetsLoader.init();

			// The path is plain concatenation, so assetsPath must end with a separator; if
			// AssetsLoader returns null, the name becomes "nullip.conf".
			FileInputStream fstream = new FileInputStream(assetsPath+
                    "ip.conf");
			DataInputStream in = new DataInputStream(fstream);
			reader = new BufferedReader(new InputStreamReader(in));

			// For an empty file readLine returns null; the exception that follows is caught, and
			// read returns null.
			address = reader.readLine().split(":");
			fstream.close();
			return address;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(reader);
		}
		return address;
	}
}
