package com.solsadex.game.view.model;

/**
 * Changes a sprite model each frame (its animation frame or its position).
 */
public interface SpriteModifier {

	void setSpriteModel(SpriteModel spriteModel);

	void update();
}
