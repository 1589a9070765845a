/*
 * Lists the named texture packs, each with a path-like name and a V2d size. GUI classes such as
 * Missile and ProgressBar pass a constant plus a frame index to TextureInfo to pick a frame. Each
 * constant also carries one mutable privateData slot exposed through Pack.
 */
package com.solsadex.game.gui;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

public enum RpgPack implements Pack{
	
	FRAME("frame",new V2d(384,288)),
	UI_CONTROLLS("ui_controlls",new V2d(64)),
	ITEMS1("items",new V2d(96)),
	BACKPACK("backpack",new V2d(576,976)),
	MAN_CHARACTER_ITEMS("man_character_items",new V2d(288,384)),
	WOMAN_CHARACTER_ITEMS("woman_character_items",new V2d(288,384)),
	ITEM_FRAME("item_frame",new V2d(96)),	
	CHAT_FRAME("chat_frame",new V2d(320,192)),
	BRACKET("bracket",new V2d(48,32)),
	BAR("bar",new V2d(256,16)),
	SIMPLEST_BAR("simplest_bar",new V2d(256,16)),
	SIMPLEST_BACK("simplest_back",new V2d(48,32)),
	NULL("null",new V2d(64)),
	ACTION_BUTTONS("action_buttons",new V2d(64)),
	FACTORS("factors",new V2d(64,32)),
	UI_ICONS("ui_icons",new V2d(32)),
	QUEST_ICONS("quest_icons",new V2d(32)),
	MANA("mana",new V2d(32,4)),
	PAGE_BUTTONS("page_buttons",new V2d(128)),
	SUPER_ITEMS("super_items",new V2d(96)),
	TEXT_BUTTONS("text_buttons",new V2d(128,64)),
	ITEMS_GRID_H("items_grid_h",new V2d(322,196)),
	ITEMS_GRID_V("items_grid_v",new V2d(196,259)),
	BACKGROUND("background",new V2d(512)),
	UNIT_FRAME("unit_frame",new V2d(196,207)),
	ARROWS("arrows",new V2d(16)),
	FRAMES("frames",new V2d(64)),
	/**
	 * Projectile packs sit under the throw/ prefix, where Missile also loads directional textures
	 * by name through TexturePack.
	 */
	ARROW("throw/arrow",new V2d(32)),
	FIRE_ARROW("throw/fire_arrow",new V2d(32)),
	MISSILES("throw/missiles",new V2d(16)),
	KNIFE("throw/knife",new V2d(32)),
	TOWER_RANGE("tower_range",new V2d(512)),
	COW("cow",new V2d(96)),
	CONTEXT_BUTTONS("context_buttons",new V2d(64)),	
	SEPARATOR("separator",new V2d(512,4)),
	VSEPARATOR("vseparator",new V2d(4,512)),
	CLAN_TABS("clan_tabs",new V2d(64)),
	LIST_ICONS("list_icons",new V2d(32)),
	FRAME_B("frame_b",new V2d(384,352)),
	CASH_WIDGET("cash_widget",new V2d(128,64));	
	
	private String name;
	/**
	 * Enum constants are single shared instances, so privateData set by one user is seen by every
	 * other user of that pack.
	 */
	private Object privateData;
	private V2d size;
	
	private RpgPack(String name,V2d size){
		this.name = name;
		this.size = size;
	}
	
	@Override
	public String getName(){
		return name;
	}

	@Override
	public V2d getSize(){
		return size;
	}

	@Override
	public Object getPrivateData(){
		return privateData;
	}

	@Override
	public void setPrivateData(Object object){
		privateData = object;		
	}

	/**
	 * No pack supplies a color matrix; null is returned for every constant.
	 */
	@Override
	public float[] getColorMatrix(){
		return null;
	}	
}
