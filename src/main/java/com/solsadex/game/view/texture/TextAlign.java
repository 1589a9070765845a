package com.solsadex.game.view.texture;

/**
 * Horizontal alignment of a text.
 */
public enum TextAlign {
	LEFT, CENTER, RIGHT
}
