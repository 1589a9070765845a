/*
 * Holds a list of packs together with one position and one length that apply to the whole list.
 * The setTexture methods replace the list with a single pack. initTexture clears it so that
 * addTexture can build a list of several packs.
 */
package com.solsadex.game.view.texture;

import java.util.ArrayList;

public class TextureInfo {

	private ArrayList<Pack> packs=new ArrayList<Pack>(1);
	private int position;
	private int length;

	/**
	 * Leaves packs empty, so getPack and toString throw IndexOutOfBoundsException until a pack is
	 * added.
	 */
	public TextureInfo() {
	}

	public TextureInfo(Pack pack, int position, int length) {
		packs.clear();
		packs.add(pack);
		this.position=position;
		this.length=length;
	}

	public TextureInfo(Pack pack, int position) {
		this(pack,position,1);
	}

	public TextureInfo(Pack pack) {
		this(pack,0,1);
	}

	public void setTexture(Pack pack, int position, int length) {
		packs.clear();
		packs.add(pack);
		this.position=position;
		this.length=length;
	}

	/**
	 * Leaves the list empty; call addTexture at least once before getPack or toString.
	 */
	public void initTexture(int position, int length) {
		packs.clear();
		this.position=position;
		this.length=length;
	}

	public void addTexture(Pack pack) {
		packs.add(pack);
	}

	public void setTexture(Pack pack, int position) {
		packs.clear();
		packs.add(pack);
		this.position=position;
		length=1;
	}

	public Pack getPack() {
		return packs.get(0);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this object.
	 */
	public ArrayList<Pack> getPacks() {
		return packs;
	}

	public int getPosition() {
		return position;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return packs.get(0).toString()+" position= "+position+", length= "+length;
	}
}
