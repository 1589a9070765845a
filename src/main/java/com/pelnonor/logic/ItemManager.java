/*
 * Central lookup for items. It loads them once through ItemLoader and indexes them by id,
 * lowercase name and type. It hands out items by name or id, decoding entity and stack ids into
 * items built on the fly. It also picks random items, upgrades drops to rare variants, and encodes
 * and counts stacked ids.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;
import com.solsadex.game.util.RandomGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemManager {
	private ItemLoader itemLoader;
	private HashMap<Integer, Item> items;
	/**
	 * Keys are lowercase names after translation. When two items share a name, whichever the map
	 * iteration reaches last wins.
	 */
	private HashMap<String, Item> itemsByName = new HashMap<>();
	private HashMap<ItemType, ArrayList<Item>> itemsByType = new HashMap<>();
	
	public ItemManager(FilesManager filesManager) {
		init(filesManager, null);
	}
	
	public ItemManager(FilesManager filesManager, String lang) {
		init(filesManager, lang);
	}
	
	private void init(FilesManager filesManager, String lang) {
		itemLoader = new ItemLoader(filesManager);
		items = itemLoader.loadItems(lang);
		for (Item i : items.values()) {
			itemsByName.put(i.getName().toLowerCase(), i);
			ArrayList<Item> typeItems = itemsByType.get(i.getType());
			if (typeItems == null) {
				typeItems = new ArrayList<Item>();
				itemsByType.put(i.getType(), typeItems);
			}
			typeItems.add(i);
		}

	}

	/**
	 * A leading digit means the text is an id. Otherwise '+' stands for a space, so "iron+sword"
	 * finds "iron sword". An empty name throws.
	 */
	public Item createItemByName(String name) {
		if (Character.isDigit(name.charAt(0))) {
			return createItemById(Integer.valueOf(name));
		} else { 
			return itemsByName.get(name.toLowerCase().replace('+', ' '));
		}
	}

	public Item createItemById(int id) {
		if (items.containsKey(id)) {
			Item i = items.get(id);
			// Stackable ammo is turned into a stack id holding AMMO_COUNT, which is then resolved
			// through the id ranges below.
			if (i.getType() == ItemType.AMMO && i.hasParam(ItemParam.STACKABLE)){
				return createItemById(createStackableItemId(i.getCoreId(), i.getParam(ItemParam.AMMO_COUNT), 0));
			} else {
				return items.get(id);
			}
		}
		// Ids in the entity range become a new BEAST placeholder. Higher ids copy the base item
		// found at their first six digits minus 200000, so 2000052000 copies item 5. Lower unknown
		// ids return the unknown item.
		if (id >= LogicGS.ENTITY_ITEMS_START) {
			if (id < LogicGS.ENTITY_ITEMS_END) {
				return new Item(id, -1, ItemType.BEAST, "entity", new HashMap<ItemParam, Integer>(), "", "", "");
			} else {
				String intId = String.valueOf(id);
				intId = intId.substring(0, 6);
				int realId = Integer.parseInt(intId);
				realId -= 200000;
				Item i = items.get(realId);

				return new Item(id, i.getTexturePosition(), i.getType(), i.getName(), i.getParams(), i.getDescription(), i.getOutfit(), i.getSound());
			}
		} else {
			return items.get(Item.UNKNOWN_ITEM_ID);
		}
	}
	
	public Item getRandomItem() {
	    // Copies all values into a new list on each call.
	    int ind = RandomGenerator.nextInt(items.size()); 
	    return new ArrayList<>(items.values()).get(ind);
	}

	/**
	 * Tries up to 100000 random picks for an item without NON_FISHABLE and returns null if none is
	 * found. It throws for a type that has no items.
	 */
	public Item getRandomItem(ItemType it) {
		ArrayList<Item> list = itemsByType.get(it);
	    for (int i=0; i<100000; i++) {
	    	Item itm = list.get(RandomGenerator.nextInt(list.size())); 
	    	if (!itm.hasParam(ItemParam.NON_FISHABLE)) {
	    		return itm;
	    	}
	    }
	    return null;
	}

	public ArrayList<Item> getItems(ItemType type) {
		return itemsByType.get(type);
	}

	/**
	 * Ammo always becomes a stack here, even without STACKABLE. Otherwise there is a 1 in 100
	 * chance of the id+10000 variant, then a 1 in 1000 chance of the id+20000 variant, tried in
	 * that order.
	 */
	public Item getSuperItem(int originalId) {
		if (items.containsKey(originalId)) {
			Item i = items.get(originalId);
			if (i.getType() == ItemType.AMMO){
				return createItemById(createStackableItemId(i.getCoreId(), i.getParam(ItemParam.AMMO_COUNT), 0));
			}
		}
		if (items.containsKey(originalId + 10000) && RandomGenerator.nextInt(100) == 1) {
			L.d(this, "super +1 item created " + originalId);
			return items.get(originalId + 10000);
		}
		if (items.containsKey(originalId + 20000) && RandomGenerator.nextInt(1000) == 1) {
			L.d(this, "super +2 item created " + originalId);
			return items.get(originalId + 20000);
		}
		
		return items.get(originalId);
	}
	
	public int getLastItemId() {
		return itemLoader.getLastItemId();
	}
	
	/**
	 * Adds up counts over the given ids whose core id matches, so a stack id counts as its val1.
	 */
	public int countItems(int itemId, ArrayList<Integer> items) {
		int count = 0;
		for (int i=0; i<items.size(); i++) {
			Item item = createItemById(items.get(i));
			if (itemId == item.getCoreId()) {
				count += item.getCount();
			}
		}
		return count;
	}

	/**
	 * Example: item 5 with values 3 and 7 gives 50307 + ENTITY_ITEMS_START, which Item later
	 * splits back into its parts.
	 */
	public int createEntityItemId(int itemId, int val1, int val2) {
		return itemId * 10000 + LogicGS.ENTITY_ITEMS_START + val1 * 100 + val2;
	}

	/**
	 * To stay within int range, the core id must be at most 14747, since
	 * 14747*10000+2000000000+9999 is 2147479999, just under Integer.MAX_VALUE, with values up to
	 * 99 each.
	 */
	public int createStackableItemId(int itemId, int val1, int val2) {
		// Example: core id 5 with a count of 20 gives 2000052000.
		return itemId * 10000 + 2000000000 + val1 * 100 + val2;
	}
}
