package com.solsadex.android.util;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * The menu screens' font, from the app's assets.
 */
public class FontChooser {

	public static final String FONT = "fonts/DejaVuSans.ttf";

	public static Typeface getCustomFont(Activity activity) {
		return Typeface.createFromAsset(activity.getAssets(), FONT);
	}
}
