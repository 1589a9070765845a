/*
 * Game item built from one row of the item list, with its type, texture, text, numeric params,
 * outfit, sound and an optional color matrix. The constructor derives a core id and two small
 * values from the id itself, so one base item can stand behind many encoded ids. Identity,
 * ordering and hashing all go by id alone.
 */
package com.pelnonor.logic;

import com.solsadex.game.GAME;
import com.solsadex.game.GS;

import java.util.HashMap;

public class Item implements Comparable<Item> {
	
	/**
	 * Sentinel id meaning "no such item". It is -1 in OMEGA games and 226 otherwise; exists() and
	 * lookups of unknown ids rely on it.
	 */
	public static final int UNKNOWN_ITEM_ID = GS.gameType == GAME.OMEGA ? -1 : 226;
	private int id;
	private int coreId;
	private int val1;
	private int val2;
	private int texturePosition;
	private ItemType type;
	private String name;
	private String description;
	private HashMap <ItemParam, Integer> params = new HashMap<>();
	private String outfit;
	private String sound;

	
	public Item(int id, int texturePosition, ItemType type, String name, HashMap<ItemParam, Integer> params,	String description, String outfit, String sound) {
		super();
		this.id = id;
		this.texturePosition = texturePosition;
		this.type = type;
		this.name = name;
		this.params = params;
		this.description = description;
		this.outfit = outfit;
		this.sound = sound;
		// Encoded ids split into six digits, two digits and two digits, so the id's decimal form
		// needs at least ten digits. For example 2000052000 gives "200005", val1 20 and val2 0;
		// with the 200000 offset the core id is 5. Smaller ids are their own core id.
		if (id >= LogicGS.ENTITY_ITEMS_START) {
			String intId = String.valueOf(id);
			String corePart = intId.substring(0, 6);
			val1 = Integer.parseInt(intId.substring(6, 8));
			val2 = Integer.parseInt(intId.substring(8, 10));
			if (id < LogicGS.ENTITY_ITEMS_END) {
				coreId = Integer.parseInt(corePart) - 100000;
			} else {
				coreId = Integer.parseInt(corePart) - 200000;
			}
		} else {
			coreId = id;
		}
	}

	/**
	 * The copy shares the params map. Its core id and values are recomputed from the id by the
	 * constructor.
	 */
	public Item clone() {
		return new Item(id, texturePosition, type, name, params, description, outfit, sound);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCoreId() {
		return coreId;
	}

	public int getValue1() {
		return val1;
	}

	public int getValue2() {
		return val2;
	}

	public String getName() {
		return name;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Ids from 2000000000 up are stack ids, which keep the count in val1. Every other item counts
	 * as one.
	 */
	public int getCount() {
		if (id >= 2000000000) {
			return getValue1();
		} else 
			return 1;
	}


	public ItemType getType() {
		return type;
	}
	
	/**
	 * Unboxes the stored value, so a missing param throws. Call hasParam first when the param may
	 * be absent.
	 */
	public int getParam(ItemParam param) {
		return params.get(param);
	}
	
	public boolean hasParam(ItemParam param) {
		return params.containsKey(param);
	}
	
	public void useIt() {		
	}


	@Override
	public int compareTo(Item i) {
		// Sorts by ascending id.
		return getId() - i.getId();
	}

	public int getTexturePosition() {
		return texturePosition;
	}

	public boolean exists() {
		return id != UNKNOWN_ITEM_ID;
	}

	/**
	 * Equality and hashCode both use the id only, which keeps them consistent for hash maps and
	 * sets.
	 */
	@Override
	public boolean equals(Object i) {
		return i instanceof Item && ((Item)i).getId() == this.getId();
	}

	@Override
	public int hashCode() {
		return getId();
	}

	public String getOutfit() {
		return outfit;
	}

	public String getSound() {
		return sound;
	}

	public HashMap<ItemParam, Integer> getParams() {
		return params;
	}

	/**
	 * Set by the loader after construction when the row has a MATRIX param, and null otherwise.
	 */
	private float[] colorMatrix = null;

	public float[] getColorMatrix() {
		return colorMatrix;
	}

	public void setColorMatrix(float colorMatrix[]) {
		this.colorMatrix = colorMatrix;
	}
	
}
