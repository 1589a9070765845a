/*
 * Holds the client's shared settings in static fields, filled once by init from two bundled
 * assets: the first line of version.txt and the UTF-8 properties file config.properties. init also
 * sets GS.gameType from the GAME_TYPE key, and getDefaultFontColor reads that value, so init has
 * to run first. After loading, it initializes the files manager with the game package and, if no
 * language setting is stored yet, saves a supported language that matches the system locale. An
 * IOException is only printed and leaves the later fields unset, while a missing or malformed key
 * throws out of init.
 */
package com.solsadex.game;

import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

public class ClientGS {

	public static String SHARE_URL = "";
	public static String SERVER_ADDRESS;
	public static int SERVER_PORT;
	
	public static String GAME_PACKAGE;
	public static int PURCHASE_PORT;
	
	public static String CONFIG_URL;
	public static String GAME_RULES;
	public static String CREDITS_URL;
	public static String MIN_VERSION;
	public static String VERSION;
	
	public static String FORUM_URL;
	public static String FACEBOOK_URL;
	public static String INSTAGRAM_URL;
	public static String TWITTER_URL;
	public static String VK_URL;

	public static String ANALYTICS_KEY;
	
	public static String ANALYTICS_SKEY;
	public static String FALLBACK_FONT;
	public static String ALL_CHARACTERS;
	/**
	 * This default survives only when config.properties has no label_characters key, because init
	 * passes the current value as the fallback.
	 */
	public static String LABEL_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 _-[]()";
	public static String HEROES;
	public static String SOUNDTRACK[];
	public static String SUPPORTED_LANGUAGES [];
	public static String [] PURCHASABLE_ITEMS;
	public static String ANDROID_GAMES_ADVERT;
	public static String IOS_GAMES_ADVERT;
	public static final int PROTOCOL_VERSION = 102;
	/**
	 * Returns one fixed colour for the OMEGA game type and another for every other type, so the
	 * result depends on init having already set GS.gameType.
	 */
	public static int getDefaultFontColor() {
		
		if(GS.gameType == GAME.OMEGA) {
			return  0xff709A52;
		}
		
		return 0xffffffff;
	}
	public static String getDefaultFont() {
		return "NotoSans-Regular";
	}
	public static String getDefaultBoldFont() {
		return "NotoSans-Bold";
	}

	
	public static final String PASSWORD = "password";
	public static final String MAP_DIRECTORY = "maps";

	public static String UID = "uid";

	public static final String STORAGE_IS_FULL = "STORAGE_IS_FULL";
	public static final int NOTIFICATION_SHORT_TIME = 0;
	public static final int NOTIFICATION_LONG_TIME = 1;
	public static final String PURCHASE_RECOVERY_SUFFIX = ".purchase_recovery";
	public static final String LOGIN = "login";
	public static final String LEVEL_UPGRADED = "LEVEL_UPGRADED";
	public static final String PLAYER_RECOMMENDATION = "player_recommendation";
	public static final String BUY_ITEM = "buy_item";



	public static void init(FilesManager fm, String directory) {
	
		{
			// The reader starts as null so closeQuietly in the finally block also runs when the
			// asset cannot be opened.
			BufferedReader reader = null;

			try {

				reader = new BufferedReader(new InputStreamReader(fm.openAssetsInputStream("version.txt")));
				// Only the first line is kept, and VERSION becomes null if the file is empty.
				VERSION = reader.readLine();

			} catch (Exception e) {
				L.error(BuildingDescription.class, "Error loading version", e);
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(reader);
			}

		}

		Properties info = new Properties();
		InputStream stream = null;
		try {
			stream = fm.openAssetsInputStream("config.properties");
			info.load(new InputStreamReader(stream, "UTF-8"));

			// valueOf throws for an unknown or missing GAME_TYPE. That exception is not an
			// IOException, so it escapes init.
			GS.gameType = GAME.valueOf(info.getProperty("GAME_TYPE"));
			MIN_VERSION = info.getProperty("min_version");
			CONFIG_URL = info.getProperty("config_url");
			FORUM_URL = info.getProperty("forum_url");
			INSTAGRAM_URL = info.getProperty("instagram_url");
			FACEBOOK_URL = info.getProperty("facebook_url");
			TWITTER_URL = info.getProperty("twitter_url");
			VK_URL = info.getProperty("vk_url");
			GAME_RULES = info.getProperty("game_rules");
			CREDITS_URL = info.getProperty("credits_url");
			SERVER_ADDRESS = info.getProperty("server_address");
			// parseInt throws NumberFormatException when the key is missing or not numeric, and
			// the catch below does not stop it.
			SERVER_PORT = Integer.parseInt(info.getProperty("server_port"));
			PURCHASE_PORT = Integer.parseInt(info.getProperty("purchase_port"));
			GAME_PACKAGE = info.getProperty("game_package");
			ANALYTICS_KEY = info.getProperty("analytics_key");
			ANALYTICS_SKEY = info.getProperty("analytics_skey");
			FALLBACK_FONT = info.getProperty("fallback_font");
			ALL_CHARACTERS = info.getProperty("all_characters");
			LABEL_CHARACTERS = info.getProperty("label_characters", LABEL_CHARACTERS);
			HEROES = info.getProperty("heroes");
			ANDROID_GAMES_ADVERT = info.getProperty("android_games_advert");
			IOS_GAMES_ADVERT = info.getProperty("ios_games_advert", "");
			// Entries are separated by colons, so "en:pl" gives {"en", "pl"}. A missing key makes
			// split fail on null.
			SUPPORTED_LANGUAGES =  info.getProperty("languages").split(":");
			PURCHASABLE_ITEMS =  info.getProperty("purchasable_items").split(";");	
			SOUNDTRACK =  info.getProperty("soundtrack").split(";");
			// The key comes from the directory name, so a directory "Android" reads
			// "android_share_url". An absent key leaves the share URL empty.
			SHARE_URL = info.getProperty(directory.toLowerCase()+"_share_url", "");
			
			// fm.init must run before readSetting and saveSetting, since the settings are read and
			// written through the manager after it is set up.
			fm.init(GAME_PACKAGE);
			String language = fm.readSetting("language", "");
			if(language.equals("")) {
				// no language chosen yet: pick the first supported one matching the system locale
				Locale appLocale = Locale.getDefault();
				String languageCode = appLocale.getLanguage();
				for (String lang : SUPPORTED_LANGUAGES) {
					// Each entry is split again on ";", and only the first part is used as the
					// language code.
					String [] l = lang.split(";");
					// An entry matches either the bare language ("pl") or the full locale string
					// ("pl_PL"). If no entry matches, nothing is saved and the setting stays
					// empty.
					if(languageCode.equals(l[0]) || appLocale.toString().equals(l[0]))
					{
						fm.saveSetting("language", l[0]);
						break;
					}
				}					
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
