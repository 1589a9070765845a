/*
 * Reads the tab-separated items list from assets into a map keyed by id. Each row is parsed into
 * type, params or description, outfit, sound and color matrix, and turned into an Item. For any
 * language other than English, a translation list is read next and overwrites names and
 * descriptions by id. The highest id seen is kept for getLastItemId, which is only meaningful
 * after loadItems has run.
 */
package com.pelnonor.logic;

import com.solsadex.game.GAME;
import com.solsadex.game.GS;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ItemLoader {

	private static final String ITEMS_LIST_FILE = "items.list";
	private FilesManager filesManager;
	/**
	 * Largest id read from the base list. It is never reset, so it only grows across calls.
	 */
	private int lastItemId = 0;
	
	public ItemLoader(FilesManager filesManager) {
		this.filesManager = filesManager;
	}
	
	public HashMap<Integer, Item> loadItems(String lang) {
		HashMap<Integer, Item> items = new HashMap<>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream(ITEMS_LIST_FILE)));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Row fields are id, texture position, type name, display name, then either params
				// or a description, and then an optional description.
				String[] s = line.split("\t");
				if (s.length < 4) continue;
				int id = Integer.parseInt(s[0]);
				if (id > lastItemId) {
					lastItemId = id;
				}

				HashMap<ItemParam, Integer> params = new HashMap<>();
				String description = "";
				// An unknown type name falls back to EMPTY, so the row is still loaded.
				ItemType type = ItemType.EMPTY;
				try {
					type = ItemType.valueOf(s[2]);
				} catch (Exception e) {}
				String outfit = null;
				String sound = null;
				float[] colorMatrix = null;
				if (s.length > 4) {
					// Field 4 counts as params only when it has a colon with no space beside it,
					// so text such as "Note: hot" stays a description.
					if (s[4].contains(":") && !s[4].contains(": ") && !s[4].contains(" :")) {
						// Params are space-separated NAME:value tokens.
						String[] pp = s[4].split(" ");
						for (int i=0; i<pp.length; i++) {
							try {
								String[] p = pp[i].split(":");
								ItemParam ip = ItemParam.valueOf(p[0]);
								int value = 0;
								if (ip == ItemParam.SUBTYPE) {
									// Enum-valued params are stored as numbers: SUBTYPE as the
									// WeaponType ordinal and WORK_TYPE as the WorkType id.
									value = WeaponType.valueOf(p[1]).ordinal();
								} else if (ip == ItemParam.WORK_TYPE) {
									value = WorkType.valueOf(p[1]).getId();
								} else if (ip == ItemParam.OUTFIT) {
									outfit = p[1];
									if (p.length > 2) {
										outfit += ":" + p[2];
									}
								} else if (ip == ItemParam.SOUND) {
									sound = p[1];
								} else if (ip == ItemParam.MATRIX) {
									String[] ss = p[1].split(",");
									colorMatrix = new float[ss.length];
									for (int j=0; j<ss.length; j++) {
										colorMatrix[j] = Float.parseFloat(ss[j]);
									}
								} else {
									// A token without a value adds nothing.
									if (p.length == 1) {
										continue;
									}
									value = Integer.valueOf(p[1]);
								}
								// In RPG games a wand weapon's DAMAGE is dropped. This only works
								// when SUBTYPE comes before DAMAGE in the row.
								if (GS.gameType == GAME.RPG && type == ItemType.WEAPON 
										&& params.containsKey(ItemParam.SUBTYPE) 
										&& ip == ItemParam.DAMAGE && params.get(ItemParam.SUBTYPE)==WeaponType.WAND.ordinal()) {
									continue;
								}
								params.put(ip, value);
							} catch (Exception e) {
								L.d(this, line);
								e.printStackTrace();
							}
						}
					} else {
						description = s[4].replace("\\n", "\n");
					}
				}
				
				// Field 5 replaces any description from field 4, except for the hammer in games
				// other than MMO.
				if (s.length > 5 && (GS.gameType == GAME.MMO || id != SpecialItems.HAMMER.id)) {
					description = s[5].replace("\\n", "\n");
				}
				
				// A texture position that is not a number throws here. The outer catch then stops
				// loading and returns only the rows read so far.
				Item item = new Item(id, Integer.valueOf(s[1]), type, 
						s[3], 
						params, 
						description,
						outfit,
						sound);
				items.put(id, item);
				if (colorMatrix != null) {
					item.setColorMatrix(colorMatrix);
				}
			}
			// Non-English languages overlay names and descriptions from a UTF-8 translation list,
			// matched by id. Ids that are not in the base list, and lines without a
			// name, are ignored.
			if (lang != null && !lang.equals("en") && !lang.equals("")) {
				String newFileName = "translations/items_" + lang + ".list";
				L.d(this, "load lang items=" + newFileName);
				// The base reader is closed before the same variable opens the translation file,
				// so the finally block closes only the second reader.
				IOUtil.closeQuietly(br);
				br = new BufferedReader(new InputStreamReader(filesManager.openAssetsInputStream(newFileName), "UTF-8"));
				while ((line = br.readLine()) != null) {
					String[] s = line.split("\t");
					if (s.length < 2) {
						continue;
					}
					int id = Integer.parseInt(s[0]);
					Item it = items.get(id);
					if (it == null) {
						continue;
					}
					String name = s[1];
					if (s.length > 2) {
						it.setDescription(s[2]);
					}
					it.setName(name);
				}
			}
		} catch (Exception e) {
			L.error(this, "Error loading items", e);
			e.printStackTrace();
		} finally {
			IOUtil.closeQuietly(br);
		}
		
		return items;
	}

	public int getLastItemId() {
		return lastItemId;
	}
}
