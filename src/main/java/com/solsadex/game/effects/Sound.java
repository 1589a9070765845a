package com.solsadex.game.effects;

/**
 * A sound, played through EffectsManager.playSound by its name.
 */
public interface Sound {

	String getName();
}
