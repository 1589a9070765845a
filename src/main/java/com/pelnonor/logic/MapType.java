/*
 * Picks a map's type from the ground type of the big tile at its centre; unlisted ground types
 * fall back to FOREST, and TAVERN is never returned here.
 */
package com.pelnonor.logic;

import com.solsadex.game.model.TiledBackground;

public enum MapType {
	FOREST, SNOWLAND, DUNGEON, LAVA, TAVERN;
	
	public static MapType getMapType(TiledBackground map){
		byte groundType = map.getBigTile(map.getMapTilesSize().getX() / 2, map.getMapTilesSize().getY() / 2).getGroundType();
		switch (groundType) {
			case 4:
			case 7:
				return LAVA;
			case 10:
				return DUNGEON;
			case 6:
				return SNOWLAND;
			default:
				return FOREST;
		}
	}
}
