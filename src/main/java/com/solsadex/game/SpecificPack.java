/*
 * A fixed set of texture packs, each pairing a resource name with a cell size. Enum constants are
 * singletons, so the private data stored through setPrivateData is shared by every user of a given
 * constant. None of these packs carries a color matrix.
 */
package com.solsadex.game;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Pack;

/**
 * Specific packs
 */

public enum SpecificPack implements Pack {
	POINTS("points", new V2d(4, 4)),
	DEFEATED("defeated", V2d.V256),
	MAP_BORDER("map_border", new V2d(100, 100)),
	WATERMILL("buildings/watermill", V2d.V256),
	CHESTS("chests", V2d.V64),
	OBJECTS("objects", V2d.V64),
	WORLDMAP("worldmap", new V2d(1024, 1024)),
	WORLDMAP_GRID("worldmap_grid", new V2d(1024, 1024)),
	JOYSTICK_FIRE("joystick_fire", V2d.V128),
	DISCONNECTED("disconnected", V2d.V128),
	CHESTS_BIG("chests_big", V2d.V96),
	CLAN_BUILDINGS("clan_buildings", V2d.V128),
	RANKS("ranks", V2d.V128),
	SKILLS("skills", V2d.V64),
	SKILLS_ACTIVE("skills_active", V2d.V64),
	SKILLS2("skills2", V2d.V64),
	RESOURCES("resources", V2d.V64),
	BUILD_FIELD("build_field", V2d.V64),
	CONTEXT_BUTTONS("context_buttons", V2d.V64),
	MAIN_BUTTONS("main_buttons", V2d.V64),
	JOYSTICK("joystick", V2d.V64),
	SKILLS_ICONS("skills_icons", V2d.V64),
	/**
	 * This is the only pack here with a non-square size.
	 */
	TAB_BUTTONS("tab_buttons", new V2d(84, 54)),
	TAB_ICONS("tab_icons", V2d.V64),
	CLOUD("cloud", V2d.V256)
	;

	private String name;
	private V2d size;
	/**
	 * Stays null until setPrivateData is called, and is shared state on the constant.
	 */
	private Object privateData;

	private SpecificPack(String name, V2d size) {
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
	public void setPrivateData(Object o) {
		this.privateData = o;
	}

	@Override
	public float[] getColorMatrix() {
		// Always null here, while TexturePack can carry a matrix.
		return null;
	}

}
