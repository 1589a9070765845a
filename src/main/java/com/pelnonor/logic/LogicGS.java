package com.pelnonor.logic;

import com.solsadex.game.GS;
import com.solsadex.game.util.V2d;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LogicGS {
	public static final int ENTITY_ITEMS_START = 1000000000;
	public static final int ENTITY_ITEMS_END = 2000000000;
	public static final int MISSILE_SPEED = GS.isAlphaOrOmega() ? 36 : 26;
	public static final String CHESTS_LIST_FILE = "chests.list";
	public static final String DROP_LIST_FILE = "drop.list";
	public static final String LOCATIONS_LIST_FILE = "locations.list";
	public static final String ITEMS_LIST_FILE = "items.list";
	public static final String CRAFT_LIST_FILE = "craft.list";
	public static final String TERRAIN_LIST_FILE = "terrain.list";
	public static final String OVERGROUNDS_LIST_FILE = "overgrounds.list";
	public static final String PORTALS_LIST_FILE = "portals.list";
	public static final String SIGNS_LIST_FILE = "signs.list";
	public static final String BUILDING_LIST_FILE = "buildings.list";
	public static final String SCAVENGE_LIST_FILE = "scavenge.list";
	public static final String SPAWN_DIRECTORY = "spawns";
	public static String TRANSLATIONS_DIR = "translations/";
	public static String QUESTS_DIR = "quests/";
	public static final long TUTORIAL_DELAY = 8000;
	public static final long DROP_ITEM_TIME = 1000 * 60;
	public static final int BIG_TILE_SIZE = 16;
	public static final int BACKPACK_CAPACITY = 20;

	public static List<Locale> SUPPORTED_LANGUAGES = Arrays.asList(new Locale[] { new Locale("en"),
			new Locale("ru"), new Locale("pl"), new Locale("hu"), new Locale("de"), new Locale("es"), new Locale("pt"), new Locale("sr"),
			new Locale("fr"), new Locale("uk"), new Locale("fi"), new Locale("ja"), new Locale("it"), new Locale("tr"), new Locale("zh", "CN"), 
			new Locale("zh", "TW"), new Locale("nl"), new Locale("ko")}
	);

	public static final Locale DEFAULT_LANG = SUPPORTED_LANGUAGES.get(0);

	public static Locale getLocale (String locStr){
		String[] loc = locStr.split("_");

		for(int i = 0; i < SUPPORTED_LANGUAGES.size(); i++) {
			if(loc.length == 2) {
				if(SUPPORTED_LANGUAGES.get(i).getLanguage().equals(loc[0]) && (SUPPORTED_LANGUAGES.get(i).getCountry().equals(loc[1]) || SUPPORTED_LANGUAGES.get(i).getCountry().isEmpty())) {
					return SUPPORTED_LANGUAGES.get(i);
				}
			} else {
				if(SUPPORTED_LANGUAGES.get(i).getLanguage().equals(locStr)) {
					return SUPPORTED_LANGUAGES.get(i);
				}
			}
		}
		return DEFAULT_LANG;
	}
	
	static float[][] profi = {{1,1.25f,1,0.5f,0.75f,1.5f},{0.75f,1,0.5f,1.25f,1.5f,1},{1.5f,1.25f,0.5f,1,1,0.75f},{0.5f,1,1.5f,0.75f,1,1.25f},{1,0.75f,1.25f,1.5f,1,0.5f}};
	
	public static float getProficiency(WeaponType weaponType, int tool) {
		if(GS.isAlphaOrOmega()) {
			return 1;
		}
		return profi[weaponType.ordinal()][tool];
	}
	
	public static int getToolFrequency(Item tool, int level, WeaponType weaponType) {
		if(GS.isAlphaOrOmega()) {
			return tool.getParam(ItemParam.TOOL_DELAY) * 1000;
		}

		int toolSpeed = level + tool.getParam(ItemParam.SPEED);

		int delay = 1000 * 60;
		int spdLevel = 1;

		for(;spdLevel <= toolSpeed; spdLevel++) {
			delay -= 1000 * (10 - (spdLevel < 9 ? spdLevel : 9));
		}

		int res = (int) (delay * 1f / getProficiency(weaponType, tool.getParam(ItemParam.WORK_TYPE)));
		
		return res < 1000 ? 1000 : res;
	}

	public static boolean wideCharacters (String text)
	{
		int i = 0;
		int len = text.length();
		while (i < len)
		{
			final int cp = Character.codePointAt(text, i);
			final Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
			if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) ||
					Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block) ||
					Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B.equals(block) ||
					Character.UnicodeBlock.CJK_COMPATIBILITY.equals(block) ||
					Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS.equals(block) ||
					Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) ||
					Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT.equals(block) ||
					Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT.equals(block) ||
					Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION.equals(block) ||
					Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS.equals(block) ||
					Character.UnicodeBlock.KANGXI_RADICALS.equals(block) ||
					Character.UnicodeBlock.IDEOGRAPHIC_DESCRIPTION_CHARACTERS.equals(block) ||
					Character.UnicodeBlock.HIRAGANA.equals(block) ||
					Character.UnicodeBlock.KATAKANA.equals(block) ||
					Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS.equals(block) ||
					Character.UnicodeBlock.HANGUL_JAMO.equals(block) ||
					Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(block) ||
					Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block))
			{
				//there is at least one character from CJK block...
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	public static String getLanguageFile(Locale locale){
		if(locale.getLanguage().equals("zh")) {
			if (locale.getCountry().equals("CN")) return "zh_CN";
			else return "zh_TW";
		}
		return locale.getLanguage();
	}

	public static boolean isUndergroundMap(String mapName) {
		return Integer.valueOf(mapName.split("\\.")[0]) >= 100;
	}

	public static V2d mapNameToV2d(String map) {
		String[] pos = map.split("\\.");
		int x = Integer.valueOf(pos[0]);
		int y = Integer.valueOf(pos[1]);
		
		return new V2d(x, y);
	}

	public static ArrayList<String> getPacketArray(ArrayList<String> packet) {
		ArrayList<String> packetNew = new ArrayList<String>();
		
		for(int i = 0; packet != null && i < packet.size(); i++) {
			packetNew.add(packet.get(i).replace("\u0003", ""));
		}
		
		return packetNew;
	}

	public static List<String> getStorages() {
		if (GS.isFT()) {
			return Arrays.asList("-1.1.42.89", "158.158.13.7");
		} else if (GS.isOmega()) {
			return Arrays.asList("6.3.88.48", "4.2.22.145", "3.0.110.104", "1100.1100.48.149", "4.10.67.88");
		}
		
		return new ArrayList<String>();
	}
}
