/*
 * Gives every game object a sprite model, a list of child objects and the game context; subclasses
 * create the sprite model in their constructors, and events reach an object through onEvent, whose
 * boolean result reports whether the event was consumed.
 */
package com.solsadex.game.model;

import com.solsadex.game.GameContext;
import com.solsadex.game.event.Event;
import com.solsadex.game.view.model.SpriteModel;

import java.util.ArrayList;

/**
 * Base class for all game objects.
 *
 */
public abstract class Playable implements EventReceiver {

	protected SpriteModel spriteModel;
	protected ArrayList<Playable> playables = new ArrayList<Playable>();
	protected GameContext ctx;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            game context
	 */
	public Playable(GameContext ctx) {
		super();
		this.ctx = ctx;
	}

	public SpriteModel getSpriteModel() {
		return spriteModel;
	}

	public  ArrayList<Playable> getContainedPlayables() {
		return playables;
	}

	public boolean drawParentFirst() {
		return true;
	}

	@Override
	public boolean onEvent(Event event) {
		return false;
	}

}
