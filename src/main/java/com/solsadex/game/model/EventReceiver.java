package com.solsadex.game.model;

import com.solsadex.game.event.Event;

/**
 * Anything events can be delivered to, directly or through the TaskExecutor.
 */
public interface EventReceiver {

	/**
	 * Returns true when the event was handled.
	 */
	boolean onEvent(Event event);
}
