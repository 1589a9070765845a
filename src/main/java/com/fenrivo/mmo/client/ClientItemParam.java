/*
 * Client-side item parameter keys, each bound to the value type its data holds; constants declared
 * without an argument default to INTEGER.
 */
package com.fenrivo.mmo.client;

import com.fenrivo.mmo.common.items.ItemParam;
import com.fenrivo.mmo.common.items.ItemValueType;

public enum ClientItemParam implements ItemParam {

	DESCRIPTION(ItemValueType.STRING),
	TEXTURE,
	DISPLAY_VALUE,
	MATRIX(ItemValueType.MATRIX),
    SOUND(ItemValueType.STRING);
	
	ClientItemParam(ItemValueType type) {
		this.type = type;
	}

	ClientItemParam() {
		type = ItemValueType.INTEGER;
	}
	
	private final ItemValueType type;
	
	@Override
	public ItemValueType getValueType() {
		return type;
	}

	@Override
	public ItemParam fromString(String value) {
		try {
			// valueOf throws on an unknown name or on null, and both cases return null here.
			return valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getName() {
		return name();
	}
}
