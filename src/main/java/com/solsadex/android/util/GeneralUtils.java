/*
 * Reads the saved language through a FilesManagerImpl that is made and released at once, and
 * applies it to the context's resources. It also tells a BlackBerry device apart by its
 * manufacturer or brand.
 */
package com.solsadex.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.android.engine.io.FilesManagerImpl;

import java.util.Locale;

public class GeneralUtils {

	/**
	 * Applies the language setting ("pl", "zh_CN", ...) to the context's locale; with none saved the
	 * system's locale stays.
	 */
	public static void loadLanguage(Context context) {
		FilesManagerImpl filesManager = new FilesManagerImpl(context);
		String language = filesManager.readSetting(EngineStatics.PREFERENCE_LANGUAGE, "");
		filesManager.release();
		if (language.length() > 0) {
			// A value such as "zh_CN" splits into language "zh" and country "CN", while "pl" gives
			// a locale with a language only. Anything after a second underscore is ignored.
			String[] parts = language.split("_");
			Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
			Resources resources = context.getResources();
			// The current configuration is copied and only its locale is changed before it is
			// applied.
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	public static boolean isBlackBerry() {
		return "RIM".equalsIgnoreCase(Build.MANUFACTURER) || "BlackBerry".equalsIgnoreCase(Build.BRAND);
	}
}
