/*
 * Starts a background thread when constructed; the thread fetches a remote properties file and
 * copies only the keys in KEYS into the local settings. Other keys are ignored, and a key missing
 * from the file leaves its stored value unchanged. Any I/O failure is logged and the settings stay
 * as they were.
 */
package com.solsadex.android.engine;

import android.app.Activity;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.ClientGS;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Downloads, off the UI thread, the remote configuration at config_url of config.properties
 * (ClientGS.CONFIG_URL): key=value lines, e.g. server_address=host:port:purchasePort, min_version=3, purchasable_items=101:102. The
 * values the screens read are saved as settings of the same names.
 */
public class RemoteConfiguration {

	public static final String[] KEYS = { "server_address", "min_version", "purchasable_items" };

	public RemoteConfiguration(Activity activity) {
		final FilesManagerImpl filesManager = new FilesManagerImpl(activity.getApplicationContext());
		new Thread() {
			public void run() {
				download(filesManager);
			}
		}.start();
	}

	private void download(FilesManagerImpl filesManager) {
		InputStream in = null;
		try {
			// ClientGS.init runs first because CONFIG_URL is read right after it.
			ClientGS.init(filesManager, "Android");
			L.d(this, "download " + ClientGS.CONFIG_URL);

			HttpURLConnection connection = (HttpURLConnection) new URL(ClientGS.CONFIG_URL).openConnection();
			// Ten seconds each for connecting and for reading, so an unreachable server ends the
			// thread instead of stalling it.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			in = connection.getInputStream();
			Properties remote = new Properties();
			remote.load(new InputStreamReader(in, "UTF-8"));
			for (String key : KEYS) {
				String value = remote.getProperty(key);
				if (value != null) {
					filesManager.saveSetting(key, value);
				}
			}
			filesManager.release();
		} catch (IOException e) {
			L.error(this, "no remote configuration", e);
		} finally {
			IOUtil.closeQuietly(in);
		}
	}
}
