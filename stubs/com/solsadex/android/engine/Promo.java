// Stand-in for the promotion/advert that the main menu shows when Google Play is present; the
// advert service cannot be had here, so it shows nothing.
package com.solsadex.android.engine;

import android.app.Activity;

public class Promo {

	public Promo(Activity activity) {
	}
}
