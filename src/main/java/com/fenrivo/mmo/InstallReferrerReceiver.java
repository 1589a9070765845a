/*
 * Receives an install broadcast and parses its "referrer" extra as a URL-encoded query string. If
 * the string has a "player" parameter, the id is stored as the "player_recommendation" setting
 * through a GdxFilesManager initialised with "default". Any exception is swallowed, so a malformed
 * referrer simply leaves nothing saved.
 */
package com.fenrivo.mmo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsadex.game.util.L;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		HashMap<String, String> referrerMap = new HashMap<String, String>();
		try {
			if (intent.hasExtra("referrer")) {
				// Example: "player=abc%20x&src=y" splits into two parameters and gives player
				// mapped to "abc x"; a value that contains '=' is cut at that '=', because only
				// the part at index 1 is kept.
				String[] params = intent.getStringExtra("referrer").split("&");
				for (String param : params) {
					// A parameter without a value, as "a" or "a=", is skipped.
					String[] keyAndValue = param.split("=");
					if (keyAndValue.length < 2)
						continue;
					referrerMap.put(URLDecoder.decode(keyAndValue[0], "UTF-8"),
							URLDecoder.decode(keyAndValue[1], "UTF-8"));
				}
			}
			// Without a referrer extra the map stays empty and nothing is saved.
			if (referrerMap.containsKey("player")) {
				String id = referrerMap.get("player");
				L.d(this, "player : "+id);
				savePlayerRecommendation(context, id);
 			}
			
			
		} catch (Exception e) {
		}
	}

	private void savePlayerRecommendation(Context context, String id) {
		L.d(this, "save player recommendation=" + id);
		GdxFilesManager manager = new GdxFilesManager();
		manager.init("default");
		manager.saveSetting("player_recommendation", id);
	}
}
