/*
 * One small map cell with a position, terrain id, subtype and transformation byte; the position is
 * fixed at construction, while replace() swaps terrain and subtype in place.
 */
package com.solsadex.game.model;

import com.solsadex.game.util.V2d;

/**
 * 
 * Defines a particular {@link Tile} of the map. Tiles are grouped into a {@link BigTile}.
 * 
 */

public class Tile {

	private V2d position = new V2d();

	private byte terrainId;
	private byte subtype;
	
	private byte transformation;

	public Tile() {
	}

	public Tile(byte terrainId, byte subtype) {
		super();
		this.terrainId = terrainId;
		this.subtype = subtype;
	}

	public Tile(V2d position, byte terrainId, byte subtype, byte transformation) {
		super();
		this.position = position;
		this.terrainId = terrainId;
		this.subtype = subtype;
		this.transformation = transformation;
	}

	/**
	 * Position and transformation stay; only terrain and subtype change, which also changes
	 * hashCode, so a Tile must not be altered while it sits in a hash-based collection.
	 */
	public void replace(byte terrainId, byte subtype) {
		this.terrainId = terrainId;
		this.subtype = subtype;
	}

	public V2d getPosition() {
		return position;
	}

	public byte getTerrain() {
		return terrainId;
	}

	public byte getSubtype() {
		return subtype;
	}

	public int getTransformation() {
		return transformation;
	}

	public void setTransformation(byte transformation) {
		this.transformation = transformation;
	}

	/**
	 * Transformation is ignored, so two tiles differing only in transformation are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Tile) {
			Tile tile = (Tile) obj;
			return (getPosition().equals(tile.position) && tile.getTerrain() == getTerrain() && tile.getSubtype() == getSubtype());
		} else {
			return false;
		}

	}

	/**
	 * Uses only terrain and subtype, both of which equals compares, so equal tiles hash alike; for
	 * example terrain 3 and subtype 5 give 3005.
	 */
	@Override
	public int hashCode() {
		return terrainId * 1000 + subtype;
	}
}
