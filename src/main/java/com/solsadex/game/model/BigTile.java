/*
 * Holds one block of the map: its grid coordinates, a pixel position, ground and terrain bytes,
 * and the Tile entries inside it; TiledBackground creates one block per grid cell and fills it
 * when reading a map.
 */
package com.solsadex.game.model;

import com.solsadex.game.util.V2d;

import java.util.ArrayList;

/**
 * A {@link BigTile}, a piece of the map grouping many {@link Tile}s together.
 *
 */
public class BigTile {

	private V2d mapPos;
	private byte groundType;
	private byte terrainType;
	private ArrayList<Tile> tiles = new ArrayList<Tile>();

	/**
	 * Pixel position, which TiledBackground sets in place through getPosition(), so there is no
	 * setter.
	 */
	private V2d position = new V2d();

	public V2d getMapPos() {
		return mapPos;
	}

	public void setMapPos(V2d mapPos) {
		this.mapPos = mapPos;
	}

	public ArrayList<Tile> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<Tile> tiles) {
		this.tiles = tiles;
	}

	public byte getGroundType() {
		return groundType;
	}

	public void setGroundType(byte groundType) {
		this.groundType = groundType;
	}

	public byte getTerrainType() {
		return terrainType;
	}

	public void setTerrainType(byte terrainType) {
		this.terrainType = terrainType;
	}

	public V2d getPosition() {
		return position;
	}

}
