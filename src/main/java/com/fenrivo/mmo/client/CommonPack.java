/*
 * Lists the texture packs shared across the client; each constant implements Pack and is tied to a
 * fixed asset name. Size and length start at zero, and setSize fills them in later. privateData is
 * an untyped slot that a Pack user can set and read back. getColorMatrix returns null, so none of
 * these packs applies a color transform.
 */
package com.fenrivo.mmo.client;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

public enum CommonPack implements Pack {
	LIFE("life"), FRAME("frame"), UI_CONTROLLS("ui_controlls"), ITEMS1(
			"items"), BACKPACK("backpack"), MAN_CHARACTER_ITEMS("man_character_items"), WOMAN_CHARACTER_ITEMS(
			"woman_character_items"), ITEM_FRAME("item_frame"), CHAT_FRAME(
			"chat_frame"), BRACKET("bracket"), BAR("bar"), SIMPLEST_BAR(
			"simplest_bar"), SIMPLEST_BACK("simplest_back"), NULL("null"), ACTION_BUTTONS(
			"action_buttons"), FACTORS("factors"), UI_ICONS("ui_icons"), QUEST_ICONS(
			"quest_icons"), MANA("mana"), PAGE_BUTTONS("page_buttons"), SUPER_ITEMS(
			"super_items"), TEXT_BUTTONS("text_buttons"), ITEMS_GRID_H(
			"items_grid_h"), ITEMS_GRID_V("items_grid_v"), BACKGROUND(
			"background"), UNIT_FRAME("unit_frame"), ARROWS("arrows"), FRAMES(
			"frames"), TOWER_RANGE("tower_range"), COW("cow"), CONTEXT_BUTTONS(
			"context_buttons"), SEPARATOR("separator"), VSEPARATOR("vseparator"), CLAN_TABS(
			"clan_tabs"), LIST_ICONS("list_icons"), FRAME_B("frame_b"), CASH_WIDGET(
			"cash_widget"), FRAME_NARROW_A("frame_narrow_a"), FRAME_NARROW_B(
			"frame_narrow_b"), POINTS("points"), DEFEATED("defeated"), MAP_BORDER(
			"map_border"), JOYSTICK_FIRE("joystick_fire"), DISCONNECTED(
			"disconnected"), CLAN_BUILDINGS("clan_buildings"), RANKS("ranks"), SKILLS(
			"skills"), SKILLS_ACTIVE("skills_active"), SKILLS2("skills2"), BUILD_FIELD(
			"build_field"), MAIN_BUTTONS("main_buttons"), JOYSTICK("joystick"), SKILLS_ICONS(
			"skills_icons"), TAB_BUTTONS("tab_buttons"), TAB_ICONS("tab_icons"), CLOUD(
					"cloud"),
	/**
	 * This lone semicolon ends the constant list so that fields and methods can follow.
	 */
	;
	private final String name;
	private int length;
	/**
	 * getSize returns this same V2d instance, and setSize changes it in place, so a caller holding
	 * it sees later updates.
	 */
	private final V2d size = new V2d();
	private Object privateData;

	private CommonPack(String name) {
		this.name = name;
	}

	/**
	 * Stores width and height in the shared size vector and keeps length separately; until this is
	 * called, getLength returns 0.
	 */
	public void setSize(int width, int height, int length) {
		size.setXY(width, height);
		this.length = length;
	}

	@Override
	public float[] getColorMatrix() {
		return null;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getPrivateData() {
		return privateData;
	}

	@Override
	public V2d getSize() {
		return size;
	}

	@Override
	public void setPrivateData(Object privateData) {
		// Replaces any earlier value.
		this.privateData = privateData;
	}
}
