// Stand-in for the Google Play in-app billing (v3) service and its helper library, which cannot be
// had here. It answers unpaid: no item is owned and a purchase never completes. Only a test may set
// it paid: then a bought item completes at once and stays owned until consumed.
package com.solsadex.android.inappbillingv3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solsadex.game.util.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBilling {

	/** Set by tests only. */
	public static boolean paid = false;
	/** Items bought and not yet consumed, by item id; a test may read or clear it. */
	public static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private static int orders;

	private final InAppBillingListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public InAppBilling(Activity activity, String publicKey, final InAppBillingListener listener) {
		this.listener = listener;
		final ArrayList<String> items = new ArrayList<String>(owned.keySet());
		handler.post(new Runnable() {
			public void run() {
				listener.onReceivedOwnedItems(items);
			}
		});
	}

	public void buyItem(Activity activity, final String itemId, String payload) {
		L.d(this, "buy " + itemId + (paid ? "" : ": unpaid, the purchase does not complete"));
		if (paid) {
			orders++;
			owned.put(itemId, new Purchase("{\"orderId\":\"stand-in." + orders + "\",\"productId\":\"" + itemId
					+ "\",\"developerPayload\":\"" + payload + "\"}", "stand-in"));
			final ArrayList<String> items = new ArrayList<String>(owned.keySet());
			handler.post(new Runnable() {
				public void run() {
					listener.onPurchased(itemId, items);
				}
			});
		}
	}

	public Purchase getPurchase(String itemId) {
		return owned.get(itemId);
	}

	public void consumeItem(final String itemId) {
		final boolean consumed = owned.remove(itemId) != null;
		handler.post(new Runnable() {
			public void run() {
				if (consumed) {
					listener.onConsumed(itemId);
				} else {
					listener.onConsumedFailed(itemId);
				}
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
