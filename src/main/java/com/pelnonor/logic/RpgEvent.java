package com.pelnonor.logic;

import com.solsadex.game.event.GameEvent;

/**
 * RPG event type codes and shared instances.
 */
public class RpgEvent extends GameEvent {
	public static final int GRAVEPACK_CLEAR = 116;
	/**
	 * Shared instance; Gravepack drops its oldest item on each one.
	 */
	public static final RpgEvent gravePackClearEvent = new RpgEvent(GRAVEPACK_CLEAR);

	public RpgEvent(int eventType) {
		super(eventType);
	}
}
