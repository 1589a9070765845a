// Stand-in for the listener interface of the Google Play in-app billing (v3) helper library, which
// cannot be had here; see InAppBilling.
package com.solsadex.android.inappbillingv3;

import java.util.List;

public interface InAppBillingListener {

	public void onReceivedOwnedItems(List<String> items);

	public void onBillingNotSupported();

	public void onPurchased(String item, List<String> items);

	public void onConsumed(String item);

	public void onConsumedFailed(String item);
}
