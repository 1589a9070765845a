/*
 * Holds frame indices into the texture packs, passed as the second TextureInfo argument, as with
 * UI_CONTROLLS and SHADOW or CLOSE.
 */
package com.solsadex.game.gui;

public interface RpgCategory{
	/**
	 * Values are indices within one pack, so constants from different groups repeat; for example,
	 * ARM_ICON and QUESTION are both 0.
	 */
	public static final int ARM_ICON = 0;
	public static final int STR_ICON = 1;
	public static final int DEX_ICON = 2;
	public static final int MAN_ICON = 3;
	
	public static final int QUESTION = 0;
	public static final int EXCLAMATION = 1;
	public static final int TARGET = 20;
	
	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int NEXT = 2;
	public static final int ARROW_LEFT = 3;
	public static final int NEXT_PAGE = 4;
	public static final int PREVIOUS_PAGE = 5;
	public static final int CLOSE = 11;
	public static final int CLEAR = 14;
	public static final int SPELL_READY = 1;
	public static final int UPGRADE_AVAILABLE = 0;
	/*
	 * Items action textures
	 */
	public static final int BUY_ITEM = 0;
	public static final int SELL_ITEM = 1;
	public static final int CRAFT_ITEM = 2;
	public static final int DROP_ITEM = 3;
	public static final int EQUIP_ITEM = 4;
	public static final int UNEQUIP_ITEM = 5;
	public static final int STORE_ITEM = 6;
	public static final int TAKE_ITEM = 7;
	public static final int CLEAR_DROPS = 8;
	public static final int STORAGE = 13;
	/**
	 * ZOOM_IN shares 8 with CLEAR_DROPS; which frame is meant depends on the pack it is used with.
	 */
	public static final int ZOOM_IN = 8;
	public static final int ZOOM_OUT = 9;
	
	/**
	 * Shadow variants that share the UI_CONTROLLS frame numbering.
	 */
	public static final int COOLDOWN_SHADOW = 5;
	public static final int BACKPACK = 12;
	public static final int LIGHT_SHADOW = 6;
	public static final int DARK_SHADOW = 11;
	public static final int SHADOW = 7;
	public static final int MEDIUM_SHADOW = 15;
	
}
