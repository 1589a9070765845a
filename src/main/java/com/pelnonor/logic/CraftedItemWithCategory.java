/*
 * Crafted result that also carries category names, and converts to a CraftedItem for code that
 * needs no categories.
 */
package com.pelnonor.logic;

import java.util.ArrayList;
import java.util.HashMap;

public class CraftedItemWithCategory {
	
	public int id;
	public int chance;
	public HashMap<Integer, Integer> elements = new HashMap<>();
	public ArrayList<String> categories = new ArrayList<>();

	public CraftedItemWithCategory() {
		
	}
	
	/**
	 * The copy shares the same elements map and categories list as the source, so changes through
	 * either object show in both.
	 */
	public CraftedItemWithCategory(CraftedItemWithCategory i) {
		this.id = i.id;
		this.chance = i.chance;
		this.elements = i.elements;
		this.categories = i.categories;
	}
	
	/**
	 * Categories are dropped, and the returned item shares this object's elements map.
	 */
	public CraftedItem toCraftedItem() {
		return new CraftedItem(id, chance, elements);
	}

}
