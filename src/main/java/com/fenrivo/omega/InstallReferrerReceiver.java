/*
 * Reads the install referrer broadcast, parses its query-style string into key and value pairs,
 * and saves the "player" value into private shared preferences.
 */
package com.fenrivo.omega;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsadex.game.util.L;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			if (intent.hasExtra("referrer")) {
				// Splits on "&" and then on "=", URL-decoding both parts; for example,
				// "utm_source=x&player=Bob%20K" yields the player "Bob K". A key with no "=" is
				// given an empty value.
				String[] split = intent.getStringExtra("referrer").split("&");
				for (String keyValue : split) {
					String[] keyValueArray = keyValue.split("=");
					values.put(URLDecoder.decode(keyValueArray[0], "UTF-8"), keyValueArray.length > 1 ? URLDecoder.decode(keyValueArray[1], "UTF-8") : "");
				}
			}
			if (values.containsKey("player")) {
				String player = values.get("player");
				L.d(this, "player : " + player);
				savePlayerRecommendation(context, player);
			}
		} catch (Exception e) {
			/* Malformed referrer is ignored */
		}

	}

	private void savePlayerRecommendation(Context context, String player) {
		L.d(this, "save player recommendation=" + player);
		SharedPreferences preferences = context.getSharedPreferences("refferal",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("referrer", player);
		// commit writes the change synchronously before onReceive returns.
		edit.commit();
	}

}
