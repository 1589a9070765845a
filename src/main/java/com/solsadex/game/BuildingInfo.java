package com.solsadex.game;

/**
 * One line of buildings.list, as BuildingDescription reads it.
 */
public class BuildingInfo {
	public String name;
	public String description;
	public Integer textureNumber;
}
