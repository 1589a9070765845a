package com.solsadex.game.view.model;

/**
 * Load state of a texture or text.
 */
public enum TextureState {
	UNLOADED
}
