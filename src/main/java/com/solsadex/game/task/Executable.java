package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.EventReceiver;

/**
 * Delivers events to receivers after a delay, from the game thread's execute().
 */
public interface Executable {

	void execute();

	/**
	 * delay is in ms.
	 */
	void addTask(EventReceiver receiver, Event event, long delay);

	void removeTask(EventReceiver receiver, Event event);
}
