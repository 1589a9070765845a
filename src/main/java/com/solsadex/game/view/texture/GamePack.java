/*
 * Fixed packs, each with a name and a size. The private data slot is mutable state on a shared
 * enum constant, so a stored value is seen by every user of that constant. No color matrix is
 * given.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

public enum GamePack implements Pack {
	LIFE("life", new V2d(32, 4)),
	WAIT("wait", V2d.V128);

	private String name;
	private V2d size;
	private Object privateData;

	private GamePack(String name, V2d size) {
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
	public void setPrivateData(Object privateData) {
		this.privateData = privateData;		
	}
	
	@Override
	public float[] getColorMatrix() {
		return null;
	}


}
