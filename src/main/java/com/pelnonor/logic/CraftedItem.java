/*
 * Plain holder for a craftable result: an id, a chance value and a map of element counts, with a
 * copy constructor that gives the copy its own map.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public class CraftedItem {
	
	public int id;
	public int chance;
	public HashMap<Integer, Integer> elements = new HashMap<>();

	/**
	 * The given map is stored as is, so the caller and this object share it.
	 */
	public CraftedItem(int id, int chance, HashMap<Integer, Integer> elements) {
		super();
		this.id = id;
		this.chance = chance;
		this.elements = elements;
	}

	public CraftedItem() {
		super();
	}
	
	/**
	 * The copy gets a new map with the same entries, so changing its elements leaves the source
	 * unchanged.
	 */
	public CraftedItem(CraftedItem i) {
		super();
		this.id = i.id;
		this.chance = i.chance;
		this.elements = new HashMap<>(i.elements);
	}
	
}
