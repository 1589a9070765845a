/*
 * Texture pack constants, each pairing an asset name with a size in pixels and meeting the Pack
 * interface through plain getters.
 */
package com.solsadex.game.alpha;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

public enum AlphaPack implements Pack
{
	/**
	 * Several packs share a size, such as the character and big frame sheets at 503x247 and
	 * 317x416. Each _H skill sheet swaps the width and height of its plain form, so 292x340
	 * becomes 340x292.
	 */
	MAP_BORDER("map_border", V2d.V128),
	SLOTS("slots", V2d.V128),
	FILL("fill", new V2d(128,64)),	
	TOP("top", new V2d(256, 32)),
	BACKPACK_GRID("backpack_grid", new V2d(322, 259)),
	BACKGROUND("background", new V2d(512)),
	FRAME("frame", new V2d(159,108)),
	TAB_BUTTONS("tab_buttons", new V2d(42, 29)),
	TAB_ICONS("tab_icons", V2d.V16),
	BLACK("black", V2d.V32),
	CHARACTER_H("character_h", new V2d(503, 247)), 
	BIG_FRAME_H("big_frame_h", new V2d(503, 247)),
	CHARACTER_V("character_v", new V2d(317, 416)),
	BIG_FRAME_V("big_frame_v", new V2d(317, 416)),
	BUTTONS("buttons", V2d.V32),
	ITEMS_BACKGROUND("items_background", V2d.V64),
	RANKS("ranks", V2d.V32),
	CRAFT_CATEGORIES("craft_categories", V2d.V16),
	PERK_CATEGORIES("perk_categories", new V2d(32, 16)),
	SKILLS_STRENGTH("skills_strength", new V2d(292, 340)),
	SKILLS_STRENGTH_H("skills_strength_h", new V2d(340, 292)),
	SKILLS_AGILITY("skills_agility", new V2d(292, 340)),
	SKILLS_AGILITY_H("skills_agility_h", new V2d(340, 292)),
	SKILLS_ENDURANCE("skills_endurance", new V2d(292, 340)),
	SKILLS_ENDURANCE_H("skills_endurance_h", new V2d(340, 292)),
	SKILLS_PERCEPTION("skills_perception", new V2d(292, 340)),
	SKILLS_PERCEPTION_H("skills_perception_h", new V2d(340, 292)),
	SKILLS_INTELLIGENCE("skills_intelligence", new V2d(292, 340)),
	SKILLS_INTELLIGENCE_H("skills_intelligence_h", new V2d(340, 292)),
	COOLDOWN("cooldown", V2d.V32),
	WORLDMAP("worldmap", new V2d(896, 896)), 
	WORLDMAP_GRID("worldmap_grid", new V2d(896, 896)),
	SMALL_BUTTONS("small_buttons", V2d.V32),
	PAGE_LABEL_FRAME("page_label_frame", new V2d(64, 32));
	
	private String name;
	/**
	 * Starts as null and changes only through setPrivateData. Each enum constant exists once, so a
	 * value stored here is seen by every user of that constant.
	 */
	private Object privateData;
	private V2d size;
	
	private AlphaPack(String name, V2d size) {
		this.name = name;
		this.size = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public V2d getSize() {
		return size;
	}

	@Override
	public Object getPrivateData() {
		return privateData;
	}

	@Override
	public void setPrivateData(Object data) {
		privateData = data;
	}

	/**
	 * No colour matrix is supplied for any pack; null is returned for all of them.
	 */
	@Override
	public float[] getColorMatrix() {
		return null;
	}

}
