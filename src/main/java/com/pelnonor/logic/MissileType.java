/*
 * Missile kinds are identified by ordinal, and getMissile turns an id back into a kind, giving
 * DEFAULT for ids past the end.
 */
package com.pelnonor.logic;

public enum MissileType {
	DEFAULT, ARROW, MAGIC, CANON, FIRE_ARROW, FISH, KNIFE, AXE, ICE, FIRE;
	
	public static MissileType getMissile(int type) {
		if(type < values().length) return values()[type];
		else return DEFAULT;
	}
	
	public int getId(){
		return this.ordinal();
	}
}
