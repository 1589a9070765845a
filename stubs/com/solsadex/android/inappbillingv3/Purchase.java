// Stand-in for a purchase of the Google Play in-app billing (v3) helper library, which cannot be
// had here; see InAppBilling.
package com.solsadex.android.inappbillingv3;

public class Purchase {

	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
