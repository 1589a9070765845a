/*
 * Holds one perk definition as PerksLoader builds it: id, parent ids, display tile, category
 * ordinal, level, type and texts, with name and description replaceable afterwards.
 */
package com.pelnonor.logic;

import java.util.ArrayList;

public class Perk {
	private int id;
	private ArrayList<Integer> parentId;
	private int viewId;
	private int category;
	private int level;
	private PerkType type;
	/**
	 * Stays -1 unless the loader found active and cooldown times in the type column; the same
	 * holds for activeTime.
	 */
	private int cooldownTime = -1;
	private int activeTime = -1;
	private String name;
	private String description;
	private boolean implemented = true;

	public Perk(int id, ArrayList<Integer> parentId, int viewId, int category, int level, PerkType type, String name, String description, int cooldownTime, int activeTime, boolean implemented) {
		this.id = id;
		this.parentId = parentId;
		this.viewId = viewId;
		this.category = category;
		this.level = level;
		this.type = type;
		this.name = name;
		this.description = description;
		this.cooldownTime = cooldownTime;
		this.activeTime = activeTime;
		this.implemented = implemented;
	}

	public int getCooldownTime() {
		return cooldownTime;
	}

	public int getActiveTime() {
		return activeTime;
	}

	public PerkType getType() {
		return type;
	}

	/**
	 * Boxed as Integer, the same type as the keys of the loader's map.
	 */
	public Integer getId() {
		return id;
	}

	public int getCategory() {
		return category;
	}

	public int getViewId() {
		return viewId;
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes show up in this perk.
	 */
	public ArrayList<Integer> getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	/**
	 * The setters let a translation file replace the English name and description after loading.
	 */
	public void setName(String name){
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isImplemented() {
		return implemented;
	}

}
