/*
 * Holds the client's static configuration: preference keys with their default values, the item
 * parameters to display, and the current server address and ports. init must run first at startup.
 * It reads the version from version.txt and settings.json from assets, registers each displayed
 * parameter, sets the game type, prepares the FilesManager, increments a run counter, resolves the
 * server and picks a language. updateCurrentServer reads the settings that init loaded.
 * getSerialization builds a Kryo serializer from a list of classes.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.GAME;
import com.fenrivo.mmo.common.GS;
import com.fenrivo.mmo.common.items.CommonItemParam;
import com.fenrivo.mmo.common.items.DynamicItemParam;
import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.util.FilesManager;
import com.fenrivo.mmo.common.util.IOUtil;
import com.fenrivo.mmo.common.util.L;
import com.esotericsoftware.kryonet.KryoSerialization;
import com.esotericsoftware.kryonet.Serialization;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ClientGS {
	public static final String STORAGE_IS_FULL = "STORAGE_IS_FULL";
	public static final String BACKPACK_IS_FULL = "BACKPACK_IS_FULL";
	public static final String NOT_ENOUGH_MONEY = "NOT_ENOUGH_MONEY";
	// common game constants
	public static final boolean LIGHTS = true;
	public static final int PROTOCOL_VERSION = 150;
	/**
	 * These three fields stay unset until updateCurrentServer parses the chosen server entry.
	 */
	public static String SERVER_ADDRESS;
	public static int SERVER_PORT;
	public static int PURCHASE_PORT;
	public static final String MAP_DIRECTORY = "maps";
	public static final String MAP_SUFFIX = ".tileset";
	/**
	 * Shared with itemParams and empty at class load; init fills it from the displayed params in
	 * the settings.
	 */
	private static final DynamicItemParam dynamicItemParam = new DynamicItemParam();
	/**
	 * The static block fixes the order: the four common params come first and the dynamic param
	 * comes last.
	 */
	public static final ArrayList<ItemParam> itemParams = new ArrayList<ItemParam>();
	public static boolean MAP_SCREENSHOT;

	/**
	 * Filled by init from settings.json; every later step of init, and updateCurrentServer, read
	 * from it.
	 */
	public static ClientSettings settings;

	public static String VERSION;
	public static boolean SCREENSHOTS;
	public static final boolean EDIT_UI = false;
	static {
		itemParams.add(CommonItemParam.DISPLAY_VALUE);
		itemParams.add(CommonItemParam.LEVEL);
		itemParams.add(CommonItemParam.BONUS);
		itemParams.add(CommonItemParam.DAMAGE_TYPE);
		itemParams.add(dynamicItemParam);
	}

	public enum Market {
		OFFICIAL, HUAWEI, AMAZON
	}

	public static Market MARKET = Market.OFFICIAL;

	// local settings
	public static final String LOGIN = "login";
	public static final String PASSWORD = "password";
	public static final String MESSAGING_TOKEN = "messaging_token";
	public static final String SETTINGS_FILE = "settings.json";
	public static final String ZOOM_TIP_DISPLAYED = "ZOOM_TIP_DISPLAYED";
	public static final String ZOOM_TIP_TEXT = "ZOOM_TIP_TEXT";
	public static final String DEFAULT_EFFECTS = "1.0";
	public static final String DEFAULT_AUTO_TRANSLATIONS = "true";
	public static final String DEFAULT_MIRROR_UI = "false";
	public static final String DEFAULT_SHOW_HP_OVER_HERO = "false";
	public static final String DEFAULT_SMALL_CHAT_FONT = "false";
	public static final String DEFAULT_SHOW_FPS = "false";
	public static final String DEFAULT_TAP_TO_MOVE = "true";
	public static final String DEFAULT_ZOOM_BUTTONS = "true";
	public static final String PREFERENCE_LANGUAGE = "language";
	// togglable settings
	public static final String PREFERENCE_AUTO_TRANSLATIONS = "auto_translations";
	public static final String PREFERENCE_EFFECTS = "effects";

	public static final String PREFERENCE_SERVER = "server";
	public static final String PREFERENCE_ICON_SIZE = "icon_size";
	public static final String PREFERENCE_MIRROR_UI = "mirror_ui";
	public static final String PREFERENCE_SHOW_HP_OVER_HERO = "show_hp_over_hero";
	public static final String PREFERENCE_SMALL_CHAT_FONT = "small_chat_font";
	public static final String PREFERENCE_TAP_TO_MOVE = "tap_to_move";
	public static final String PREFERENCE_ZOOM_BUTTONS = "zoom_buttons";
	public static final String PREFERENCE_SHOW_FPS = "show_fps";
	public static final String LOW_FPS = "low_fps";
	public static final String UID = "uid";
	public static final String RUN_COUNTER = "run_counter";
	public static final String EDITOR_VIEWPORT_SIZE = "editor_viewport_size";
	public static final String PLAYER_RECOMMENDATION = "player_recommendation";

	public static final int NOTIFICATION_SHORT_TIME = 0;
	public static final int NOTIFICATION_LONG_TIME = 1;

	public static void init(FilesManager fm) {
		// Declared outside the inner try so that the finally block can close it even when opening
		// or reading fails.
		BufferedReader reader = null;
		try {
			try {
				reader = new BufferedReader(new InputStreamReader(fm.openAssetsInputStream("version.txt")));
				// Only the first line of version.txt becomes the version string.
				VERSION = reader.readLine();
			} catch (Exception e) {
				L.error("Error loading version", e);
			}
		} finally {
			IOUtil.closeQuietly(reader);
		}

		ObjectMapper mapper = new ObjectMapper();
		// Properties in the file that ClientSettings lacks are skipped instead of failing the
		// whole load.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			settings = mapper.readValue(
					new InputStreamReader(fm.openAssetsInputStream(SETTINGS_FILE), "UTF-8"),
					ClientSettings.class);
		} catch (Exception e) {
			L.error("Error loading settings", e);
		}

		// Each configured name is added with its type to the dynamic param, so items can show
		// these extra values after the four common params.
		for (String paramName : settings.DISPLAYED_PARAMS.keySet()) {
			DisplayedParam param = settings.DISPLAYED_PARAMS.get(paramName);
			dynamicItemParam.add(paramName, param.type);
		}

		// GAME_TYPE must exactly match a GAME constant name, or valueOf throws.
		GS.gameType = GAME.valueOf(settings.GAME_TYPE);
		// The FilesManager is given the game package before the setting reads and writes below.
		fm.init(settings.GAME_PACKAGE);
		// The stored counter defaults to "0", so the first run saves 1, the next saves 2, and so
		// on.
		int count = Integer.parseInt(fm.readSetting(ClientGS.RUN_COUNTER, "0"));
		fm.saveSetting(ClientGS.RUN_COUNTER, String.valueOf(count + 1));

		updateCurrentServer(fm);

		String preference = fm.readSetting(ClientGS.PREFERENCE_LANGUAGE, "");
		ArrayList<String> languages = new ArrayList<String>();
		for (String x : settings.SUPPORTED_LANGUAGES) {
			// Only the text before the first ";" is the language code, e.g. an entry "en;English"
			// gives "en".
			languages.add(x.split(";")[0]);
		}
		// A stored preference is kept only when it is non-empty and still supported; otherwise the
		// device locale is tried.
		if (preference.isEmpty() || !languages.contains(preference)) {
			Locale locale = Locale.getDefault();
			String defaulLanguage = locale.getLanguage();
			// when a match found exactly
			for (String x : languages) {
				// Either the bare language (e.g. "de") or the full locale string (e.g. "pt_BR")
				// can match; the first match is saved, and if none matches, nothing is saved.
				if (defaulLanguage.equals(x) || locale.toString().equals(x)) {
					fm.saveSetting(PREFERENCE_LANGUAGE, x);
					break;
				}
			}
		}
	}

	/**
	 * Server entries have the form "host:port:purchasePort". DEFAULT_SERVER is used when no server
	 * was chosen, or when the chosen one is no longer listed. Call again after the choice changes
	 * to refresh the static fields.
	 */
	public static void updateCurrentServer(FilesManager fm) {
		String defaultServer = settings.DEFAULT_SERVER;
		String currentServer = fm.readSetting(PREFERENCE_SERVER, defaultServer);
		String serverString = settings.SERVERS.get(currentServer);
		if (serverString == null)
			serverString = settings.SERVERS.get(defaultServer);
		// For example, "host:7000:7001" gives address "host", port 7000 and purchase port 7001; an
		// entry with fewer than three parts makes the indexing below throw.
		String[] a = serverString.split(":");
		SERVER_ADDRESS = a[0];
		SERVER_PORT = Integer.parseInt(a[1]);
		PURCHASE_PORT = Integer.parseInt(a[2]);
	}

	/**
	 * Kryo assigns registration IDs in call order, so both ends of a connection must register the
	 * same classes in the same order.
	 */
	public static Serialization getSerialization(Class[] classes) {
		KryoSerialization serialization = new KryoSerialization();
		for (Class clazz : classes) {
			serialization.getKryo().register(clazz);
		}
		return serialization;
	}
}
