package com.solsadex.game;

import com.solsadex.game.view.texture.TextureInfo;

/**
 * Gives the texture of an entity type, by id.
 */
public interface EntityViewMaker {

	TextureInfo getTexture(int id);
}
